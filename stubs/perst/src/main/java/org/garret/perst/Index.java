/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst;

/**
 * An index with explicit keys.
 */
public interface Index<T> extends GenericIndex<T> {

	boolean put(String key, T obj);

	T remove(String key);

	/** Map.Entry objects in key order. */
	IterableIterator entryIterator();
}
