/*
 * A filterable field. It holds a name, a label that toString shows, the logics and operations it
 * offers, any predefined values, and a value mask. The short constructor defaults to the basic
 * logics and operations, an empty value list and the mask ".".
 */
package biz.evtaro.swing.filter.entities;

import biz.evtaro.control.storage.Entity;

public class Field extends Entity {

    public Field(String name, String label) {
        // The defaults reuse the shared static arrays from Logic and Operation directly, so
        // replacing an element of this field's logics or operations array also changes those
        // statics for every field built this way.
        this(
                name,
                label,
                Logic.basicLogics,
                Operation.basicOperations,
                new Value[0],
                "."
                );
    }

    public Field(String name, String label, Logic[] logics, Operation[] operations,
            Value[] values, String valueMask) {
        this.name = name;
        this.label = label;
        this.logics = logics;
        this.operations = operations;
        this.values = values;
        this.valueMask = valueMask;
    }

    @Override
    public String toString() {
        return label;
    }

    public String name;
    public String label;
    public Logic[] logics;
    public Operation[] operations;
    public Value[] values;
    public String valueMask;
    public boolean isEditable = true;
}
