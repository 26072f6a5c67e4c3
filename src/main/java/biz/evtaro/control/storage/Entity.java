package biz.evtaro.control.storage;

import org.garret.perst.Persistent;

/**
 * Base of every stored object.
 */
public class Entity extends Persistent {

	public Entity() {
	}
}
