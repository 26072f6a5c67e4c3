/*
 * Declares a text filter's contract: reading and setting its text, enabling it, reapplying the
 * filter, and keeping action listeners.
 */
package biz.evtaro.swing.filter;

import java.awt.event.ActionListener;

/**
 * A text filter over table rows.
 */
public interface SimpleFilter {

    String getText();

    void setText(String s);

    void setEnabled(boolean enabled);

    void updateFilter();

    void addActionListener(ActionListener l);

    void removeActionListener(ActionListener l);

    ActionListener[] getActionListeners();
}
