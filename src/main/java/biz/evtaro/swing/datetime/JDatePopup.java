/*
 * Shows a popup menu for picking a date, and optionally a time, around one shared mutable Calendar
 * that acts as the model. The year spinner, month combo box, day spinner, optional time spinner
 * and the 7x7 day table each write their change into that Calendar and then call
 * updateCalendarData. That method pushes the Calendar back into every widget and rebuilds the
 * grid. showPopup loads a date and shows the menu, and OK or Cancel hides it and notifies the
 * single ActionListener with event ID 1 or 0. A listener on the global MenuSelectionManager keeps
 * the popup open while the month combo's own dropdown is showing.
 */
package biz.evtaro.swing.datetime;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

/**
 * This menu with Java popup menu appearance allows select date.
 */
public class JDatePopup extends JPopupMenu {
	/**
	 * Looked up under JDateTime's class name; it supplies the localized Cancel, Today, 00, 24 and
	 * Current texts.
	 */
	ResourceBundle resource = ResourceBundle.getBundle(JDateTime.class
			.getName());

	/**
	 * Runs on every global menu selection change. It keeps this popup open when the selection
	 * moves to the month combo's dropdown, and cancels otherwise.
	 */
	ChangeListener selectionListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			MenuElement[] path = MenuSelectionManager.defaultManager()
					.getSelectedPath();
			if (path.length == 1 && path[0] == JDatePopup.this) {
				return;
			}
			// Because && binds tighter than ||, this is true either for a lone ComboPopup whose
			// first entry is the first month name, or for a remembered combo element whose
			// dropdown has already closed.
			if (path.length == 1 && path[0] instanceof ComboPopup
					&& ((ComboPopup) path[0]).getList().getModel().getSize() > 0
					&& ((ComboPopup) path[0]).getList().getModel()
							.getElementAt(0).equals(firstMonthName)
					|| (null != cbElement && !cbMonth.isPopupVisible())) {
				// The dropdown's element is remembered in cbElement so later handlers can deselect
				// it, and the path is reset to this popup alone so it is not closed.
				if (path.length > 0)
					cbElement = path[0];
				MenuElement newPath[] = new MenuElement[1];
				newPath[0] = JDatePopup.this;
				MenuSelectionManager.defaultManager().setSelectedPath(newPath);
			} else {
				// Any other selection means the user left the popup, so the listener unregisters
				// itself and the popup closes as a cancel.
				MenuSelectionManager.defaultManager().removeChangeListener(
						selectionListener);
				listenerAdded = false;
				setInvoker(null);
				performCancel();
			}
		}
	};
	/**
	 * Guards against registering selectionListener more than once with the shared
	 * MenuSelectionManager.
	 */
	boolean listenerAdded = false;

	/**
	 * Creates a new instance of JDatePopup
	 * 
	 * @param showTime
	 */
	public JDatePopup(boolean showTime) {
		this.showTime = showTime;
		initMenu();
	}

	/**
	 * Creates a new instance of JDatePopup
	 * 
	 * @param showTime
	 * @param showDate
	 */
	public JDatePopup(boolean showTime, boolean showDate) {
		// showDate only decides whether the year spinner is added to the layout; month, day and
		// table are always built.
		this.showTime = showTime;
		this.showYear = showDate;
		initMenu();
	}

	private JComboBox cbMonth;
	/**
	 * Shared model for every widget; the Today button replaces this object outright, so other code
	 * must not keep a reference to it.
	 */
	Calendar calendar = (Calendar) Calendar.getInstance().clone();
	private JSpinner spYear;
	private JSpinner spDay;
	private String firstMonthName;
	private JSpinner spTime;
	private JTable table;
	private boolean showTime;
	private ActionListener listener;
	private boolean showYear = true;

	/**
	 * Sets date
	 * 
	 * @param date
	 *            date
	 */
	public void setDate(java.util.Date date) {
		// Only the Calendar changes here; the widgets show the new date after updateCalendarData,
		// which showPopup calls next.
		calendar.setTime(date);
	}

	/**
	 * 
	 * Gets date
	 * 
	 * @return date
	 */
	public java.util.Date getDate() {
		// Trims the shared Calendar itself, not a copy. With showTime false, 14:37:22.500 becomes
		// 00:00:00.000; with showTime true only seconds and milliseconds are cleared.
		if (!showTime) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
		}
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * 
	 * This method allows get event notify about date accept or cancel action
	 * 
	 * @param actionListener
	 */
	public void setActionListener(ActionListener actionListener) {
		listener = actionListener;
	}

	/**
	 * This method allows show popup
	 * 
	 * @param btn
	 *            component to show popup menu
	 * @param date
	 *            date
	 */
	public void showPopup(Component btn, java.util.Date date) {
		setDate(date);
		updateCalendarData();
		// Offsets x by 0 and y by the component's height, so the popup opens just below the left
		// edge of btn.
		show(btn, 0, btn.getHeight());
		spYear.requestFocus();
	}

	/**
	 * 
	 * It is necessary to ComboBox callback
	 * 
	 * @param isIncluded
	 *            is included
	 */
	public void menuSelectionChanged(boolean isIncluded) {
		if (isIncluded) {
			if (!listenerAdded) {
				MenuSelectionManager.defaultManager().addChangeListener(
						selectionListener);
			}
			listenerAdded = true;
		}
	}

	/**
	 * An initialization menu
	 */
	private void initMenu() {
		// createLeftPanel must run before createCalendarPanel, because createCalendarPanel calls
		// updateCalendarData, which uses the spinners and the combo box created there.
		setBorder(BorderFactory.createLineBorder(Color.black));
		setLayout(new java.awt.BorderLayout());
		setBackground(UIManager.getColor("ComboBox.background"));
		add(BorderLayout.WEST, createLeftPanel());
		add(BorderLayout.CENTER, createCalendarPanel());
		add(BorderLayout.SOUTH, createBtnPanel());
		pack();
		// A press anywhere on the popup body releases the remembered month dropdown.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (null != cbElement) {
					cbElement.menuSelectionChanged(false);
					cbElement = null;
				}
			}
		});
	}

	JPanel createBtnPanel() {
		JPanel pnlBtn = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));
		JButton btnOK = new JButton("    OK    ");
		btnOK.setMargin(new Insets(1, 1, 1, 1));
		pnlBtn.add(btnOK);
		JButton btnCancel = new JButton(resource.getString("Cancel"));
		btnCancel.setMargin(new Insets(1, 1, 1, 1));
		pnlBtn.add(btnCancel);
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				performOK();
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				performCancel();
			}
		});
		return pnlBtn;
	}

	JPanel createLeftPanel() {
		// getMonths returns thirteen entries, the last for a thirteenth month the Gregorian
		// calendar does not use, so index 12 is removed after the first name is saved.
		cbMonth = new JComboBox(new DateFormatSymbols().getMonths());
		// Saved so selectionListener can recognize this combo's dropdown by its first entry.
		firstMonthName = (String) cbMonth.getItemAt(0);
		cbMonth.removeItemAt(12);
		cbMonth.setMaximumRowCount(12);
		cbMonth.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			// A cancelled dropdown re-syncs the widgets, so the combo shows the Calendar's month
			// again.
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				if (null != cbElement) {
					cbElement.menuSelectionChanged(false);
					cbElement = null;
				}
				updateCalendarData();
			}
		});
		cbMonth.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Only choices made with the first mouse button alone are applied here; keyboard
				// choices are applied by the Enter key listener below.
				if (e.getModifiers() != InputEvent.BUTTON1_MASK) {
					return;
				}
				if (null != cbElement) {
					cbElement.menuSelectionChanged(false);
					cbElement = null;
				}
				calendar.set(Calendar.MONTH, cbMonth.getSelectedIndex());
				updateCalendarData();
			}

		});
		cbMonth.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (KeyEvent.VK_ENTER != e.getKeyCode()) {
					return;
				}
				if (null != cbElement) {
					cbElement.menuSelectionChanged(false);
					cbElement = null;
				}
				calendar.set(Calendar.MONTH, cbMonth.getSelectedIndex());
				updateCalendarData();
			}
		});
		cbMonth.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			// Leaving the combo without committing restores its display from the Calendar.
			public void focusLost(FocusEvent e) {
				if (null != cbElement) {
					cbElement.menuSelectionChanged(false);
					cbElement = null;
				}
				updateCalendarData();
			}
		});
		JPanel header = new JPanel();
		header.setLayout(new GridBagLayout());

		Insets insets = new Insets(2, 2, 2, 2);
		spYear = new JSpinner(new SpinnerDateModel());
		// The strict "yyyy" editor rejects invalid keystrokes, and overwrite mode makes each typed
		// digit replace one in place.
		JSpinner.DateEditor yearEditor = new JSpinner.DateEditor(spYear, "yyyy");
		((DefaultFormatter) yearEditor.getTextField().getFormatter())
				.setAllowsInvalid(false);
		((DefaultFormatter) yearEditor.getTextField().getFormatter())
				.setOverwriteMode(true);
		((DateFormat) ((DateFormatter) yearEditor
				.getTextField().getFormatter()).getFormat()).setLenient(false);
		spYear.setEditor(yearEditor);
		// Only the year is taken from the spinner's date. The Calendar is lenient, so 29 February
		// 2024 moved to 2023 becomes 1 March.
		spYear.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Calendar c = (Calendar) Calendar.getInstance().clone();
				c.setTime((java.util.Date) spYear.getValue());
				calendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
				updateCalendarData();
			}
		});
		// Starts at 1 to 31; updateCalendarData widens the range to 0 through one past the month's
		// last day, so spinning past either end rolls into the next or previous month.
		spDay = new JSpinner(new SpinnerNumberModel(1, 1, 31, 1));
		spDay.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				calendar.set(Calendar.DAY_OF_MONTH,
						((Integer) spDay.getValue()).intValue());
				updateCalendarData();
			}
		});

		JButton btnToday = new JButton(loadIcon("today.png"));
		btnToday.setMargin(new Insets(0, 0, 0, 0));
		btnToday.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The current instant replaces the whole Calendar, time of day included.
				calendar = (Calendar) Calendar.getInstance().clone();
				updateCalendarData();
			}
		});
		btnToday.setToolTipText(resource.getString("Today"));

		// spTime stays null without time support, which updateCalendarData checks.
		if (showTime) {
			spTime = new JSpinner(new SpinnerDateModel());
			JSpinner.DateEditor timeEditor = new JSpinner.DateEditor(spTime,
					"HH:mm");
			((DefaultFormatter) timeEditor.getTextField().getFormatter())
					.setAllowsInvalid(false);
			((DefaultFormatter) timeEditor.getTextField().getFormatter())
					.setOverwriteMode(true);
			((DateFormat) ((DateFormatter) timeEditor
					.getTextField().getFormatter()).getFormat())
					.setLenient(false);
			spTime.setEditor(timeEditor);
			spTime.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// A clone of the shared Calendar, rather than a fresh instance, keeps its time
					// zone; only the hour and minute are copied back.
					Calendar c = (Calendar) calendar.clone();
					c.setTime((java.util.Date) spTime.getValue());
					calendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
					calendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
					updateCalendarData();
				}
			});
			JButton btn00 = new JButton(loadIcon("00.png"));
			btn00.setMargin(new Insets(0, 0, 0, 0));
			btn00.setToolTipText(resource.getString("00"));
			btn00.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Setting spTime fires its change listener, which copies 00:00 into the
					// Calendar.
					Calendar c = (Calendar) calendar.clone();
					c.setTime((java.util.Date) spTime.getValue());
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					spTime.setValue(c.getTime());

				}
			});

			JButton btn24 = new JButton(loadIcon("24.png"));
			btn24.setMargin(new Insets(0, 0, 0, 0));
			btn24.setToolTipText(resource.getString("24"));
			btn24.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Through the same listener path the Calendar ends at 23:59 of the selected
					// day.
					Calendar c = (Calendar) calendar.clone();
					c.setTime((java.util.Date) spTime.getValue());
					c.set(Calendar.HOUR_OF_DAY, 23);
					c.set(Calendar.MINUTE, 59);
					spTime.setValue(c.getTime());
				}
			});
			JButton btnCurrent = new JButton(loadIcon("sharp_time.png"));
			btnCurrent.setMargin(new Insets(0, 0, 0, 0));
			btnCurrent.setToolTipText(resource.getString("Current"));
			btnCurrent.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only the hour and minute of now reach the Calendar, through spTime's
					// listener.
					spTime.setValue(Calendar.getInstance().getTime());
				}
			});

			// Grid rows: 0 year, 1 month, 2 day spinner with Today, 3 separator, 4 time spinner, 5
			// the 00, Current and 24 buttons, 6 glue.
			header.add(new JSeparator(JSeparator.HORIZONTAL),
					new GridBagConstraints(0, 3, 3, 1, 0, 0,
							GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, insets, 0, 0));
			header.add(spTime, new GridBagConstraints(0, 4, 3, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
			header.add(btn00, new GridBagConstraints(0, 5, 1, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, insets,
					0, 0));
			header.add(btnCurrent, new GridBagConstraints(1, 5, 1, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, insets,
					0, 0));
			header.add(btn24, new GridBagConstraints(2, 5, 1, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, insets,
					0, 0));
		}
		if (showYear) {
			header.add(spYear, new GridBagConstraints(0, 0, 3, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
		}
		header.add(cbMonth, new GridBagConstraints(0, 1, 3, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				insets, 0, 0));

		header.add(spDay, new GridBagConstraints(0, 2, 2, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				insets, 0, 0));
		header.add(btnToday, new GridBagConstraints(2, 2, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0,
				0));
		// The glue carries all vertical weight and absorbs extra height, so the controls stay
		// packed at the top.
		header.add(Box.createGlue(), new GridBagConstraints(0, 6, 3, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0,
				0));
		header.setBorder(new EmptyBorder(3, 4, 6, 2));
		return header;
	}

	/**
	 * Row 0 holds weekday names; rows 1 to 6 hold Integer day numbers or empty strings.
	 */
	Object calendarData[][] = new Object[7][7];
	JTable calendarTable;
	/**
	 * Zero-based position of the selected day among the 42 day cells: table row 1 + dayIndex / 7,
	 * column dayIndex % 7.
	 */
	int dayIndex;

	/**
	 * Set when the Calendar's year and month match the present, so the renderer bolds today's
	 * number.
	 */
	boolean isCurrentMonth = false;
	/**
	 * The month combo's dropdown element captured by selectionListener; each handler that closes
	 * it calls menuSelectionChanged(false) and clears it.
	 */
	MenuElement cbElement;

	/**
	 * Updates calendar data
	 */
	void updateCalendarData() {
		isCurrentMonth = calendar.get(Calendar.YEAR) == Calendar.getInstance()
				.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) == Calendar.getInstance().get(
						Calendar.MONTH);
		// The spinners fire change listeners only when their value actually changes, so these
		// calls can re-enter this method; the nested call ends once each widget already holds the
		// Calendar's value.
		spYear.setValue(calendar.getTime());
		spDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		((SpinnerNumberModel) spDay.getModel()).setMaximum(calendar
				.getActualMaximum(Calendar.DAY_OF_MONTH) + 1);
		((SpinnerNumberModel) spDay.getModel()).setMinimum(0);
		// Skipping an unchanged index avoids firing the combo's action listeners needlessly.
		if (cbMonth.getSelectedIndex() != calendar.get(Calendar.MONTH))
			cbMonth.setSelectedIndex(calendar.get(Calendar.MONTH));
		if (null != spTime) {
			spTime.getModel().setValue(calendar.getTime());
		}
		Calendar setupCalendar = (Calendar) calendar.clone();
		setupCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// column of the first day of the month, weeks start on Monday
		int first = (setupCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Clears all 42 day cells and leaves the weekday row intact.
		for (int i = 0; i < 42; i++) {
			calendarData[1 + i / 7][i % 7] = "";
		}
		// For a month starting on Wednesday, DAY_OF_WEEK 4 gives first = 2. Day 1 lands at
		// position 9 (row 1, column 2), and day 31 at 39 (row 5, column 4).
		for (int i = 0; i < setupCalendar
				.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			int pos = first + i + 7;
			calendarData[pos / 7][pos % 7] = i + 1;
		}
		// Continuing that example, day 15 gives dayIndex 16, which selects row 3, column 2.
		dayIndex = first + calendar.get(Calendar.DAY_OF_MONTH) - 1;

		// calendarTable is still null during the first call from createCalendarPanel, so selection
		// and repaint are skipped then.
		if (null != calendarTable) {
			table.getSelectionModel().setLeadSelectionIndex(1 + dayIndex / 7);
			table.getColumnModel().getSelectionModel()
					.setLeadSelectionIndex(dayIndex % 7);
			calendarTable.repaint();
		}
	}

	/**
	 * Yet another drawing method, here we draw the calendar
	 * 
	 * @return JComponent calendar panel
	 */
	JComponent createCalendarPanel() {
		// Short weekday names are indexed 1 (Sunday) to 7 (Saturday), so i % 7 + 1 yields Monday
		// through Saturday, then Sunday, matching the Monday-first grid.
		String[] dayNames = new DateFormatSymbols().getShortWeekdays();
		for (int i = 1; i < 8; i++) {
			calendarData[0][i - 1] = dayNames[i % 7 + 1];
		}
		updateCalendarData();
		// A fixed 7x7 model reads calendarData directly and ignores listeners, so changes appear
		// only through the repaint in updateCalendarData.
		table = new JTable(new TableModel() {

			@Override
			public int getRowCount() {
				return 7;
			}

			@Override
			public int getColumnCount() {
				return 7;
			}

			@Override
			public String getColumnName(int columnIndex) {
				return null;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return Object.class;
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				return calendarData[rowIndex][columnIndex];
			}

			@Override
			public void setValueAt(Object value, int rowIndex, int columnIndex) {
			}

			@Override
			public void addTableModelListener(TableModelListener l) {
			}

			@Override
			public void removeTableModelListener(TableModelListener l) {
			}
		});
		table.setGridColor(Color.GRAY);
		table.setBorder(new EtchedBorder());
		// Besides painting, this renderer selects a day: painting a focused cell that is not the
		// selected one moves the Calendar there.
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				setFont(table.getFont());
				setValue(value);

				if (row == 0) {
					setBackground(UIManager.getColor("ComboBox.background"));
				} else {
					if (row % 2 == 1) {
						setBackground(Color.WHITE);
					} else {
						setBackground(UIManager
								.getColor("ComboBox.background"));
					}
				}
				setForeground(Color.BLACK);
				// Header and blank cells hold Strings, which never equal today's Integer day, so
				// only a day number can be bolded.
				if (row > 0 && value != null && isCurrentMonth
						&& value.equals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))) {
					setFont(getFont().deriveFont(Font.BOLD));
				} else {
					setFont(getFont().deriveFont(Font.PLAIN));
				}


				// row * 7 + column - 7 converts a cell into the same index space as dayIndex.
				if (dayIndex == row * 7 + column - 7) {
					setBackground(UIManager
							.getColor("ComboBox.selectionBackground"));
					setForeground(UIManager
							.getColor("ComboBox.selectionForeground"));
				} else if (hasFocus && value instanceof Integer) {
					dayIndex = row * 7 + column - 7;
					calendar.set(Calendar.DAY_OF_MONTH,
							((Integer) value).intValue());
					updateCalendarData();
				} else if (hasFocus) {
					if (row > 3) {
						calendar.set(Calendar.DAY_OF_MONTH,
								calendar
										.getActualMaximum(Calendar.DAY_OF_MONTH) + 1);
					} else {
						calendar.set(Calendar.DAY_OF_MONTH, 0);
					}
					updateCalendarData();
				}
				setHorizontalAlignment(CENTER);
				setVerticalAlignment(CENTER);
				return this;
			}
		});
		table.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// At the grid edge (first or last column, first or last day row) the arrow key moves
				// the date itself, letting the selection wrap to the next or previous week and month.
				if (e.getKeyCode() == KeyEvent.VK_RIGHT
						&& (6 == table.getColumnModel().getSelectionModel()
								.getLeadSelectionIndex())) {
					calendar.set(Calendar.DAY_OF_MONTH,
							calendar.get(Calendar.DAY_OF_MONTH) + 1);
					updateCalendarData();
				} else if (e.getKeyCode() == KeyEvent.VK_LEFT
						&& (0 == table.getColumnModel().getSelectionModel()
								.getLeadSelectionIndex())) {
					calendar.set(Calendar.DAY_OF_MONTH,
							calendar.get(Calendar.DAY_OF_MONTH) - 1);
					updateCalendarData();
				} else if (e.getKeyCode() == KeyEvent.VK_UP
						&& (1 == table.getSelectionModel()
								.getLeadSelectionIndex())) {
					// Day 0 is read by the lenient Calendar as the last day of the previous month.
					calendar.set(Calendar.DAY_OF_MONTH, 0);
					updateCalendarData();
				} else if (e.getKeyCode() == KeyEvent.VK_DOWN
						&& (6 == table.getSelectionModel()
								.getLeadSelectionIndex())) {
					// One past the last day becomes the first day of the next month.
					calendar.set(Calendar.DAY_OF_MONTH,
							calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1);
					updateCalendarData();
				} else {
					return;
				}
				// Consuming the key keeps the table's own key bindings, processed after this
				// listener, from moving the selection a second time.
				e.consume();
			}
		});
		// A left double-click accepts the date, like OK.
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2
						&& e.getButton() == MouseEvent.BUTTON1) {
					performOK();
				}
			}
		});

		// The table is added without a scroll pane, so no column header shows, and row 0 serves as
		// the weekday header.
		for (int i = 0; i < 7; i++) {
			table.getColumnModel().getColumn(i)
					.setPreferredWidth(25);
		}
		table.setRowHeight(18);
		JPanel p = new JPanel();
		p.setBorder(new EmptyBorder(0, 0, 0, 0));
		p.add(table);
		// Assigned only after the table is fully set up, enabling the table branch of
		// updateCalendarData.
		calendarTable = table;
		return p;
	}

	/**
	 * Builds a label grid from a bold, Monday-first weekday row and 35 labels numbered 0 to 34,
	 * not tied to the Calendar. Inside this method the local panel named calendar hides the field.
	 */
	JComponent createLabelCalendarPanel() {
		JPanel calendar = new JPanel();
		calendar.setBorder(new EmptyBorder(6, 0, 6, 6));
		calendar.setLayout(new GridLayout(6, 7, 4, 4));
		for (int i = 1; i < 8; i++) {
			String[] dayNames = new DateFormatSymbols().getShortWeekdays();
			JLabel lbl = new JLabel(dayNames[i % 7 + 1], JLabel.CENTER);
			lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
			lbl.setBackground(Color.BLUE);
			calendar.add(lbl);
		}
		for (int i = 0; i < 35; i++) {
			JLabel lbl = new JLabel("" + i, JLabel.CENTER);
			calendar.add(lbl);
		}
		return calendar;
	}

	/**
	 * Handler for the OK button.
	 */
	void performOK() {
		// Hides the popup first, then sends an event with ID 1 to mark acceptance.
		setVisible(false);
		if (null != listener) {
			listener.actionPerformed(new ActionEvent(this, 1, ""));
		}
	}

	/**
	 * Handler for the Cancel button.
	 */

	void performCancel() {
		// ID 0 lets the listener tell a cancel from OK; selectionListener also ends here when
		// focus leaves the popup.
		setVisible(false);
		if (null != listener) {
			listener.actionPerformed(new ActionEvent(this, 0, ""));
		}
	}

	/**
	 * Load icon method
	 * 
	 * @param name
	 *            resource name of the icon
	 * @return the icon, or an empty icon if the resource is missing
	 */
	Icon loadIcon(String name) {
		// The name resolves relative to this class's package. A missing icon is logged to the
		// log4j root logger and replaced by the shared transparent placeholder.
		URL url = getClass().getResource(name);
		if (null != url) {
			return new ImageIcon(url);
		} else {
			Logger.getRootLogger().error(
					"" + getClass() + ": cannot find resource " + name);
			return iconEmpty;
		}
	}

	/**
	 * A new ABGR image has all pixels transparent, giving a blank 16x16 icon that keeps button
	 * sizes consistent.
	 */
	private static Icon iconEmpty = new ImageIcon(new BufferedImage(16, 16,
			BufferedImage.TYPE_4BYTE_ABGR));
}
