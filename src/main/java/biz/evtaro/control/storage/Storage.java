/*
 * Contract for an entity store: listeners register per entity class with an int mask, changes can
 * be grouped between beginTransaction and commit or rollback, and entities are listed by class or
 * selected by a condition string.
 */
package biz.evtaro.control.storage;

import java.util.Iterator;

public interface Storage {

    void addListener(Class<? extends Entity> entity,
            int mask, StorageListener listener);

    void removeListener(Class<? extends Entity> entity,
            StorageListener listener);

    void beginTransaction();

    void commit();

    void rollback();

    boolean add(Entity entity);

    boolean add(Class<? extends Entity> entityClass, Entity entity);

    boolean remove(Entity entity);

    <T extends Entity> Iterator<T> getEntities(Class<T> entityClass);

    <T extends Entity> Iterator<? extends T>
    select(Class<T> entityClass, String condition);
    void logDebug();        
}
