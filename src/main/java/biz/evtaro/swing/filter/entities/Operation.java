/*
 * Filter comparison operations, created once at class load as shared static instances. Each one
 * pairs a fixed name with a label read from this class's resource bundle, and toString returns
 * that label. A missing key fails class initialisation.
 */
package biz.evtaro.swing.filter.entities;

import biz.evtaro.control.storage.Entity;

import java.util.ResourceBundle;

public class Operation extends Entity {

    static {
        ResourceBundle RESOURCE = ResourceBundle.getBundle(Operation.class.getName());
        equals = new Operation("EQUALS", RESOURCE.getString("Operation_equals"));
        notEquals = new Operation("NOT_EQUALS", RESOURCE.getString("Operation_not_equals"));
        more = new Operation("MORE", RESOURCE.getString("Operation_more"));
        less = new Operation("LESS", RESOURCE.getString("Operation_less"));
        contains = new Operation("CONTAINS", RESOURCE.getString("Operation_contains"));
        // Only equals and notEquals are basic; more, less and contains are offered only when they
        // are passed explicitly to a Field's constructor.
        basicOperations = new Operation[]{Operation.equals, Operation.notEquals,};
    }

    public Operation(String name, String label) {
        this.name = name;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    public static Operation[] basicOperations;
    public static Operation equals;
    public static Operation notEquals;
    public static Operation more;
    public static Operation less;
    public static Operation contains;

    public String name;
    public String label;
}
