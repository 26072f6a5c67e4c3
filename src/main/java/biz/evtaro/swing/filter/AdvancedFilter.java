package biz.evtaro.swing.filter;

import biz.evtaro.swing.filter.entities.Field;

import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Builds filter conditions (logic, field, operation, value) over a set of available fields; its
 * action listeners hear when the user performs the filter.
 */
public interface AdvancedFilter {

    void addActionListener(ActionListener l);

    void removeActionListener(ActionListener l);

    ActionListener[] getActionListeners();

    void setAvailableFields(Vector<Field> fields);

    void addAvailableField(Field field);

    void removeAvailableField(Field field);

    Vector<Field> getSelectedFields();

    void setSelectedFields(Vector<Field> fields);
}
