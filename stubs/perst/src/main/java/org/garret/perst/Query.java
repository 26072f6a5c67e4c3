/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Selects objects by a predicate of the form field='value'.
 */
public class Query<T> {

	private static final Pattern PREDICATE = Pattern.compile("\\s*(\\w+)\\s*=\\s*'(.*)'\\s*");

	/** The stand-in filters the given iterator whichever index is named. */
	public void addIndex(String key, GenericIndex index) {
	}

	public IterableIterator<T> select(Class cls, Iterator<T> iterator, String predicate) {
		Matcher m = PREDICATE.matcher(predicate);
		if (!m.matches())
			throw new IllegalArgumentException("Unsupported predicate: " + predicate);
		ArrayList<T> result = new ArrayList<T>();
		while (iterator.hasNext()) {
			T obj = iterator.next();
			if (cls.isInstance(obj) && m.group(2).equals(String.valueOf(fieldValue(obj, m.group(1)))))
				result.add(obj);
		}
		return IterableIterator.of(result.iterator());
	}

	static Object fieldValue(Object obj, String name) {
		for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("No field " + name + " in " + obj.getClass().getName());
	}
}
