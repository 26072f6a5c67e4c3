package biz.evtaro.control.storage;

/**
 * Base of the entities that StorageImpl.saveSettings keeps in settings.xml.
 */
public class Settings extends Entity {
}
