/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst;

/**
 * An index keyed by one field of the indexed objects.
 */
public interface FieldIndex<T> extends GenericIndex<T> {

	boolean put(T obj);

	void remove(T obj);
}
