/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst;

import org.garret.perst.impl.StorageImpl;

/**
 * Base class of stored objects.
 */
public class Persistent implements IPersistent {

	private transient int oid;
	private transient StorageImpl storage;

	public int getOid() {
		return oid;
	}

	public void modify() {
		if (storage != null)
			storage.modifyObject(this);
	}

	public void load() {
	}

	public void assignOid(StorageImpl storage, int oid) {
		this.storage = storage;
		this.oid = oid;
	}
}
