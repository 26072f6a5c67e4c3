/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory, with its state written to and read from
 * XML.
 */
package org.garret.perst.impl;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.garret.perst.FieldIndex;
import org.garret.perst.IPersistent;
import org.garret.perst.Index;
import org.garret.perst.MemoryUsage;
import org.garret.perst.NullFile;
import org.garret.perst.Persistent;
import org.garret.perst.Query;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An in-memory database: a root object, the persistent objects by oid, commit and rollback, and XML
 * export and import of everything reachable from the root.
 */
public class StorageImpl {

	private final Properties properties = new Properties();
	private HashMap<Integer, IPersistent> objects = new HashMap<Integer, IPersistent>();
	private int nextOid = 1;
	private Object root;
	/** What the last commit kept: the objects, each one's stored state by oid, and the root. */
	private HashMap<Integer, IPersistent> committed = new HashMap<Integer, IPersistent>();
	private HashMap<Integer, Object> committedStates = new HashMap<Integer, Object>();
	private Object committedRoot;

	/**
	 * Properties are stored but nothing in this stub reads them, whereas Perst uses them to
	 * configure the storage.
	 */
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void open(NullFile file, long pagePoolSize) {
		objects = new HashMap<Integer, IPersistent>();
		nextOid = 1;
		root = null;
		commit();
	}

	/**
	 * Clears the objects and the root without committing, unlike Perst, whose close commits an
	 * open transaction first; the last commit's snapshot stays in place.
	 */
	public void close() {
		objects.clear();
		root = null;
	}

	/** Changes are kept in memory at once; there is nothing to mark. */
	public void modifyObject(IPersistent obj) {
	}

	/** Ends the transaction: a later rollback returns to what is in memory now. */
	public void commit() {
		committed = new HashMap<Integer, IPersistent>(objects);
		committedStates = new HashMap<Integer, Object>();
		for (IPersistent obj : objects.values())
			committedStates.put(obj.getOid(), state(obj));
		committedRoot = root;
	}

	/**
	 * Returns to the last commit: objects made persistent since then are transient again, the
	 * others get back their stored fields and contents (and have load() called when a field
	 * changed), and the root is the committed one.
	 */
	public void rollback() {
		for (IPersistent obj : objects.values())
			if (!committed.containsKey(obj.getOid()))
				obj.assignOid(null, 0);
		objects = new HashMap<Integer, IPersistent>(committed);
		for (IPersistent obj : objects.values()) {
			Object state = committedStates.get(obj.getOid());
			if (obj instanceof PersistentIndex) {
				((PersistentIndex<Object>) obj).entries.clear();
				((PersistentIndex<Object>) obj).entries.putAll((Map<String, Object>) state);
			} else if (obj instanceof PersistentTable) {
				((PersistentTable<Object>) obj).items.clear();
				((PersistentTable<Object>) obj).items.addAll((ArrayList<Object>) state);
			} else if (obj instanceof PersistentFieldIndex) {
				((PersistentFieldIndex<Object>) obj).items.clear();
				((PersistentFieldIndex<Object>) obj).items.addAll((ArrayList<Object>) state);
			} else {
				ArrayList<Field> fields = fields(obj.getClass());
				boolean changed = false;
				for (int i = 0; i < fields.size(); i++) {
					Object value = copy(((Object[]) state)[i]);
					changed |= !Objects.deepEquals(get(fields.get(i), obj), value);
					try {
						fields.get(i).set(obj, value);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
				if (changed)
					obj.load();
			}
		}
		root = committedRoot;
	}

	/** A copy of what the object stores: its contents, or the values of its stored fields. */
	private static Object state(IPersistent obj) {
		if (obj instanceof PersistentIndex)
			return new TreeMap<String, Object>(((PersistentIndex<Object>) obj).entries);
		if (obj instanceof PersistentTable)
			return new ArrayList<Object>(((PersistentTable<Object>) obj).items);
		if (obj instanceof PersistentFieldIndex)
			return new ArrayList<Object>(((PersistentFieldIndex<Object>) obj).items);
		ArrayList<Field> fields = fields(obj.getClass());
		Object[] values = new Object[fields.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = copy(get(fields.get(i), obj));
		return values;
	}

	/** Arrays are copied, since their items may be changed in place. */
	private static Object copy(Object value) {
		if (value == null || !value.getClass().isArray())
			return value;
		Object array = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
		System.arraycopy(value, 0, array, 0, Array.getLength(value));
		return array;
	}

	public ClassLoader getClassLoader() {
		return null;
	}

	public int makePersistent(Object obj) {
		IPersistent p = (IPersistent) obj;
		if (p.getOid() == 0) {
			p.assignOid(this, nextOid);
			objects.put(nextOid++, p);
		}
		return p.getOid();
	}

	/**
	 * The owner is ignored and a plain table in add order is returned, not a Perst Relation.
	 */
	public <T> Object createRelation(IPersistent owner) {
		return store(new PersistentTable<T>());
	}

	/**
	 * unique is ignored and the table keeps objects in add order, unlike a Perst sorted
	 * collection, which keeps them in key order.
	 */
	public <T> Object createSortedCollection(boolean unique) {
		return store(new PersistentTable<T>());
	}

	/**
	 * keyType and unique are ignored: this stub always gives a unique String-keyed index, whereas
	 * a Perst index made with unique false accepts several objects under one key.
	 */
	public <T> Index<T> createIndex(Class keyType, boolean unique) {
		return store(new PersistentIndex<T>());
	}

	/**
	 * unique is ignored and duplicate keys are accepted, whereas a Perst unique field index
	 * refuses an object whose key is already present.
	 */
	public <T> FieldIndex<T> createFieldIndex(Class cls, String fieldName, boolean unique) {
		return store(new PersistentFieldIndex<T>(cls, fieldName));
	}

	public <T> Query<T> createQuery() {
		return new Query<T>();
	}

	private <P extends IPersistent> P store(P obj) {
		makePersistent(obj);
		return obj;
	}

	public Object getRoot() {
		return root;
	}

	public void setRoot(Object root) {
		if (root != null)
			makePersistent(root);
		this.root = root;
	}

	/**
	 * Only instances are counted; allocatedSize and totalSize stay 0, whereas Perst fills in the
	 * sizes.
	 */
	public HashMap<Class, MemoryUsage> getMemoryDump() {
		HashMap<Class, MemoryUsage> dump = new HashMap<Class, MemoryUsage>();
		for (IPersistent obj : objects.values()) {
			MemoryUsage usage = dump.get(obj.getClass());
			if (usage == null)
				dump.put(obj.getClass(), usage = new MemoryUsage(obj.getClass()));
			usage.nInstances++;
		}
		return dump;
	}

	/**
	 * Writes the root and every persistent object reachable from it.
	 */
	public void exportXML(Writer writer) throws IOException {
		ArrayList<IPersistent> order = new ArrayList<IPersistent>();
		if (root != null)
			reach((IPersistent) root, order);
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<database root=\""
				+ (root == null ? 0 : ((IPersistent) root).getOid()) + "\">\n");
		for (int i = 0; i < order.size(); i++) {
			IPersistent obj = order.get(i);
			writer.write("<object oid=\"" + obj.getOid() + "\" class=\"" + obj.getClass().getName() + "\">\n");
			if (obj instanceof PersistentIndex) {
				for (Map.Entry<String, ?> e : ((PersistentIndex<?>) obj).entries.entrySet())
					writer.write("<entry key=\"" + escape(e.getKey()) + "\">" + value(e.getValue()) + "</entry>\n");
			} else if (obj instanceof PersistentTable) {
				for (Object item : ((PersistentTable<?>) obj).items)
					writer.write("<item>" + value(item) + "</item>\n");
			} else {
				for (Field f : fields(obj.getClass()))
					writer.write("<field name=\"" + f.getName() + "\">" + value(get(f, obj)) + "</field>\n");
			}
			writer.write("</object>\n");
		}
		writer.write("</database>\n");
		writer.flush();
	}

	private void reach(IPersistent obj, ArrayList<IPersistent> order) {
		for (IPersistent seen : order)
			if (seen == obj)
				return;
		order.add(obj);
		ArrayList<Object> refs = new ArrayList<Object>();
		if (obj instanceof PersistentIndex)
			refs.addAll(((PersistentIndex<?>) obj).entries.values());
		else if (obj instanceof PersistentTable)
			refs.addAll(((PersistentTable<?>) obj).items);
		else
			for (Field f : fields(obj.getClass()))
				refs.add(get(f, obj));
		for (Object ref : refs)
			if (ref instanceof IPersistent)
				reach((IPersistent) ref, order);
	}

	private String value(Object v) {
		if (v == null)
			return "<null/>";
		if (v instanceof IPersistent)
			return "<ref oid=\"" + makePersistent(v) + "\"/>";
		if (v.getClass().isArray()) {
			StringBuilder sb = new StringBuilder("<array type=\"" + v.getClass().getComponentType().getName() + "\">");
			for (int i = 0; i < Array.getLength(v); i++)
				sb.append(value(Array.get(v, i)));
			return sb.append("</array>").toString();
		}
		if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character)
			return "<value type=\"" + v.getClass().getName() + "\">" + escape(v.toString()) + "</value>";
		throw new IllegalArgumentException("Cannot export a value of " + v.getClass().getName());
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Reads what exportXML wrote: the objects get new oids, the root is replaced, every object
	 * read has its load() called, and the result is committed.
	 */
	public void importXML(Reader reader) throws Exception {
		Element db = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(reader)).getDocumentElement();
		HashMap<String, IPersistent> byOid = new HashMap<String, IPersistent>();
		ArrayList<Element> elements = children(db, "object");
		for (Element e : elements)
			byOid.put(e.getAttribute("oid"), (IPersistent) instantiate(Class.forName(e.getAttribute("class"),
					true, Thread.currentThread().getContextClassLoader())));
		for (Element e : elements) {
			IPersistent obj = byOid.get(e.getAttribute("oid"));
			if (obj instanceof PersistentIndex) {
				for (Element entry : children(e, "entry"))
					((PersistentIndex<Object>) obj).entries.put(entry.getAttribute("key"), read(children(entry, null).get(0), byOid));
			} else if (obj instanceof PersistentTable) {
				for (Element item : children(e, "item"))
					((PersistentTable<Object>) obj).items.add(read(children(item, null).get(0), byOid));
			} else {
				for (Element field : children(e, "field")) {
					for (Field f : fields(obj.getClass()))
						if (f.getName().equals(field.getAttribute("name")))
							f.set(obj, read(children(field, null).get(0), byOid));
				}
			}
			makePersistent(obj);
		}
		setRoot(byOid.get(db.getAttribute("root")));
		for (IPersistent obj : byOid.values())
			obj.load();
		commit();
	}

	private Object read(Element e, HashMap<String, IPersistent> byOid) throws Exception {
		String tag = e.getTagName();
		if (tag.equals("null"))
			return null;
		if (tag.equals("ref"))
			return byOid.get(e.getAttribute("oid"));
		if (tag.equals("array")) {
			ArrayList<Element> items = children(e, null);
			String type = e.getAttribute("type");
			Class component = PRIMITIVES.containsKey(type) ? PRIMITIVES.get(type)
					: Class.forName(type, true, Thread.currentThread().getContextClassLoader());
			Object array = Array.newInstance(component, items.size());
			for (int i = 0; i < items.size(); i++)
				Array.set(array, i, read(items.get(i), byOid));
			return array;
		}
		String text = e.getTextContent();
		String type = e.getAttribute("type");
		if (type.equals("java.lang.String"))
			return text;
		if (type.equals("java.lang.Character"))
			return text.charAt(0);
		// Every other boxed type has a valueOf(String).
		return Class.forName(type).getMethod("valueOf", String.class).invoke(null, text);
	}

	private static final HashMap<String, Class> PRIMITIVES = new HashMap<String, Class>();
	static {
		for (Class c : new Class[] { int.class, long.class, short.class, byte.class, double.class, float.class,
				boolean.class, char.class })
			PRIMITIVES.put(c.getName(), c);
	}

	/**
	 * Creates an object through its no-arg constructor, or without running any constructor when
	 * the class has none.
	 */
	private static Object instantiate(Class cls) throws Exception {
		try {
			Constructor c = cls.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (NoSuchMethodException e) {
		}
		Constructor base = Object.class.getDeclaredConstructor();
		Constructor c = sun.reflect.ReflectionFactory.getReflectionFactory().newConstructorForSerialization(cls, base);
		return c.newInstance();
	}

	private static ArrayList<Element> children(Element parent, String tag) {
		ArrayList<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName())))
				list.add((Element) n);
		}
		return list;
	}

	/** The stored fields: neither static nor transient, of the class and its superclasses. */
	private static ArrayList<Field> fields(Class cls) {
		ArrayList<Field> list = new ArrayList<Field>();
		for (Class c = cls; c != null && c != Persistent.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static Object get(Field f, Object obj) {
		try {
			return f.get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
