/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.garret.perst.Index;
import org.garret.perst.IterableIterator;
import org.garret.perst.Persistent;

/**
 * A unique index with String keys.
 */
public class PersistentIndex<T> extends Persistent implements Index<T> {

	final TreeMap<String, T> entries = new TreeMap<String, T>();

	public boolean put(String key, T obj) {
		if (entries.containsKey(key))
			return false;
		entries.put(key, obj);
		return true;
	}

	public T remove(String key) {
		return entries.remove(key);
	}

	public IterableIterator entryIterator() {
		return IterableIterator.of(new ArrayList<Map.Entry<String, T>>(entries.entrySet()).iterator());
	}

	public Iterator<T> iterator() {
		return new ArrayList<T>(entries.values()).iterator();
	}
}
