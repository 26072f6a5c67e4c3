/*
 * Edits decimal cells in a text field. Double values are shown with a fixed number of decimal
 * places, and the text is parsed back into a Double when editing stops. Pressing Enter or moving
 * focus away stops editing.
 */
package biz.evtaro.swing.table;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.text.NumberFormatter;

public class DoubleCellEditor extends DefaultCellEditor {

    public DoubleCellEditor() {
        this(2);
    }

    public DoubleCellEditor(int precision) {
        super(new JTextField());
        // The pattern has precision decimal places, e.g. 2 gives "0.00". Values above 20 or below
        // 0 throw here.
        DecimalFormat format = new DecimalFormat("0." + "00000000000000000000".substring(0, precision));
        final NumberFormatter valueFormatter = new NumberFormatter(format);
        valueFormatter.setAllowsInvalid(false);
        final JTextField txtValue = new JTextField();
        // Clears any selection whenever the field's hierarchy changes, such as when the table
        // places it in a cell.
        txtValue.addHierarchyListener(new HierarchyListener() {

            public void hierarchyChanged(HierarchyEvent e) {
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
                // A Double is shown with the decimal pattern, any other value shows its toString
                // text, and null shows an empty field.
                txtValue.setText(value == null ? "" : value instanceof Double ? format.format((Double) value) : value.toString());
            }

            public Object getCellEditorValue() {
                try {
                    // DecimalFormat uses the default locale's separators and keeps every typed
                    // digit. It stops at the first character it cannot read, so with a '.'
                    // separator "1.256x" gives 1.256. Text it cannot start on, such as "abc",
                    // gives 0.0.
                    return format.parse(txtValue.getText()).doubleValue();
                } catch (ParseException ex) {
                    return 0d;
                }
            }
        };
        // Enter fires the field's action, and the delegate answers it by stopping editing.
        txtValue.addActionListener(delegate);
    }
}
