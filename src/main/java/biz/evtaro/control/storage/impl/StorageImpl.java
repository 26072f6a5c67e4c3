/*
 * Keeps the application's entities in a Perst storage opened on a NullFile, so data lives in
 * memory and only the settings classes outlive the process, imported from an XML file on
 * construction and exported by saveSettings. Each entity class gets a table registered by class
 * name in the root metadata index, plus a field index on "id" where one can be built. add, remove
 * and modifyObject only queue StorageEvents; commit hands the queued batch to the Swing event
 * thread, which delivers each event by mask to the listeners of the object's class or nearest
 * superclass. rollback drops the queue and rebuilds the class-to-table map from the root.
 */
package biz.evtaro.control.storage.impl;

import biz.evtaro.control.storage.Entity;
import biz.evtaro.control.storage.Settings;
import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.storage.StorageEvent;
import biz.evtaro.control.storage.StorageListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.garret.perst.FieldIndex;
import org.garret.perst.GenericIndex;
import org.garret.perst.IPersistent;
import org.garret.perst.ITable;
import org.garret.perst.Index;
import org.garret.perst.IterableIterator;
import org.garret.perst.MemoryUsage;
import org.garret.perst.NullFile;
import org.garret.perst.Query;

/**
 * Implementation of storage with Perst.
 */
public class StorageImpl extends org.garret.perst.impl.StorageImpl implements
		Storage {

	private static final Logger LOGGER = Logger.getLogger(StorageImpl.class);
	
	/**
	 * Switch the mode of storing entities.<br/>
	 * 
	 * If true, each entity class is stored in a relation owned by the
	 * metadata index, otherwise in a sorted collection.
	 */
	static public boolean useRelation = false;
	final static String SETTINGS_FILENAME = "settings.xml";

	/**
	 * The one shared storage; getInstance returns null until init has run at least once.
	 */
	protected static StorageImpl instance;
	/**
	 * A lookup derived from metadata, cleared and refilled by reload_metadata.
	 */
	private HashMap<Class<? extends Entity>, ITable<Entity>> tables = new HashMap<Class<? extends Entity>, ITable<Entity>>();
	/**
	 * Filled only by add when it first creates a class's table; reload_metadata does not touch it.
	 */
	private HashMap<Class<? extends Entity>, GenericIndex<IPersistent>> indexes = new HashMap<Class<? extends Entity>, GenericIndex<IPersistent>>();
	/**
	 * The storage root: keys are fully qualified class names, values the tables that hold their
	 * entities.
	 */
	Index<IPersistent> metadata;

	// map of the listeners
	private HashMap<Class<? extends Entity>, Vector<Listener>> listeners = new HashMap<Class<? extends Entity>, Vector<Listener>>();
	// queue of events delivered to listeners on commit
	public Vector<StorageEvent> events = new Vector<StorageEvent>();

	protected StorageImpl() {
		setProperty("perst.concurrent.iterator", Boolean.TRUE);
		
		// With a NullFile nothing reaches disk, so the storage starts empty apart from what
		// importXML brings in.
		open(new NullFile(), 0);
		FileInputStream in = null; 
		Reader reader = null;
		// A missing or unreadable settings file is ignored, leaving an empty storage.
		try{
			in = new FileInputStream(SETTINGS_FILENAME);
			reader = new InputStreamReader(in,"utf-8");
			importXML(reader);
		}catch(Exception ex){}finally{
			try{
				if(null!=reader)reader.close();
				if(null!=in)in.close();
			}catch(Exception ignore){}
		}
		// Run after the import so that tables read from the settings file become reachable by
		// class.
		reload_metadata();

	}

	/**
	 * Closes the previous instance before building a new one, so earlier references to it must not
	 * be used afterwards.
	 */
	public static void init() {
		if (null != instance)
			instance.close();
		instance = new StorageImpl();
	}

	public synchronized void modifyObject(IPersistent obj) {
        // An oid of 0 means the object has not been made persistent yet, so it gets no CHANGED
        // event; new objects report ADDED through add instead.
        if ((obj.getOid() != 0) && (obj instanceof Entity)) { // object has a persistent identifier
    		synchronized (events) {
               	events.add(new StorageEvent(obj.getClass(), (Entity) obj , StorageEvent.CHANGED)); // modified
			}
        }
        super.modifyObject(obj);
    }

	
	public static Storage getInstance() {
		return instance;
	}

	/**
	 * This method allows add some listen Entity-objects
	 * 
	 * @param listeningClass -- the entity class the listener is registered for
	 * @param mask -- mask of event wanted for listening 
	 * @param listener -- the listener object
	 */
	public synchronized void addListener(Class<? extends Entity> listeningClass,
			int mask, StorageListener listener){
		
		// Listeners are stored under the exact class given; registering the same listener twice
		// makes two entries and two deliveries.
		Vector<Listener> entityListeners = 
			listeners.get(listeningClass);
		
		if(null == entityListeners){
			entityListeners = new Vector<Listener>();
			listeners.put(listeningClass, entityListeners);
		}
		entityListeners.add(new Listener(mask,listener));
	}

	public synchronized void removeListener(Class<? extends Entity> listeningClass,
			StorageListener listener) {
		
		Vector<Listener> entityListeners = listeners.get(listeningClass);
		if (entityListeners != null) {
			// Walks backwards so a removal does not shift entries not yet visited; every entry
			// holding this listener instance goes, whatever its mask.
			for (int idx = entityListeners.size(); --idx >= 0;) {
				if (entityListeners.get(idx).listener == listener)
					entityListeners.remove(idx);
			}
		}
	}

	/**
	 * Only queues the event; nothing is delivered until the next commit, and rollback discards it.
	 */
	public void fireEvent(StorageEvent e) {
		events.add(e);	
	}

	/**
	 * Does nothing: work between two commits forms the transaction.
	 */
	public void beginTransaction() {
	}

	
	public synchronized void commit() {
		
		super.commit();
		// The queue is swapped for a fresh one, so events fired while listeners run land in the
		// next batch.
		final Vector<StorageEvent> snapshot = events;
		events = new Vector<StorageEvent>();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (StorageEvent e : snapshot) {
					Class entity = e.getObject().getClass();
					// if no listeners are registered for the class, search its superclasses
					Vector<Listener> entityListeners = null;	
					// Climbs from the object's class until some class has a listener vector; e.g.
					// with listeners only on Entity, an event for a subclass reaches them, but a
					// subclass vector emptied by removeListener stops the climb with nobody
					// notified.
					do {
						// addListener and removeListener change the map under this lock, on other
						// threads too.
						synchronized (StorageImpl.this) {
							entityListeners = listeners.get(entity);
						}
						entity = entity.getSuperclass();
					} while (entityListeners == null && entity != null);					
					int eventType = e.getEventType();
					if (entityListeners != null) {
						// Iterates over a copy so a listener may add or remove listeners while
						// being notified.
						for (Listener entry : (Vector<Listener>)entityListeners.clone()) {
							// The mask is a bit set: with created (1), modified (2) and deleted
							// (4), a mask of 3 receives ADDED and CHANGED but not DELETED.
							if ((entry.eventMask & eventType) != 0) {
								try {
									// A throwing listener is logged and the remaining listeners
									// and events still run.
									entry.listener.storageChanged(e);
								} catch (Exception ex) {
									LOGGER.error("Exception thrown in commit()", ex);
								}
							}
						}
					}
				}
			}
		});
	}

	public synchronized void rollback() {
		super.rollback();
		// The root may have reverted, so the class-to-table map is rebuilt from it.
		reload_metadata();
		synchronized (events) {
			events.clear();
		}
	}

	public boolean add(Entity object) {
		return add(object.getClass(), object);
	}

	/**
	 * The table is chosen by the class passed in, while the queued event carries the object's own
	 * class, which decides who is notified.
	 */
	public synchronized boolean add(Class<? extends Entity> entity, Entity object) {
		ITable table = tables.get(entity);
		if (table == null) {
            // Read only when a class's first table is created; existing tables keep their kind.
            if (useRelation){
				table = (ITable) createRelation(metadata);
            }else{
				table = (ITable) createSortedCollection(true);
            }
			tables.put(entity, table);
			metadata.put(entity.getName(), (IPersistent)table);
			try{
				// If no index on "id" can be built, for example the class lacks that field, the
				// class simply has none and select queries the table directly.
				FieldIndex index = createFieldIndex(entity,"id",false);
				indexes.put(entity,index);
			}catch(Exception ignore){}
		}
		// Gives the object an oid before it is stored, which later lets modifyObject report it as
		// CHANGED.
		makePersistent(object);
		boolean ret = table.add(object);
		// Only an object the table reports as newly added is indexed and announced.
		if(ret){
			FieldIndex<IPersistent> index = (FieldIndex) indexes.get(entity);
			if(null!=index){
				index.put(object);
			}
			fireEvent(new StorageEvent(object.getClass(), object,
					StorageEvent.ADDED)); // created
		}
		return ret;
	}

	public boolean remove(Entity object) {
		return remove(object.getClass(), object);
	}

	public synchronized boolean remove(Class<? extends Entity> entity, Entity object) {
		ITable<Entity> pset = tables.get(entity);
		if (pset == null)
			return false;
		boolean ret = pset.remove(object);
		if (ret) {
        	// Removal from the index can fail when the id changed after insertion; this is logged
        	// and the DELETED event is still queued.
        	GenericIndex<IPersistent> index = indexes.get(entity);
        	if(null != index){
        		try{
        			((FieldIndex)index).remove(object);
        		}catch(Exception e){
        			LOGGER.debug("Can't delete entitiy from index possible index field changed");
        		}
        	}
        	  fireEvent(new StorageEvent(object.getClass(), object , StorageEvent.DELETED)); // deleted
		}
		return ret;
	}

	public <T extends Entity> Iterator<T> getEntities(Class<T> entity) {
		ITable<? extends Entity> pset = tables.get(entity);
		if (pset != null)
			return (Iterator<T>) pset.iterator();
		// A class that was never added yields an empty iterator rather than null.
		return new Vector<T>().iterator();
	}

	public <T extends Entity> Iterator<? extends T> select(Class<T> entity,
			String predicate) {
		ITable<? extends Entity> pset = tables.get(entity);
		if (pset != null) {
			Query q = createQuery();
        	GenericIndex<IPersistent> index = indexes.get(entity);
        	// With an id index the query runs over the index and registers it under "id", so
        	// predicates on id can use it.
        	if(null != index){
				q.addIndex("id", index);
				return q.select(entity, index.iterator(), predicate);
        	}
			return (Iterator<? extends T>)pset.select(entity, predicate);
		}
		return new Vector<T>().iterator();
	}

	private Class<?> loadClass(String name) throws ClassNotFoundException {
		// Tries the storage's class loader first, then the thread's context loader.
		ClassLoader loader = getClassLoader();
		if (loader != null) {
			try {
				return loader.loadClass(name);
			} catch (ClassNotFoundException x) {
			}
		}
		try {
			return Thread.currentThread().getContextClassLoader()
					.loadClass(name);
		} catch (ClassNotFoundException x) {
			throw x;
		}
	}

	private void reload_metadata() {
		tables.clear();
		metadata = (Index<IPersistent>) getRoot();
		if (metadata == null) {
			metadata = createIndex(String.class, true);
			setRoot(metadata);
		}
		for (IterableIterator iterator = metadata.entryIterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			try {
				// Entries whose class cannot be loaded are skipped, so their tables stay in the
				// root but unreachable by class.
				Class<? extends Entity> entityClass = (Class<? extends Entity>)loadClass((String) entry.getKey());
				tables.put(entityClass, (ITable) entry.getValue());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	public void saveSettings(){

		for(Iterator<Map.Entry<Class<? extends Entity>, ITable<Entity>>> it = 
			 tables.entrySet().iterator(); it.hasNext()  ;) {
			Map.Entry<Class<? extends Entity>, ITable<Entity>> ent = it.next();
			// Every non-Settings class is dropped from the root so the export holds settings only;
			// the tables map still refers to them for this instance.
			if(!Settings.class.isAssignableFrom(ent.getKey())){
				try{
					metadata.remove(ent.getKey().getName());
				}catch(Exception ex){
					LOGGER.error("Can't delete "+ent.getKey().getName()+" from storage",ex);
				}
			}
		}		
		FileOutputStream out = null;
		Writer writer = null;		
		try{
			// Export into memory first: a failing export leaves the settings file as it was.
			StringWriter buffer = new StringWriter();
			exportXML(buffer);
			out =  new FileOutputStream(SETTINGS_FILENAME);
			writer = new OutputStreamWriter(out,"utf-8");
			writer.write(buffer.toString());
			writer.flush();
		}catch(Exception ex){
			LOGGER.error("Can't save " + SETTINGS_FILENAME, ex);
		}finally{
			try{
				if(null!=writer)writer.close();
				if(null!=out)out.close();
			}catch(Exception ignore){}
		}
	}

	/**
	 * Pairs a registered listener with the event bits it asked for.
	 */
	private static class Listener {
		int eventMask;
		StorageListener listener;

		Listener(int eventMask, StorageListener listener) {
			this.eventMask = eventMask;
			this.listener = listener;
		}
	}

	@Override
	public void logDebug() {
		// Logs instance count and allocated and total size per class from the storage's memory
		// dump.
		HashMap<Class, MemoryUsage> dump = 
		getMemoryDump();
		Logger log = Logger.getLogger(this.getClass());
		log.debug("Memory usage: ----------------------------------------------");
		for(MemoryUsage usage : dump.values()){
			log.debug(""+usage.cls.getName() + " inst " + usage.nInstances +
					" alloc "+usage.allocatedSize+" tot "+usage.totalSize);
		}
		
	}
	
}
