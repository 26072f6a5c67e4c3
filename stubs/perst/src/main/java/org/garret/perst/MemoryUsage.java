/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst;

/**
 * Objects of one class held by the storage.
 */
public class MemoryUsage {
	public Class cls;
	public int nInstances;
	/** The in-memory stand-in does not measure sizes: both stay 0. */
	public long allocatedSize;
	public long totalSize;

	public MemoryUsage(Class cls) {
		this.cls = cls;
	}
}
