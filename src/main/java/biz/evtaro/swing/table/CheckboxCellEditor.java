/*
 * Edits an integer flag cell with a check box. The delegate turns the cell value into the box's
 * state and label when editing starts, and returns 1 or 0 when editing stops. A second listener
 * keeps the label in step with each click.
 */
package biz.evtaro.swing.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

public class CheckboxCellEditor extends DefaultCellEditor {

    public CheckboxCellEditor() {
        this("", "");
    }

    public CheckboxCellEditor(final String labelChecked, final String labelUnchecked) {
        super(new JCheckBox());
        // Editing starts on a double click rather than a single one.
        clickCountToStart = 2;
        final JCheckBox cb = new JCheckBox();
        // The table shows cb, not the check box given to the superclass constructor.
        editorComponent = cb;
        delegate =
                new EditorDelegate() {

                    @Override
                    public void setValue(Object value) {
                        cb.requestFocus();
                        // Only a non-zero Integer counts as checked; null, 0 and values of any
                        // other type, such as Boolean.TRUE, show as unchecked.
                        boolean selected = null == value ? false : value instanceof Integer && 0 != ((Integer) value).intValue();
                        cb.setSelected(selected);
                        cb.setText(selected ? labelChecked : labelUnchecked);
                    }

                    @Override
                    public Object getCellEditorValue() {
                        if (cb.isSelected()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                };
        // The delegate's inherited action handling stops editing, so each click commits the new
        // state at once.
        cb.addActionListener(delegate);
        cb.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // setSelected in setValue fires no action event, so setValue sets the label when
                // editing starts and this listener follows each click.
                cb.setText(cb.isSelected() ? labelChecked : labelUnchecked);
            }
        });
    }
}
