/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst;

import java.util.Iterator;

/**
 * A collection of stored objects.
 */
public interface ITable<T> extends Iterable<T> {

	boolean add(T obj);

	boolean remove(Object obj);

	Iterator<T> iterator();

	/** The members of class cls that satisfy predicate (see Query). */
	IterableIterator<T> select(Class cls, String predicate);
}
