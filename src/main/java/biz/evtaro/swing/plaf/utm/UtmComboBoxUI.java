package biz.evtaro.swing.plaf.utm;

import com.jgoodies.looks.plastic.PlasticComboBoxUI;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

/**
 * Plastic combo box delegate that keeps its editor and the editor's selection as Metal does, so
 * that AutoCompletionExt and the combo cell editors work under UtmLookAndFeel.
 */
public class UtmComboBoxUI extends PlasticComboBoxUI
{
    private ComboBoxEditor keptEditor;

    public static ComponentUI createUI(JComponent c)
    {
        // Plastic's createUI also readies the text field that gives the combo its height.
        PlasticComboBoxUI.createUI(c);
        return new UtmComboBoxUI();
    }

    /**
     * Plastic makes a new editor whenever JComboBox.isTableCellEditor changes, which would leave
     * the Enter and focus listeners of ComboBoxCellEditorExt on a field no longer shown.
     */
    @Override
    protected ComboBoxEditor createEditor()
    {
        if (keptEditor == null)
            keptEditor = super.createEditor();
        return keptEditor;
    }

    /**
     * On every added or removed item Basic gives the editor the selected item again, and
     * Plastic's editor then selects all of its text. Puts the selection back when the text stays
     * the same, so that AutoCompletionExt, which refilters the list on each typed key, keeps the
     * completed part selected.
     */
    @Override
    protected ListDataListener createListDataListener()
    {
        final ListDataListener handler = super.createListDataListener();
        return new ListDataListener()
        {
            public void intervalAdded(ListDataEvent e)
            {
                keepSelection(handler, e);
            }

            public void intervalRemoved(ListDataEvent e)
            {
                keepSelection(handler, e);
            }

            public void contentsChanged(ListDataEvent e)
            {
                handler.contentsChanged(e);
            }
        };
    }

    private void keepSelection(ListDataListener handler, ListDataEvent e)
    {
        JTextComponent text = editor instanceof JTextComponent ? (JTextComponent) editor : null;
        String before = text == null ? null : text.getText();
        Caret caret = text == null ? null : text.getCaret();
        int dot = caret == null ? 0 : caret.getDot();
        int mark = caret == null ? 0 : caret.getMark();
        if (e.getType() == ListDataEvent.INTERVAL_ADDED)
            handler.intervalAdded(e);
        else
            handler.intervalRemoved(e);
        if (text != null && before.equals(text.getText()))
        {
            caret.setDot(mark);
            caret.moveDot(dot);
        }
    }
}
