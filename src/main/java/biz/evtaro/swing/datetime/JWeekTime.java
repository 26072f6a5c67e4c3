/*
 * A panel that edits a date-time in a JSpinner whose day of month is held within 1..7, with a
 * button on its left that opens a JWeekPopup and an optional checkbox on its right that replaces
 * the value with a fixed constant. setDateFormat rebuilds the spinner editor so that epoch zero
 * shows placeholder text and empty input parses back to epoch zero. Values from setDate, the popup
 * or Enter go into the spinner model, whose change listener wraps the day and then notifies
 * ChangeListeners. The panel tracks focus itself: the first gain registers a KeyboardFocusManager
 * listener that reports loss once focus leaves both the spinner and the popup.
 */
package biz.evtaro.swing.datetime;

import biz.evtaro.swing.plaf.looks.plastic.theme.ExperienceBlue;
import biz.evtaro.swing.plaf.utm.UtmLookAndFeel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class JWeekTime
    extends JPanel {
    /**
     * Text shown instead of the formatted value when the spinner holds epoch zero, Date(0); while
     * null, epoch zero is formatted like any other date.
     */
    private String nullDateValue_ = null;

    public void setNullDateValue(String val) {
        nullDateValue_ = val;
        // Setting the spinner's value again makes the editor redraw with the new placeholder.
        setDate((Date) jTime.getValue());
    }

    /**
     * Standalone demo that shows one default JWeekTime in a frame, with a sample menu bar added as
     * the north component. If installing the look and feel throws, the demo carries on with the
     * current look and feel.
     */
    public static void main(String[] args) {
        try {
            UtmLookAndFeel laf = new UtmLookAndFeel();
            UtmLookAndFeel.setMyCurrentTheme(new ExperienceBlue());
            UIManager.setLookAndFeel(laf);
        }
        catch (Exception e) {
        }
        JComponent c = new JWeekTime();
        JFrame f = new JFrame("test");
        f.setLayout(new BorderLayout());
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.add(c);
        JMenuBar mb = new JMenuBar();
        JMenu m = new JMenu("asd");
        m.add(new JMenuItem("xxxxx"));
        m.add(new JMenuItem("xxxxx1"));
        m.add(new JMenuItem("xxxxx2"));
        mb.add(m);
        f.add("North", mb);
        f.pack();
        f.setVisible(true);
    }

    /**
     * While the infinity checkbox is selected this returns a fixed constant instant, whatever the
     * spinner holds; otherwise it returns the spinner's current value.
     */
    public Date getDate() {
        if (infinityCheckBox.isSelected()) {
            return new Date(2000000000000L);
        }
        return (Date) jTime.getValue();
    }

    /**
     * Normalises the value before storing it: milliseconds are always cleared, and without
     * showTime the time of day is cleared too. Example: day 5 at 13:45:10.250 becomes day 5 at
     * 13:45:10.000, or day 5 at 00:00:00.000 when showTime is false. A changed value then passes
     * through the spinner's change listener, which may wrap the day.
     */
    public void setDate(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        if (!showTime) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
        }
        c.set(Calendar.MILLISECOND, 0);
        d = c.getTime();
        jTime.setValue(d);
    }

    /**
     * The formatter's minimum and maximum read and write the SpinnerDateModel's start and end, so
     * bounds set through the formatter and through the model are the same bounds.
     */
    private static class DateEditorFormatter
        extends DateFormatter {
        private final SpinnerDateModel model;
        DateEditorFormatter(SpinnerDateModel model,  DateFormat format) {
            super(format);
            this.model = model;
        }

        public void setMinimum(Comparable min) {
            model.setStart(min);
        }
        public Comparable getMinimum() {
            return model.getStart();
        }
        public void setMaximum(Comparable max) {
            model.setEnd(max);
        }
        public Comparable getMaximum() {
            return model.getEnd();
        }
    }

    /**
     * Builds a new spinner editor around pattern fmt. The constructor passes d HH:mm:ss, which
     * shows only the day of month and the time; for example, day 3 at 14:05:00 displays as 3
     * 14:05:00.
     */
    public void setDateFormat(String fmt) {
        final DateFormat f = new SimpleDateFormat(fmt) {
            public StringBuffer format(Date date, StringBuffer toAppendTo,  FieldPosition pos) {
                // Epoch zero shows the placeholder only when one is set; any other date, or epoch
                // zero with no placeholder, uses the normal pattern.
                if (null != date && 0 == date.getTime() && null != JWeekTime.this.nullDateValue_)
                    return toAppendTo.append(JWeekTime.this.nullDateValue_);
                else
                    return super.format(date, toAppendTo, pos);

            }
            public Object parseObject(String source)
                throws ParseException {
                // Empty text parses to Date(0), which format renders as the placeholder, so
                // clearing the field and committing brings the placeholder back.
                if ("".equals(source))
                    return new Date(0);
                return super.parse(source);
            }
        };
        // The DateEditor is bound to jTime's model, and its text field's formatter factory is then
        // replaced so that the custom format and the shared bounds are used.
        JSpinner.DateEditor jEditor = new JSpinner.DateEditor(jTime, fmt);
        SpinnerDateModel smd = (SpinnerDateModel)jTime.getModel();
        DateFormatter formatter = new DateEditorFormatter(smd, f);
        DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
        JFormattedTextField ftf = jEditor.getTextField();
        ftf.setFormatterFactory(factory);
        ( (DefaultFormatter) jEditor.getTextField().getFormatter()).
            setAllowsInvalid(true);
        ( (DefaultFormatter) jEditor.getTextField().getFormatter()).
            setOverwriteMode(false);
        ( (DateFormat) ( (DateFormatter) jEditor.getTextField().getFormatter())
                        .getFormat())
            .setLenient(false);
        // The statements just before this accept half-typed text while editing, insert rather than
        // overwrite, and parse strictly, so input such as 9 25:00:00 fails instead of rolling over
        // into the next day.
        jTime.setEditor(jEditor);

        // Enter commits the typed text into the model and then fires an action event; if
        // commitEdit throws, for example on text that does not parse, no action event is fired.
        jEditor.getTextField().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (KeyEvent.VK_ENTER == e.getKeyCode()) {
                    try {
                        jTime.commitEdit();
                        fireActionEvent();
                    }
                    catch (Exception ex) {
                    }
                }
            }
        });
    }

    public JButton getButton() {
        return btnPopup;
    }

    /**
     * Spinner that holds the value; each setDateFormat call replaces its editor.
     */
    private JSpinner jTime;
    private JButton btnPopup;

    /**
     * Holds both ActionListener and ChangeListener entries; each fire method picks out its own
     * entries by class.
     */
    protected EventListenerList listenerList = new EventListenerList();
    private boolean firingActionEvent = false;

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Walks the listener array from its end in class/listener pairs, so the listener added last is
     * called first. One ActionEvent with the command changed is built lazily and shared by all
     * listeners. It carries the modifiers of the AWT event being dispatched when that is an input
     * or action event. The flag drops nested calls that a listener makes while firing.
     */
    protected void fireActionEvent() {
        if (!firingActionEvent) {
            // Set flag to ensure that an infinite loop is not created
            firingActionEvent = true;
            ActionEvent e = null;
            Object[] listeners = listenerList.getListenerList();
            long mostRecentEventTime = EventQueue.getMostRecentEventTime();
            int modifiers = 0;
            AWTEvent currentEvent = EventQueue.getCurrentEvent();
            if (currentEvent instanceof InputEvent) {
                modifiers = ( (InputEvent) currentEvent).getModifiers();
            }
            else if (currentEvent instanceof ActionEvent) {
                modifiers = ( (ActionEvent) currentEvent).getModifiers();
            }
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ActionListener.class) {
                    if (e == null) {
                        e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "changed",
                                            mostRecentEventTime,
                                            modifiers);
                    }
                    ( (ActionListener) listeners[i + 1]).actionPerformed(e);
                }
            }
            firingActionEvent = false;
        }
    }


    private boolean firingChangeEvent = false;
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }


    /**
     * Uses the same pairing and newest-first order as fireActionEvent; one ChangeEvent is shared
     * by all listeners, and calls made while firing are dropped.
     */
    protected void fireChangeEvent() {
        if (!firingChangeEvent) {
            // Set flag to ensure that an infinite loop is not created
            firingChangeEvent = true;
            ChangeEvent e = null;
            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ChangeListener.class) {
                    if (e == null) {
                        e = new ChangeEvent(this);
                    }
                    ( (ChangeListener) listeners[i + 1]).stateChanged(e);
                }
            }
            firingChangeEvent = false;
        }
    }

    /**
     * Enables or disables only the popup button and the spinner; the checkbox and the panel's own
     * enabled state stay as they are.
     */
    public void setEnabled(boolean b) {
        btnPopup.setEnabled(b);
        jTime.setEnabled(b);
    }


    /**
     * Defaults to showing the time of day.
     */
    public JWeekTime() {
        this(true);
    }

    private boolean showTime;
    JWeekPopup popup;

    /**
     * Places the spinner in the centre and the ... button on the west. The infinity checkbox is
     * created here but joins the panel only through setInfinity(true).
     */
    public JWeekTime(boolean showTime) {
        this.showTime = showTime;
        setLayout(new BorderLayout());

        JButton btn = new JButton("...");
        jTime = new JSpinner();

        jTime.setModel(new SpinnerDateModel());
        setDateFormat("d HH:mm:ss");

        add(jTime);

        this.btnPopup = btn;
        btnPopup.setMargin(new Insets(0, 0, 0, 0));
        // Because the button is not focusable, clicking it leaves keyboard focus where it was.
        btn.setFocusable(false);
        add(btn, BorderLayout.WEST);

        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The popup is built on first use. Its listener copies the picked date through
                // setDate and fires an action event, except for events whose id is 0.
                if (null == popup) {
                    popup = new JWeekPopup(showTime);

                    popup.setActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (e.getID() != 0)
                            {
                                setDate(popup.getDate());
                                fireActionEvent();
                            }
                        }
                    });
                }

                // Opens the popup anchored at the button with the current spinner value, then
                // counts as focus gained so that focus tracking starts.
                popup.showPopup(btn, (Date) jTime.getValue());
                fireFocusGained();
            }
        });

        // Keeps the day of month within 1..7 (day of week)
        jTime.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Calendar cal = new GregorianCalendar();
                cal.setTime((Date) jTime.getValue());
                // Stepping past 7 gives 8, which wraps to 1. Stepping back from 1 lands on the
                // previous month's last day (28..31), which wraps to 7. Setting a wrapped value
                // re-enters this listener, whose second pass finds the day in range and tells the
                // listeners, once per step. For a day in range the model fires nothing for an
                // equal value.
                if (cal.get(Calendar.DAY_OF_MONTH) == 8)
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                else if (cal.get(Calendar.DAY_OF_MONTH) > 8)
                    cal.set(Calendar.DAY_OF_MONTH, 7);
                else
                    fireChangeEvent();
                jTime.setValue(cal.getTime());
            }
        });

        // GregorianCalendar months start at 0, so this is day 1 of the second month of year 1; day
        // 1 already lies in the 1..7 range the change listener keeps.
        Calendar cal = new GregorianCalendar(1, 1, 1, 0, 0, 0);
        setDate(cal.getTime());

        ( (JSpinner.DefaultEditor) jTime.getEditor()).getTextField().addFocusListener(new
            FocusAdapter() {
            // Focus entering the text field starts the panel's focus tracking; fireFocusGained
            // ignores repeated gains.
            public void focusGained(FocusEvent e) {
                JWeekTime.this.fireFocusGained();
            }
        });

        // Registered with the KeyboardFocusManager only between fireFocusGained and fireFocusLost.
        // It reacts only to permanentFocusOwner changes and ignores them while the popup is
        // visible. Focus moving to null, or to a component whose parent chain reaches neither the
        // popup nor jTime, ends the session. For example, the spinner's text field has jTime as an
        // ancestor, so focus moving there keeps it.
        focusListener = new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    String eventName = evt.getPropertyName();

                    if (!"permanentFocusOwner".equals(eventName)) {
                        return;
                    }
                    if (null != popup && popup.isVisible())
                        return;

                    Component newComp = (Component) evt.getNewValue();
                    if (null == newComp) {
                        JWeekTime.this.fireFocusLost();
                    }
                    else {
                        Component comp = newComp;
                        while (null != comp &&
                               popup != comp &&
                               jTime != comp) {
                            comp = comp.getParent();
                        }
                        if ( (null != popup && popup == comp) || jTime == comp)
                            return;

                        JWeekTime.this.fireFocusLost();
                    }
                }
            };

        // The label comes from the JDateTime bundle. Selecting the box disables editing; clearing
        // it re-enables editing and also opens the popup.
        infinityCheckBox = new JCheckBox(resource_.getString("Infinity date"));
        infinityCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (infinityCheckBox.isSelected())
                {
                    disableDT();
                }
                else
                {
                    enableDT();
                }

            }
        }
        );

    }

    private void disableDT()
    {
        setEnabled(false);
    }
    /**
     * Besides enabling, builds the popup if needed with the same listener as the button path,
     * shows it at the button, and then starts focus tracking.
     */
    private void enableDT()
    {
        setEnabled(true);
        if (null == popup) {
            popup = new JWeekPopup(showTime);

            popup.setActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (e.getID() != 0)
                    {
                        setDate(popup.getDate());
                        fireActionEvent();
                    }
                }
            });
        }

        popup.showPopup(btnPopup, (Date) jTime.getValue());
        fireFocusGained();
    }

    /**
     * Sends focus to the current editor's text field rather than to the panel.
     */
    public void requestFocus() {
        ( (JSpinner.DefaultEditor) jTime.getEditor()).getTextField().requestFocus();
    }

    /**
     * True between fireFocusGained and fireFocusLost; it guards both methods so that each runs
     * once per focus session.
     */
    boolean focused = false;

    /**
     * Ends a focus session by unregistering the focus-manager listener first and then calling each
     * FocusListener with a FocusEvent of id 0 from this panel.
     */
    void fireFocusLost() {
        if (!focused) {
            return;
        }
        focused = false;
        KeyboardFocusManager focusManager = KeyboardFocusManager.
            getCurrentKeyboardFocusManager();
        focusManager.removePropertyChangeListener(focusListener);
        for (FocusListener fl : focusListeners) {
            fl.focusLost(new FocusEvent(this, 0));
        }

    }

    /**
     * Starts a focus session by registering the focus-manager listener that later detects loss,
     * then calls each FocusListener.
     */
    void fireFocusGained() {
        if (focused) {
            return;
        }
        focused = true;
        KeyboardFocusManager focusManager = KeyboardFocusManager.
            getCurrentKeyboardFocusManager();
        focusManager.addPropertyChangeListener(focusListener);
        for (FocusListener fl : focusListeners) {
            fl.focusGained(new FocusEvent(this, 0));
        }
    }

    public void setNextFocusableComponent(Component aComponent) {
        ( (JSpinner.DefaultEditor) jTime.getEditor()).getTextField()
            .setNextFocusableComponent(aComponent);
        jTime.setNextFocusableComponent(aComponent);
    }

    /**
     * The panel's own focus listener list, which fireFocusGained and fireFocusLost use instead of
     * the component's AWT focus listeners.
     */
    private ArrayList<FocusListener> focusListeners = new ArrayList
        <FocusListener> ();

    /**
     * Duplicates are kept, so a listener added twice is called twice and needs two removals.
     */
    public void addFocusListener(FocusListener listener) {
        focusListeners.add(listener);
    }

    public void removeFocusListener(FocusListener listener) {
        focusListeners.remove(listener);

    }

    public FocusListener[] getFocusListeners() {
        return focusListeners.toArray(new FocusListener[focusListeners.size()]);
    }

    /**
     * Key listeners go to the text field of whichever editor is current at call time.
     */
    public synchronized void addKeyListener(KeyListener l) {
        ( (JSpinner.DefaultEditor) jTime.getEditor()).getTextField().
            addKeyListener(l);
    }

    public synchronized void removeKeyListener(KeyListener l) {
        ( (JSpinner.DefaultEditor) jTime.getEditor()).getTextField().
            removeKeyListener(l);

    }

    public synchronized KeyListener[] getKeyListeners() {
        return ( (JSpinner.DefaultEditor) jTime.getEditor()).getTextField().
            getKeyListeners();
    }

    /**
     * Both icons and the bundle are resolved relative to the JDateTime class and are loaded once
     * when the class loads.
     */
    public static final Icon fromIcon = new ImageIcon(JDateTime.class.
        getResource("from_time.png"));
    public static final Icon toIcon = new ImageIcon(JDateTime.class.
        getResource("to_time.png"));

    private PropertyChangeListener focusListener;

    private static final ResourceBundle resource_ = ResourceBundle.getBundle(JDateTime.class.getName());
    private JCheckBox infinityCheckBox;

    /**
     * true shows the box, checks it and disables editing. false removes the box from the panel,
     * unchecks it and enables editing.
     */
    public void setInfinity(boolean infinity) {
        if (infinity)
        {
            // The checkbox sits on the east side, beside the spinner in the centre and the button
            // on the west.
            add(infinityCheckBox, BorderLayout.EAST);
            infinityCheckBox.setSelected(true);
            setEnabled(false);
        }
        else
        {
            remove(infinityCheckBox);
            infinityCheckBox.setSelected(false);
            setEnabled(true);
        }
    }

}
