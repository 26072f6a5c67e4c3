/*
 * Edits int cells in a text field. The text is parsed strictly when editing stops, and bad input
 * falls back to a configurable default. Pressing Enter or moving focus away stops editing.
 */
package biz.evtaro.swing.table;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.DecimalFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class IntegerCellEditor extends DefaultCellEditor {

    /**
     * Read each time editing stops, so a change made after construction applies to the next
     * commit.
     */
    public int default_value = 0;

    /**
     * Defaults to starting on a double click and to 0 for text that cannot be parsed.
     */
    public IntegerCellEditor() {
        this(2, 0);
    }

    public IntegerCellEditor(int clickCountToStart, int default_value_) {
        super(new JTextField());
        this.clickCountToStart = clickCountToStart;
        this.default_value = default_value_;
        final DecimalFormat format = new DecimalFormat("0");
        final JTextField txtValue = new JTextField();
        txtValue.addHierarchyListener(new HierarchyListener() {

            public void hierarchyChanged(HierarchyEvent e) {
                // Clears any selection when the field's hierarchy changes, such as when the table
                // places it in a cell.
                txtValue.setSelectionStart(0);
                txtValue.setSelectionEnd(0);
            }
        });
        txtValue.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                stopCellEditing();
            }
        });
        editorComponent = txtValue;
        delegate = new EditorDelegate() {

            public void setValue(Object value) {
                txtValue.requestFocus();
                // The "0" pattern prints with no grouping, so 12345 shows as "12345" and parses
                // back unchanged.
                txtValue.setText(value == null ? "" : value instanceof Integer ? format.format((Integer) value) : value.toString());
            }

            public Object getCellEditorValue() {
                try {
                    // parseInt rejects blanks, spaces, decimals and values outside the int range.
                    // Text such as "" or "2147483648" therefore returns default_value.
                    return Integer.parseInt(txtValue.getText());
                } catch (NumberFormatException ex) {
                    return default_value;
                }
            }
        };
        txtValue.addActionListener(delegate);
    }
}
