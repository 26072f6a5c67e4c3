/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst.impl;

import java.util.ArrayList;
import java.util.Iterator;

import org.garret.perst.ITable;
import org.garret.perst.IterableIterator;
import org.garret.perst.Persistent;
import org.garret.perst.Query;

/**
 * The collection behind both createRelation and createSortedCollection: objects in the order they
 * were added, each at most once.
 */
public class PersistentTable<T> extends Persistent implements ITable<T> {

	final ArrayList<T> items = new ArrayList<T>();

	public boolean add(T obj) {
		for (T item : items)
			if (item == obj)
				return false;
		return items.add(obj);
	}

	public boolean remove(Object obj) {
		for (Iterator<T> it = items.iterator(); it.hasNext();) {
			if (it.next() == obj) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	public Iterator<T> iterator() {
		return new ArrayList<T>(items).iterator();
	}

	public IterableIterator<T> select(Class cls, String predicate) {
		return new Query<T>().select(cls, iterator(), predicate);
	}
}
