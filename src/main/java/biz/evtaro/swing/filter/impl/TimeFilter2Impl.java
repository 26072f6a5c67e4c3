/*
 * Offers a time-span chooser with a from and a to date picker, laid out as a two-by-two grid with
 * an optional label. Callers fill the combo box with TimeSpan items through addTimeSpan. The
 * selected span computes both dates from the current picker values, writes the ends it does not
 * let the user edit, and disables those pickers. A selection change or an edit in the from picker
 * reruns this, and setDate works only after a Manual span has been added, since it selects that
 * item first.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.swing.datetime.JDateTime;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.TimeSpan;
import biz.evtaro.swing.filter.TimeFilter;

import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * User interface component to choice time span and precise date and time.
 *
 */
public class TimeFilter2Impl extends JPanel implements TimeFilter{
  private JComboBox jComboBoxTimeSpan;
  private JDateTime jDateTimeFrom;
  private JDateTime jDateTimeTo;
  private JLabel jLabel;
  /**
   * Optional constraints for the combo box from the three-argument constructor; when null, the
   * combo box goes to column 0, row 1.
   */
  private GridBagConstraints gbc_cb = null;
  /**
   * Manual item that was found in addTimeSpan(TimeSpan timeSpan).
   */
  private Manual manualItem = null;

  private static final ResourceBundle resource_ =
    java.util.ResourceBundle.getBundle(TimeFilter2Impl.class.getName());
  public TimeFilter2Impl() {
    this(true);
  }
  /**
   * Field initializers run before each constructor body, so these defaults hold unless a
   * constructor assigns them before initComponents.
   */
  private boolean showTime = true;
  private boolean showLabel = true;
  public TimeFilter2Impl(boolean showTime){
    this.showTime = showTime;
    initComponents();
    update();
  }
  public TimeFilter2Impl(boolean showTime, boolean showLabel, GridBagConstraints gbc_cb){
    this.showTime = showTime;
    this.showLabel = showLabel;
    this.gbc_cb = gbc_cb;
    initComponents();
    update();
  }    
  /** Creates the child components and lays them out. */
  private void initComponents() {
    jLabel = new javax.swing.JLabel(resource_.getString("timespan"));
    jComboBoxTimeSpan = new javax.swing.JComboBox();
    // showTime reaches each picker here, so it must be set before initComponents runs, as every
    // constructor does.
    jDateTimeFrom = new JDateTime(showTime);
    jDateTimeTo = new JDateTime(showTime);

    setLayout(new java.awt.GridBagLayout());

    jComboBoxTimeSpan.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        update();
      }
    });

    // Only the from picker is listened to; editing the to picker does not call update.
    jDateTimeFrom.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        update();
      }
    });
    jDateTimeFrom.getButton().setText("");
    jDateTimeFrom.getButton().setIcon(JDateTime.fromIcon);
    jDateTimeTo.getButton().setText("");
    jDateTimeTo.getButton().setIcon(JDateTime.toIcon);
    // Row 0 holds the label, when shown, and the from picker; row 1 holds the combo box and the to
    // picker, with both pickers in column 1.
    if( showLabel )
		  add(jLabel, new java.awt.GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.SOUTHWEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(1, 1, 0, 0), 0, 0));
    add(jDateTimeFrom, new java.awt.GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.NONE, new java.awt.Insets(1, 5, 0, 1), 0, 0));
    if(null != gbc_cb)
      add(jComboBoxTimeSpan, gbc_cb);
    else
      add(jComboBoxTimeSpan, new java.awt.GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.NONE, new java.awt.Insets(4, 1, 1, 0), 0, 0));
    add(jDateTimeTo, new java.awt.GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.NONE, new java.awt.Insets(4, 5, 1, 1), 0, 0));
  }
  /**
   * Re-entry guard: a setDate on the from picker inside update can notify the change listener
   * above, which calls update again and returns here at once.
   */
  private boolean updating_ = false;
  private void update(){
    if( updating_ ) return;
    updating_ = true;
    final TimeSpan ts = (TimeSpan)jComboBoxTimeSpan.getSelectedItem();
    if( ts != null ){
      // Both dates are computed from the current picker values before either is written, so
      // writing the from date does not alter the input used for the to date.
      final Date from = ts.from(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
      final Date to   = ts.to(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
      if( !ts.fromEnabled() )
        jDateTimeFrom.setDate(from);
      if( !ts.toEnabled() )
        jDateTimeTo.setDate(to);
      // A picker is enabled only while the panel is enabled and the span allows editing that end.
      jDateTimeFrom.setEnabled(isEnabled() && ts.fromEnabled());
      jDateTimeTo.setEnabled(isEnabled() && ts.toEnabled());
    }
    updating_ = false;
  }

  @Override
  public void setEnabled( boolean e ){
    super.setEnabled(e);
    jComboBoxTimeSpan.setEnabled(e);
    // The same rule as in update; with nothing selected, both pickers simply follow e.
    final TimeSpan ts = (TimeSpan)jComboBoxTimeSpan.getSelectedItem();
    if( null != ts ){
      jDateTimeFrom.setEnabled(e && ts.fromEnabled());
      jDateTimeTo.setEnabled(e && ts.toEnabled());
    } else {
      jDateTimeFrom.setEnabled(e);
      jDateTimeTo.setEnabled(e);
    }
  }

  public void addTimeSpan(TimeSpan timeSpan) {
    jComboBoxTimeSpan.addItem(timeSpan);
    // The first item added to an empty combo box becomes selected, and this call applies its span
    // to the pickers.
    update();
    // If several Manual spans are added, the last one is kept.
    if (timeSpan instanceof Manual) {
      manualItem = (Manual) timeSpan;
    }
  }

  public void setDate(Date begin, Date end) {
    // Throws IllegalStateException until a Manual span has been added through addTimeSpan.
    if (manualItem == null) {
      throw new IllegalStateException("TimeFilter2Impl: " +
        "Manual item is not added by addTimeSpan(...)");
    }
    // The Manual item is selected before the given dates are written into the pickers.
    jComboBoxTimeSpan.setSelectedItem(manualItem);
    jDateTimeFrom.setDate(begin);
    jDateTimeTo.setDate(end);
  }

  public Date getBeginDate() {
    return jDateTimeFrom.getDate();
  }

  public Date getEndDate() {
    return jDateTimeTo.getDate();
  }

  public ActionListener[] getActionListeners(){
    return null;
  }
  
  public void addActionListener(ActionListener actionListener){
  }

  public void removeActionListener(ActionListener actionListener){
  }
  
}
