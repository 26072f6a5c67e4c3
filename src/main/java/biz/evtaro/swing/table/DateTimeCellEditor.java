/*
 * Edits date cells with a JDateTime component, which takes the place of the text field given to
 * the superclass. The delegate loads the cell's Date into the component when editing starts and
 * returns its getDate() result when editing stops. Editing stops when the component fires an
 * action or loses focus.
 */
package biz.evtaro.swing.table;

import biz.evtaro.swing.datetime.JDateTime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class DateTimeCellEditor extends DefaultCellEditor {

    private JDateTime datetime;

    public DateTimeCellEditor(String nullDateValue) {
        this(nullDateValue, true);
    }

    public DateTimeCellEditor(String nullDateValue, boolean showTime) {
        super(new JTextField());
        // Editing starts on a double click.
        clickCountToStart = 2;
        datetime = new JDateTime(showTime);
        datetime.setNullDateValue(nullDateValue);
        editorComponent = datetime;
        datetime.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
        // Repaints whenever the component hierarchy changes, such as when the table places the
        // editor in a cell.
        datetime.addHierarchyListener(new HierarchyListener() {

            public void hierarchyChanged(HierarchyEvent e) {
                datetime.repaint();
            }
        });
        datetime.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                stopCellEditing();
            }
        });
        delegate = new EditorDelegate() {

            public void setValue(Object value) {
                // Any value that is not a Date, including null, opens the editor on the current
                // date and time. Committing without changes then writes that date into the cell.
                if (value instanceof Date) {
                    datetime.setDate((Date) value);
                } else {
                    datetime.setDate(new Date());
                }
            }

            public Object getCellEditorValue() {
                return datetime.getDate();
            }

            public boolean shouldSelectCell(EventObject anEvent) {
                if (anEvent instanceof MouseEvent) {
                    MouseEvent e = (MouseEvent) anEvent;
                    return e.getID() != MouseEvent.MOUSE_DRAGGED;
                }
                return true;
            }

            public boolean stopCellEditing() {
                return super.stopCellEditing();
            }

            // Left empty because this delegate is never registered as a listener; the separate
            // action listener above does the stopping.
            public void actionPerformed(ActionEvent e) {
            }
        };
    }
}
