/*
 * A panel for choosing a time range: a combo box holds TimeSpan choices, and two JDateTime pickers
 * hold the "from" and "to" dates. The selected span turns the two picker dates into the actual
 * range returned by getFrom and getTo. Every combo selection, picker change and Create click runs
 * update(). That call writes the computed dates into the pickers the span does not let the user
 * edit, and enables only the editable ones. Create fires a "createReport" property change. At
 * least one span must be added before getFrom, getTo or setFrom is called, because they
 * dereference the selected span.
 */
package biz.evtaro.swing.datetime;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JPanel;

public class TimeSpanChooser extends JPanel {

    /** Creates new form TimeSpanChooser */
    public TimeSpanChooser() {
        initComponents();
        // The combo box is still empty here, so update() finds no selected span and leaves both
        // pickers untouched.
        update();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        jComboBoxTimeSpan = new javax.swing.JComboBox();
        jDateTimeFrom = new biz.evtaro.swing.datetime.JDateTime();
        jDateTimeTo = new biz.evtaro.swing.datetime.JDateTime();
        jButtonCreate = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        // Combo selection changes recompute the pickers, so switching span immediately shows its
        // dates and editability.
        jComboBoxTimeSpan.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxTimeSpanActionPerformed(evt);
            }
        });

        // Column 1 holds the combo box (row 0) and the Create button (row 1); column 0 holds the
        // from picker (row 0) and the to picker (row 1).
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(jComboBoxTimeSpan, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(jButtonCreate, gridBagConstraints);

        // The ChangeEvent is rewrapped as an ActionEvent with id 0 and an empty command only to
        // match the handler signature; the handler ignores it.
        jDateTimeFrom.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jDateTimeFromActionPerformed(new ActionEvent(
                        evt.getSource(),
                        0,
                        "")
                        );
            }
        });
        // The picker buttons show only an icon, and the from and to icons are what tell the two
        // rows apart.
        jDateTimeFrom.getButton().setText("");
        jDateTimeFrom.getButton().setIcon(JDateTime.fromIcon);
        jDateTimeTo.getButton().setText("");
        jDateTimeTo.getButton().setIcon(JDateTime.toIcon);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jDateTimeFrom, gridBagConstraints);

        jDateTimeTo.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jDateTimeToActionPerformed(new ActionEvent(
                        evt.getSource(),
                        0,
                        "")
                        );
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jDateTimeTo, gridBagConstraints);

        // The label is looked up in the bundle named after this class; a missing "Create" key
        // throws MissingResourceException when the panel is built.
        jButtonCreate.setText(RESOURCE.getString("Create"));
        jButtonCreate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCreateActionPerformed(evt);
            }
        });

    }//GEN-END:initComponents

    private void jDateTimeToActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jDateTimeToActionPerformed
        update();
    }//GEN-LAST:event_jDateTimeToActionPerformed

    private void jDateTimeFromActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jDateTimeFromActionPerformed
        update();
    }//GEN-LAST:event_jDateTimeFromActionPerformed

    /**
     * update() runs first so that listeners reacting to the property change read dates from
     * getFrom/getTo that match the current span.
     */
    private void jButtonCreateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCreateActionPerformed
        update();
        performCreate();
    }//GEN-LAST:event_jButtonCreateActionPerformed

    private void jComboBoxTimeSpanActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxTimeSpanActionPerformed
        update();
    }//GEN-LAST:event_jComboBoxTimeSpanActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCreate;
    private javax.swing.JComboBox jComboBoxTimeSpan;
    private biz.evtaro.swing.datetime.JDateTime jDateTimeFrom;
    private biz.evtaro.swing.datetime.JDateTime jDateTimeTo;
    // End of variables declaration//GEN-END:variables

    public void addTimeSpan(TimeSpan timeSpan) {
        jComboBoxTimeSpan.addItem(timeSpan);
        update();
    }

    public Date getFrom() {
        TimeSpan ts = (TimeSpan) jComboBoxTimeSpan.getSelectedItem();
        // The span decides the result from both picker values; for example, a span that does not
        // enable "from" can derive it from the "to" date alone.
        return ts.from(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
    }

    /**
     * The date is dropped when the selected span does not let the user edit "from", since update()
     * would overwrite that picker anyway.
     */
    public void setFrom(Date date) {
        TimeSpan ts = (TimeSpan) jComboBoxTimeSpan.getSelectedItem();
        if (ts.fromEnabled()) {
            jDateTimeFrom.setDate(date);
        }
    }

    public Date getTo() {
        TimeSpan ts = (TimeSpan) jComboBoxTimeSpan.getSelectedItem();
        return ts.to(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
    }

    /**
     * Pushes the selected span's computed dates into the pickers it does not let the user edit,
     * and enables only the editable ones, while the panel is enabled.
     */
    private void update() {
        // setDate fires change events that would call back into update()
        if (updating_) {
            return;
        }
        // Set before any setDate call, so the change events those calls fire return at once
        // instead of recursing.
        updating_ = true;
        TimeSpan ts = (TimeSpan) jComboBoxTimeSpan.getSelectedItem();
        if (ts != null) {
            // Both dates are computed before either picker is written, so the "to" value is
            // derived from the original "from" date, not the one just set.
            Date from = ts.from(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
            Date to = ts.to(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
            if (!ts.fromEnabled()) {
                jDateTimeFrom.setDate(from);
            }
            // A picker is enabled only if both the panel and the span allow it; a disabled panel
            // keeps both pickers disabled whatever the span says.
            jDateTimeFrom.setEnabled(isEnabled() && ts.fromEnabled());
            if (!ts.toEnabled()) {
                jDateTimeTo.setDate(to);
            }
            jDateTimeTo.setEnabled(isEnabled() && ts.toEnabled());

        }
        updating_ = false;
    }

    @Override
    public void setEnabled(boolean e) {
        // Applies the same enabling rule as update(); when no span is selected, both pickers
        // simply follow the new state.
        super.setEnabled(e);
        Component[] cc = {
            jButtonCreate,
            jComboBoxTimeSpan,};
        for (Component c : cc) {
            c.setEnabled(e);
        }
        TimeSpan ts = (TimeSpan) jComboBoxTimeSpan.getSelectedItem();
        if (null != ts) {
            jDateTimeFrom.setEnabled(e && ts.fromEnabled());
            jDateTimeTo.setEnabled(e && ts.toEnabled());
        } else {
            jDateTimeFrom.setEnabled(e);
            jDateTimeTo.setEnabled(e);
        }
    }

    private void performCreate() {
        // The old value false and the new value true always differ, so listeners are notified on
        // every click rather than only on the first one.
        firePropertyChange("createReport", false, true);
    }

    /**
     * True only while update() is running; it is the re-entrance guard checked at the start of
     * update().
     */
    private boolean updating_ = false;
    /**
     * Loaded once when the class initialises; the bundle base name is the fully qualified class
     * name.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(TimeSpanChooser.class.getName());
}
