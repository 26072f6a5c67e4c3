/*
 * Wraps a combo box supplied by the caller as a table cell editor, with optional autocompletion.
 * Pressing Enter, closing the popup, or moving focus away from both the combo box and its editor
 * field stops editing; Escape cancels it. The replacement delegate copies typed text into the
 * selection before stopping. Values pass in and out through the public setValue and getValue
 * methods, so overriding them changes what the table writes and reads.
 */
package biz.evtaro.swing.table;

import biz.evtaro.swing.AutoCompletionExt;
import biz.evtaro.swing.JEntityComboBox;

import java.awt.Component;
import java.awt.IllegalComponentStateException;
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
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ComboBoxCellEditor extends DefaultCellEditor {

    private JComboBox cb;

    public ComboBoxCellEditor(JComboBox combobox, boolean isAutocomplete, boolean isAppendable) {
        super(combobox);
        this.cb = combobox;
        clickCountToStart = 2;
        // Repaints whenever the component hierarchy changes, such as when the table places the
        // combo box in a cell.
        this.cb.addHierarchyListener(new HierarchyListener() {

            public void hierarchyChanged(HierarchyEvent e) {
                ComboBoxCellEditor.this.cb.repaint();
            }
        });
        Component c = cb.getEditor().getEditorComponent();
        // Enter is handled this way only when the editor is a text field; other editor components
        // rely on focus loss or the popup closing.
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
        // focus moving anywhere else stops it. An editable box passes focus on to its editor so
        // that typing goes straight into the field.
        cb.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                if (!(e.getOppositeComponent() == ComboBoxCellEditor.this.cb.getEditor().getEditorComponent())) {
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
                if (!(e.getOppositeComponent() == ComboBoxCellEditor.this.cb)) {
                    stopCellEditing();
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                // showPopup needs the combo box to be showing on screen; if it is not yet, the
                // exception is ignored and no popup opens.
                try {
                    cb.showPopup();
                } catch (IllegalComponentStateException ignore) {
                }
            }
        });
        cb.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
                    // The event is consumed so the table does not also act on the key.
                    e.consume();
                    // Cancelling keeps the cell's old value, because the combo box's selection is
                    // discarded rather than read.
                    cancelCellEditing();
                }
            }
        });
        cb.addPopupMenuListener(new PopupMenuListener() {

            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            // Runs whenever the popup closes, including after a cancel, so picking an item with
            // the mouse commits it at once.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                stopCellEditing();
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }
        });
        delegate = new EditorDelegate() {

            public void setValue(Object value) {
                ComboBoxCellEditor.this.setValue(ComboBoxCellEditor.this, value);
            }

            public Object getCellEditorValue() {
                return ComboBoxCellEditor.this.getValue(ComboBoxCellEditor.this);
            }

            public boolean shouldSelectCell(EventObject anEvent) {
                if (anEvent instanceof MouseEvent) {
                    MouseEvent e = (MouseEvent) anEvent;
                    return e.getID() != MouseEvent.MOUSE_DRAGGED;
                }
                return true;
            }

            // For an editable box, JComboBox.actionPerformed copies the editor's text into the
            // selected item, so typed text is what getValue returns.
            public boolean stopCellEditing() {
                if (cb.isEditable()) {
                    cb.actionPerformed(new ActionEvent(ComboBoxCellEditor.this, 0, ""));
                }
                return super.stopCellEditing();
            }

            public void actionPerformed(ActionEvent e) {
                // Editable boxes are not stopped here; they stop through Enter, focus loss or the
                // popup closing, where the override above commits the typed text.
                if (!cb.isEditable()) {
                    stopCellEditing();
                }
            }
        };
        // Removing every action listener drops the delegate that DefaultCellEditor's constructor
        // registered, along with any listener the caller attached, so only this delegate reacts to
        // the combo box's actions.
        for (ActionListener al : cb.getActionListeners()) {
            cb.removeActionListener(al);
        }
        cb.addActionListener(delegate);

        if (isAutocomplete) {
            // Swing's combo box UI reads this client property to change its key handling inside
            // tables. It is turned off when autocompletion is used and on otherwise.
            cb.putClientProperty("JComboBox.isTableCellEditor", Boolean.FALSE);
        } else {
            cb.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        }
        if (isAutocomplete) {
            AutoCompletionExt.enable(cb, isAppendable);
        }
    }

    public JComboBox getComboBox() {
        return cb;
    }

    public void setValue(ComboBoxCellEditor editor, Object value) {
        editor.getComboBox().setSelectedItem(value);
    }

    public Object getValue(ComboBoxCellEditor editor) {
        // A JEntityComboBox yields its getEntity() result instead of the selected item.
        if (editor.getComboBox() instanceof JEntityComboBox) {
            return ((JEntityComboBox) editor.getComboBox()).getEntity();
        } else {
            return editor.getComboBox().getSelectedItem();
        }
    }
}
