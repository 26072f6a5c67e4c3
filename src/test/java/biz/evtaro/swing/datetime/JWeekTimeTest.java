/*
 * Checks the weekday-and-time field: spinner wrap-around, picking a weekday and time in its popup,
 * and infinity mode. It reuses the EDT runner and component-lookup helpers from JDateTimeTest. The
 * weekday is read from the resulting Date as its day of month, so day 1 stands for Monday and day
 * 7 for Sunday.
 */
package biz.evtaro.swing.datetime;

import static biz.evtaro.swing.datetime.JDateTimeTest.*;
import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JSpinner;

import org.junit.Test;

public class JWeekTimeTest {

    /**
     * Returns the day of month, hour, minute and second in the default time zone. The asserts use
     * the day of month as the weekday number.
     */
    private static int[] dayAndTime(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return new int[] {c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    @Test
    public void picksAWeekdayAndATime() throws Exception {
        edt(new Step() {
            public void run() {
                JWeekTime wt = new JWeekTime(true);
                JFrame frame = new JFrame();
                frame.add(wt);
                frame.pack();
                frame.setVisible(true);
                try {
                    JSpinner sp = find(wt, JSpinner.class).get(0);
                    // A new field starts at day 1 at midnight.
                    assertEquals("1 00:00:00", ((JSpinner.DefaultEditor) sp.getEditor()).getTextField().getText());
                    // stepping back from Monday wraps to Sunday (7), and past Sunday to Monday
                    sp.setValue(sp.getPreviousValue());
                    assertEquals(7, dayAndTime(wt.getDate())[0]);
                    sp.setValue(sp.getNextValue());
                    assertEquals(1, dayAndTime(wt.getDate())[0]);

                    wt.getButton().doClick();
                    JWeekPopup popup = wt.popup;
                    for (JSpinner s : find(popup, JSpinner.class))
                        if (s.getValue() instanceof Integer) s.setValue(5);
                    button(popup, ResourceBundle.getBundle(JDateTime.class.getName()).getString("24")).doClick();
                    button(popup, "OK").doClick();
                    // Unlike the JDateTime popup, seconds are kept here: the "24" button gives
                    // 23:59:59.
                    assertArrayEquals(new int[] {5, 23, 59, 59}, dayAndTime(wt.getDate()));
                } finally {
                    // The frame is disposed even when an assert fails, since this test has no
                    // @After.
                    frame.dispose();
                }
            }
        });
    }

    @Test
    public void infinityOffGivesBackTheDateAndEditing() throws Exception {
        edt(new Step() {
            public void run() {
                // No frame is needed here, because only enabled state and the stored date are
                // checked.
                JWeekTime wt = new JWeekTime(true);
                JSpinner sp = find(wt, JSpinner.class).get(0);
                Date d = wt.getDate();
                wt.setInfinity(true);
                assertFalse(sp.isEnabled());
                wt.setInfinity(false);
                // Turning infinity off gives back exactly the date held before it was on.
                assertEquals(d, wt.getDate());
                assertTrue(sp.isEnabled());
            }
        });
    }
}
