package biz.evtaro.swing.filter.entities;

import biz.evtaro.control.storage.Entity;

/**
 * One value of a filter condition. Id -1 marks text typed by hand rather than picked from the
 * field's list.
 */
public class Value extends Entity {

    public Value(int id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    public int id;
    public String label;
}
