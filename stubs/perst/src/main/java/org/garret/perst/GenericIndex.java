/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst;

import java.util.Iterator;

/**
 * An index over stored objects.
 */
public interface GenericIndex<T> extends IPersistent, Iterable<T> {

	/** The indexed objects in key order. */
	Iterator<T> iterator();
}
