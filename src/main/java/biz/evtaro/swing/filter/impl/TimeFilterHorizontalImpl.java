/*
 * Offers a time-span chooser laid out in one left-aligned row: combo box, from picker, then to
 * picker, with 2-pixel gaps and no label. Callers add TimeSpan items through addTimeSpan. The
 * selected span computes both dates from the current picker values, writes the ends it does not
 * let the user edit, and disables those pickers. A selection change or an edit in the from picker
 * reruns this, and the child components are exposed through getters.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.swing.datetime.JDateTime;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.TimeSpan;
import biz.evtaro.swing.filter.TimeFilter;

import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class TimeFilterHorizontalImpl extends JPanel implements TimeFilter{
  private JComboBox jComboBoxTimeSpan;
  private JDateTime jDateTimeFrom;
  private JDateTime jDateTimeTo;
  /**
   * Manual item that was found in addTimeSpan(TimeSpan timeSpan).
   */
  private Manual manualItem = null;
  public TimeFilterHorizontalImpl() {
    this(true);
  }
  /**
   * Assigned by the constructor before initComponents, which passes it to both pickers.
   */
  private boolean showTime = true;
  public TimeFilterHorizontalImpl(boolean showTime){
    this.showTime = showTime;
    initComponents();
    update();
  }
  /** Creates the child components and lays them out in a row. */
  private void initComponents() {
    jComboBoxTimeSpan = new javax.swing.JComboBox();
    jDateTimeFrom = new JDateTime(showTime);
    jDateTimeTo = new JDateTime(showTime);

    setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 2));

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
    add(jComboBoxTimeSpan);
    add(jDateTimeFrom);
    add(jDateTimeTo);
  }
  /**
   * Re-entry guard: a setDate on the from picker inside update can reach the change listener
   * above, which calls update again and returns at once.
   */
  private boolean updating_ = false;
  private void update(){
    if( updating_ ) return;
    updating_ = true;
    final TimeSpan ts = (TimeSpan)jComboBoxTimeSpan.getSelectedItem();
    if( ts != null ){
      // Both dates are computed before either picker is written, so the to date uses the original
      // from value.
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
    update();
    // If several Manual spans are added, the last one is kept.
    if (timeSpan instanceof Manual) {
      manualItem = (Manual) timeSpan;
    }
  }

  public void setDate(Date begin, Date end) {
    if (manualItem == null) {
      throw new IllegalStateException("TimeFilter2Impl: " +
        "Manual item is not added by addTimeSpan(...)");
    }
    // Selecting the Manual item first applies its span before the given dates are written into the
    // pickers.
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
  
  /**
   * Returns the live picker, so a caller's changes act directly on this filter's dates.
   */
  public JDateTime getJDateTimeFrom(){
    return jDateTimeFrom;
  }
  
  public JDateTime getJDateTimeTo(){
    return jDateTimeTo;
  }
  
  public JComboBox getJComboBoxTimeSpan(){
    return jComboBoxTimeSpan;
  }
}
