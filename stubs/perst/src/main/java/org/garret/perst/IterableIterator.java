/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst;

import java.util.Iterator;

/**
 * An iterator that can also stand in a for-each loop.
 */
public abstract class IterableIterator<T> implements Iterator<T>, Iterable<T> {

	public Iterator<T> iterator() {
		return this;
	}

	/** Wraps a plain iterator. */
	public static <T> IterableIterator<T> of(final Iterator<T> it) {
		return new IterableIterator<T>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public T next() {
				return it.next();
			}
		};
	}
}
