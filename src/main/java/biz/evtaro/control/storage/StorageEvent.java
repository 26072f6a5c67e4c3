/*
 * Describes one change to a stored entity: the entity class, the object and a kind code. The kind
 * codes are distinct bits that combine into masks, with ALL_ACTIONS holding all three; getStorage
 * always returns null.
 */
package biz.evtaro.control.storage;

import java.util.EventObject;

public class StorageEvent extends EventObject {
    public final static int ADDED = 1;
    public final static int CHANGED = 2;
    public final static int DELETED = 4;
    
    public final static int ALL_ACTIONS = 
	ADDED | DELETED | CHANGED;
    
    private Class entity;
    private Entity object;
    private int eventType;
    
    public StorageEvent(Class entity,
                        Entity object,
                        int eventType) {
        // The changed object is also the EventObject source, so getSource returns it too;
        // EventObject's constructor throws if it is null.
        super(object);
        this.object = object;
        this.entity = entity;
        this.eventType = eventType;
    }
    
    public Storage getStorage() {
        return null;
    }
    
    public Class getEntityClass() {
        return entity;
    }
    
    public Entity getObject() {
        return object;
    }
    
    public int getEventType() {
        return eventType;
    }
}
