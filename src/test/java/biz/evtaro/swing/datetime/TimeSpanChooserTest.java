/*
 * Checks, on the Swing event thread through the edt helper from JDateTimeTest, that
 * TimeSpanChooser and both TimeFilter implementations take their from and to dates from whichever
 * time span is selected. The first test reads the range inside a "createReport" property listener
 * that fires when the Create button is pressed. It also checks that the date pickers' buttons are
 * enabled only where the selected span lets that date be edited. The second test shows that
 * setDate fails until a Manual span has been added, and that once it has, setDate switches the
 * span combo to Manual.
 */
package biz.evtaro.swing.datetime;

import static biz.evtaro.swing.datetime.JDateTimeTest.*;
import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComboBox;

import biz.evtaro.swing.filter.TimeFilter;
import biz.evtaro.swing.filter.impl.TimeFilter2Impl;
import biz.evtaro.swing.filter.impl.TimeFilterHorizontalImpl;

import org.junit.Test;

public class TimeSpanChooserTest {

    @Test
    public void createGivesTheChosenRange() throws Exception {
        edt(new Step() {
            public void run() throws Exception {
                final TimeSpanChooser ch = new TimeSpanChooser();
                final LastMonth last = new LastMonth();
                // The first span added is the one in effect: the report below carries LastMonth's
                // dates without anything being selected.
                ch.addTimeSpan(last);
                OneDay day = new OneDay();
                ch.addTimeSpan(day);
                final List<Date[]> got = new ArrayList<Date[]>();
                // The listener copies the chooser's range at the moment the event fires, so each
                // press leaves one entry in got.
                ch.addPropertyChangeListener("createReport", new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        got.add(new Date[] {ch.getFrom(), ch.getTo()});
                    }
                });
                // The label is read from the chooser's own resource bundle, so the button is found
                // under any locale.
                String create = ResourceBundle.getBundle(TimeSpanChooser.class.getName()).getString("Create");
                button(ch, create).doClick();
                assertEquals(1, got.size());
                assertEquals(last.from(null, null), got.get(0)[0]);
                // the To picker keeps seconds only
                assertEquals(last.to(null, null).getTime() / 1000, got.get(0)[1].getTime() / 1000);
                List<JDateTime> pickers = find(ch, JDateTime.class);
                // Index 0 is the From picker. LastMonth computes both ends, so its button is off.
                assertFalse(pickers.get(0).getButton().isEnabled());

                // Selecting OneDay in the span combo switches the chooser to a span whose start
                // can be picked.
                find(ch, JComboBox.class).get(0).setSelectedItem(day);
                Date from = at(2021, Calendar.MARCH, 1, 10, 0, 0);
                ch.setFrom(from);
                button(ch, create).doClick();
                assertEquals(from, got.get(1)[0]);
                // From 1 March 10:00:00, OneDay ends at 2 March 09:59:59.999, which is one day
                // minus one millisecond.
                assertEquals(at(2021, Calendar.MARCH, 2, 9, 59, 59).getTime() + 999, got.get(1)[1].getTime());
                assertTrue(pickers.get(0).getButton().isEnabled());
                // OneDay lets the start be chosen but computes the end, so only the From button is
                // enabled.
                assertFalse(pickers.get(1).getButton().isEnabled());
            }
        });
    }

    @Test
    public void timeFiltersFollowTheSpanAndSetDateSwitchesToManual() throws Exception {
        edt(new Step() {
            public void run() throws Exception {
                // Both implementations go through the same steps.
                for (TimeFilter f : new TimeFilter[] {new TimeFilter2Impl(), new TimeFilterHorizontalImpl()}) {
                    try {
                        // With no Manual span in the filter yet, setDate must throw
                        // IllegalStateException.
                        f.setDate(new Date(), new Date());
                        fail("no manual span yet");
                    } catch (IllegalStateException expected) {
                    }
                    CurrentMonth month = new CurrentMonth();
                    f.addTimeSpan(month);
                    Manual manual = new Manual();
                    f.addTimeSpan(manual);
                    // CurrentMonth was added first, so it is selected and supplies the begin date.
                    assertEquals(month.from(null, null), f.getBeginDate());
                    // The end is compared in whole seconds because the picker drops milliseconds.
                    assertEquals(month.to(null, null).getTime() / 1000, f.getEndDate().getTime() / 1000);

                    Date b = at(2020, Calendar.JANUARY, 2, 0, 0, 0), e = at(2020, Calendar.FEBRUARY, 3, 0, 0, 0);
                    f.setDate(b, e);
                    // TimeFilter is an interface, so the filter is cast to Container to search its
                    // child components.
                    JComboBox spans = find((java.awt.Container) f, JComboBox.class).get(0);
                    // setDate has moved the combo to the Manual span added above.
                    assertSame(manual, spans.getSelectedItem());
                    assertEquals(b, f.getBeginDate());
                    assertEquals(e, f.getEndDate());
                    for (JDateTime picker : find((java.awt.Container) f, JDateTime.class))
                        assertTrue(picker.getButton().isEnabled());

                    // a computed span overwrites the manual dates again
                    spans.setSelectedItem(month);
                    assertEquals(month.from(null, null), f.getBeginDate());
                }
            }
        });
    }
}
