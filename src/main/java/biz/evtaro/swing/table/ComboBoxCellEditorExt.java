/*
 * Wraps a combo box supplied by the caller as a table cell editor with fewer stop triggers than
 * the plain combo editor. Enter in a text-field editor stops editing, and so does focus moving
 * away from both the combo box and its editor; choosing an item does not. Values pass through the
 * public setValue and getValue methods. For an editable box, the typed text is copied into the
 * selection before stopping.
 */
package biz.evtaro.swing.table;

import biz.evtaro.swing.AutoCompletionExt;
import biz.evtaro.swing.JEntityComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ComboBoxCellEditorExt extends DefaultCellEditor {

    private JComboBox cb;

    public ComboBoxCellEditorExt(JComboBox combobox, boolean isAutocomplete, boolean isAppendable) {
        super(combobox);
        this.cb = combobox;
        clickCountToStart = 2;
        // Repaints whenever the component hierarchy changes, such as when the table places the
        // combo box in a cell.
        this.cb.addHierarchyListener(new HierarchyListener() {

            public void hierarchyChanged(HierarchyEvent e) {
                ComboBoxCellEditorExt.this.cb.repaint();
            }
        });
        Component c = cb.getEditor().getEditorComponent();
        if (c instanceof JTextField) {

            JTextField tf = ((JTextField) c);
            tf.addKeyListener(new KeyAdapter() {

                public void keyPressed(KeyEvent e) {
                    if (KeyEvent.VK_ENTER == e.getKeyCode()) {
                        stopCellEditing();
                    }
                }
            });
        }
        // Moving focus between the combo box and its own editor component keeps editing going;
        // focus going anywhere else stops it. An editable box passes focus on to its editor field.
        cb.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                if (!(e.getOppositeComponent() == ComboBoxCellEditorExt.this.cb.getEditor().getEditorComponent())) {
                    stopCellEditing();
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                if (cb.isEditable()) {
                    cb.getEditor().getEditorComponent().requestFocus();
                }
            }
        });
        cb.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                if (!(e.getOppositeComponent() == ComboBoxCellEditorExt.this.cb)) {
                    stopCellEditing();
                }
            }
        });
        delegate = new EditorDelegate() {

            public void setValue(Object value) {
                ComboBoxCellEditorExt.this.setValue(ComboBoxCellEditorExt.this, value);
            }

            public Object getCellEditorValue() {
                return ComboBoxCellEditorExt.this.getValue(ComboBoxCellEditorExt.this);
            }

            // Returning false for drag events keeps a mouse drag from changing the table's cell
            // selection.
            public boolean shouldSelectCell(EventObject anEvent) {
                if (anEvent instanceof MouseEvent) {
                    MouseEvent e = (MouseEvent) anEvent;
                    return e.getID() != MouseEvent.MOUSE_DRAGGED;
                }
                return true;
            }

            // JComboBox.actionPerformed copies the editor's text into the selected item, so text
            // typed into an editable box is what getValue returns.
            public boolean stopCellEditing() {
                if (cb.isEditable()) {
                    cb.actionPerformed(new ActionEvent(ComboBoxCellEditorExt.this, 0, ""));
                }
                return super.stopCellEditing();
            }

            // Left empty, so choosing an item from the list does not by itself end editing.
            public void actionPerformed(ActionEvent e) {
            }
        };
        // Clears every action listener, including the one DefaultCellEditor's constructor added,
        // so this delegate is the only one left.
        for (ActionListener al : cb.getActionListeners()) {
            cb.removeActionListener(al);
        }
        cb.addActionListener(delegate);

        // Unlike the plain combo editor, this sets the client property only when autocompletion is
        // on, and then to false; otherwise it stays as the caller left it.
        if (isAutocomplete) {
            cb.putClientProperty("JComboBox.isTableCellEditor", Boolean.FALSE);
        }
        if (isAutocomplete) {
            AutoCompletionExt.enable(cb, isAppendable);
        }
    }

    public JComboBox getComboBox() {
        return cb;
    }

    public void setValue(ComboBoxCellEditorExt editor, Object value) {
        editor.getComboBox().setSelectedItem(value);
    }

    public Object getValue(ComboBoxCellEditorExt editor) {
        // A JEntityComboBox yields its getEntity() result rather than the selected item.
        if (editor.getComboBox() instanceof JEntityComboBox) {
            return ((JEntityComboBox) editor.getComboBox()).getEntity();
        } else {
            return editor.getComboBox().getSelectedItem();
        }
    }
}
