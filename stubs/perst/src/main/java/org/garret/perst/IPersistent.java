/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst;

/**
 * An object that the storage keeps. Oid 0 means not yet stored.
 */
public interface IPersistent {

	int getOid();

	/** Marks the object changed, so the storage learns of it through modifyObject. */
	void modify();

	/** Called after the object has been read back from an XML import. */
	void load();

	/** Set by the storage when the object becomes persistent. */
	void assignOid(org.garret.perst.impl.StorageImpl storage, int oid);
}
