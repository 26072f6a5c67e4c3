/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst.impl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.garret.perst.FieldIndex;
import org.garret.perst.Persistent;

/**
 * A non-unique index on one field; its iterator gives the objects ordered by that field, nulls
 * first.
 */
public class PersistentFieldIndex<T> extends Persistent implements FieldIndex<T> {

	private final Field field;
	final ArrayList<T> items = new ArrayList<T>();

	PersistentFieldIndex(Class cls, String fieldName) {
		Field found = null;
		for (Class c = cls; c != null && found == null; c = c.getSuperclass()) {
			try {
				found = c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
			}
		}
		if (found == null)
			throw new IllegalArgumentException("No field " + fieldName + " in " + cls.getName());
		found.setAccessible(true);
		field = found;
	}

	public boolean put(T obj) {
		return items.add(obj);
	}

	public void remove(T obj) {
		for (Iterator<T> it = items.iterator(); it.hasNext();) {
			if (it.next() == obj) {
				it.remove();
				return;
			}
		}
		throw new IllegalArgumentException("Object is not in the index");
	}

	public Iterator<T> iterator() {
		ArrayList<T> sorted = new ArrayList<T>(items);
		Collections.sort(sorted, new Comparator<T>() {
			public int compare(T o1, T o2) {
				Comparable k1 = key(o1), k2 = key(o2);
				if (k1 == null || k2 == null)
					return k1 == null ? (k2 == null ? 0 : -1) : 1;
				return k1.compareTo(k2);
			}
		});
		return sorted.iterator();
	}

	private Comparable key(T obj) {
		try {
			return (Comparable) field.get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
