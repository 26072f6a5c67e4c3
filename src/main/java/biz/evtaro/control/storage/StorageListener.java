/*
 * Callback that receives a StorageEvent describing a change in a storage.
 */
package biz.evtaro.control.storage;

public interface StorageListener {
    void storageChanged(StorageEvent event);
}
