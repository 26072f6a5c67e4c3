package biz.evtaro.swing.datetime;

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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Spinner for a date, with the time of day when showTime is set. A calendar popup button sits on
 * the west and an optional "infinity" check box on the east. JWeekTime is its weekday twin.
 */
public class JDateTime
    extends JPanel {
    /**
     * Text shown instead of the date when the value is epoch 0. Null shows the formatted date.
     */
    private String nullDateValue_ = null;

    public void setNullDateValue(String val) {
        nullDateValue_ = val;
        // Setting the spinner's value again makes the editor redraw with the new placeholder.
        setDate((Date) jTime.getValue());
    }

    /**
     * While the infinity box is checked, a fixed sentinel date is returned instead of the spinner
     * value.
     */
    public Date getDate() {
        if (infinityCheckBox.isSelected()) {
            return new Date(2000000000000L);
        }
        return (Date) jTime.getValue();
    }

    /**
     * d must not be null. Milliseconds are cleared to match the second-resolution format; without
     * showTime the time of day is zeroed as well.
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
        jTime.setValue(c.getTime());
    }

    /**
     * Keeps the text field's min/max in step with the spinner model's start and end.
     */
    private static class DateEditorFormatter
        extends DateFormatter {
        private final SpinnerDateModel model;
        DateEditorFormatter(SpinnerDateModel model, DateFormat format) {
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
     * Installs a new editor for pattern fmt. Listeners on the previous editor's text field are not
     * carried over.
     */
    public void setDateFormat(String fmt) {
        final DateFormat f = new SimpleDateFormat(fmt) {
            public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
                // Epoch 0 is the "no date" value, shown as nullDateValue_ when one is set.
                if (null != date && 0 == date.getTime() && null != JDateTime.this.nullDateValue_)
                    return toAppendTo.append(JDateTime.this.nullDateValue_);
                return super.format(date, toAppendTo, pos);
            }
            public Object parseObject(String source)
                throws ParseException {
                // Empty text parses to epoch 0, the placeholder value.
                if ("".equals(source))
                    return new Date(0);
                return super.parse(source);
            }
        };
        JSpinner.DateEditor jEditor = new JSpinner.DateEditor(jTime, fmt);
        SpinnerDateModel smd = (SpinnerDateModel) jTime.getModel();
        JFormattedTextField ftf = jEditor.getTextField();
        ftf.setFormatterFactory(new DefaultFormatterFactory(new DateEditorFormatter(smd, f)));
        ( (DefaultFormatter) ftf.getFormatter()).setAllowsInvalid(true);
        ( (DefaultFormatter) ftf.getFormatter()).setOverwriteMode(false);
        f.setLenient(false);
        jTime.setEditor(jEditor);

        // Enter commits the typed text and then fires an action event; unparsable text fires
        // nothing.
        ftf.addKeyListener(new KeyAdapter() {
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

    private JSpinner jTime;
    private JButton btnPopup;

    protected EventListenerList listenerList = new EventListenerList();
    private boolean firingActionEvent = false;

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Notifies action listeners newest first with one shared "changed" event; nested calls made
     * from a listener are dropped.
     */
    protected void fireActionEvent() {
        if (!firingActionEvent) {
            firingActionEvent = true;
            ActionEvent e = null;
            Object[] listeners = listenerList.getListenerList();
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
                                            EventQueue.getMostRecentEventTime(), modifiers);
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

    protected void fireChangeEvent() {
        if (!firingChangeEvent) {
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
     * Enables or disables the popup button and the spinner.
     */
    public void setEnabled(boolean b) {
        btnPopup.setEnabled(b);
        jTime.setEnabled(b);
    }

    public JDateTime() {
        this(true);
    }

    private boolean showTime;
    JDatePopup popup;

    public JDateTime(boolean showTime) {
        this.showTime = showTime;
        setLayout(new BorderLayout());

        jTime = new JSpinner(new SpinnerDateModel());
        setDateFormat(showTime ? "dd.MM.yyyy HH:mm:ss" : "dd.MM.yyyy");
        add(jTime);

        btnPopup = new JButton("...");
        btnPopup.setMargin(new Insets(0, 0, 0, 0));
        // A click leaves focus in the text field, so focus gained is fired by hand after the popup
        // opens.
        btnPopup.setFocusable(false);
        add(btnPopup, BorderLayout.WEST);
        btnPopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });

        jTime.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fireChangeEvent();
            }
        });
        setDate(new Date());

        ( (JSpinner.DefaultEditor) jTime.getEditor()).getTextField().addFocusListener(new
            FocusAdapter() {
            // Focus on the text field counts as focus for the whole component.
            public void focusGained(FocusEvent e) {
                JDateTime.this.fireFocusGained();
            }
        });

        // Registered with the focus manager only while focused: focus lost is reported when the
        // permanent focus owner leaves both the spinner and the popup.
        focusListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (!"permanentFocusOwner".equals(evt.getPropertyName())) {
                    return;
                }
                if (null != popup && popup.isVisible())
                    return;
                Component comp = (Component) evt.getNewValue();
                while (null != comp && popup != comp && jTime != comp) {
                    comp = comp.getParent();
                }
                if (null != comp)
                    return;
                JDateTime.this.fireFocusLost();
            }
        };

        // Added to the panel only by setInfinity(true).
        infinityCheckBox = new JCheckBox(resource_.getString("Infinity date"));
        infinityCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unchecking re-enables editing and opens the popup straight away.
                if (infinityCheckBox.isSelected()) {
                    setEnabled(false);
                }
                else {
                    setEnabled(true);
                    showPopup();
                }
            }
        });
    }

    /**
     * The popup is built on first use and reused; OK (id 1) takes its date and fires an action
     * event, Cancel (id 0) leaves the value.
     */
    private void showPopup() {
        if (null == popup) {
            popup = new JDatePopup(showTime);
            popup.setActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (e.getID() != 0) {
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
     * Focus goes to the editor's text field, which takes the keyboard input.
     */
    public void requestFocus() {
        ( (JSpinner.DefaultEditor) jTime.getEditor()).getTextField().requestFocus();
    }

    boolean focused = false;

    void fireFocusLost() {
        if (!focused) {
            return;
        }
        focused = false;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(focusListener);
        for (FocusListener fl : focusListeners) {
            fl.focusLost(new FocusEvent(this, FocusEvent.FOCUS_LOST));
        }
    }

    void fireFocusGained() {
        if (focused) {
            return;
        }
        focused = true;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(focusListener);
        for (FocusListener fl : focusListeners) {
            fl.focusGained(new FocusEvent(this, FocusEvent.FOCUS_GAINED));
        }
    }

    /**
     * A list of its own, separate from Component's: gained and lost are for the whole control.
     */
    private ArrayList<FocusListener> focusListeners = new ArrayList<FocusListener>();

    public void addFocusListener(FocusListener listener) {
        focusListeners.add(listener);
    }

    public void removeFocusListener(FocusListener listener) {
        focusListeners.remove(listener);
    }

    public FocusListener[] getFocusListeners() {
        return focusListeners.toArray(new FocusListener[focusListeners.size()]);
    }

    public static final Icon fromIcon = new ImageIcon(JDateTime.class.getResource("from_time.png"));
    public static final Icon toIcon = new ImageIcon(JDateTime.class.getResource("to_time.png"));

    private PropertyChangeListener focusListener;

    private static final ResourceBundle resource_ = ResourceBundle.getBundle(JDateTime.class.getName());
    private JCheckBox infinityCheckBox;

    /**
     * true shows the box, checks it and disables editing; false removes the box and editing is
     * possible again.
     */
    public void setInfinity(boolean infinity) {
        infinityCheckBox.setSelected(infinity);
        setEnabled(!infinity);
        if (infinity) {
            add(infinityCheckBox, BorderLayout.EAST);
        }
        else {
            remove(infinityCheckBox);
        }
    }
}
