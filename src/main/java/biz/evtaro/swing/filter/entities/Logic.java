/*
 * Filter connectives. Logic holds AND and OR as shared instances created once, when the class
 * loads. Their labels come from this class's resource bundle, and toString returns the label.
 * basicLogics lists AND and then OR.
 */
package biz.evtaro.swing.filter.entities;

import biz.evtaro.control.storage.Entity;

import java.util.ResourceBundle;

public class Logic extends Entity {

    static {
        ResourceBundle RESOURCE = ResourceBundle.getBundle(Logic.class.getName());
        and = new Logic("AND", RESOURCE.getString("Logic_AND"));
        or = new Logic("OR", RESOURCE.getString("Logic_OR"));
        basicLogics = new Logic[]{Logic.and, Logic.or};
    }

    public Logic(String name, String label) {
        this.name = name;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    public static Logic[] basicLogics;
    public static Logic and;
    public static Logic or;

    public String name;
    public String label;
}
