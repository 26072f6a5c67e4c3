/*
 * Shows a popup for picking a day and, when built with time enabled, a time of day, and reports
 * the choice as OK or Cancel to one ActionListener. Everything edits the shared calendar field.
 * The day spinner, time spinner, buttons, table renderer and arrow keys all write into it and then
 * call updateCalendarData, which pushes its value back into the spinners and the table selection.
 * showPopup loads a date, refreshes and shows the popup. performOK or performCancel hide it and
 * fire an event with id 1 or 0, after which the caller reads getDate. A MenuSelectionManager
 * listener, registered once the popup joins the menu selection, cancels it when the selection
 * moves away.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class JWeekPopup extends JPopupMenu {
	/**
	 * The bundle is looked up under the JDateTime class name and supplies the Cancel label and the
	 * tooltips; getBundle throws MissingResourceException if it cannot be found.
	 */
	ResourceBundle resource = ResourceBundle.getBundle(JDateTime.class.getName());

	/**
	 * Runs on every change of the shared selection path. A path holding only this popup means it
	 * is still open, so nothing happens. Any other path unregisters the listener, clears
	 * listenerAdded so the next menuSelectionChanged can register again, drops the invoker and
	 * cancels.
	 */
	ChangeListener selectionListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			if (path.length == 1 && path[0] == JWeekPopup.this) {
				return;
			}
			MenuSelectionManager.defaultManager().removeChangeListener(selectionListener);
			listenerAdded = false;
			setInvoker(null);
			performCancel();
		}
	};

	boolean listenerAdded = false;

	/**
	 * The value being edited, shared by every listener and the renderer. btnToday replaces this
	 * object outright, so code must not keep an older reference to it.
	 */
	Calendar calendar = (Calendar) Calendar.getInstance().clone();
	private JSpinner spDay;

	private JSpinner spTime;

	private JTable table;

	private boolean showTime;

	/**
	 * Single receiver of OK and Cancel events; while null, both only hide the popup.
	 */
	private ActionListener listener;

	/**
	 * showTime must be set before initMenu, because createLeftPanel reads it to decide whether the
	 * time spinner and its buttons exist.
	 */
	public JWeekPopup(boolean showTimeValue) {
		this.showTime = showTimeValue;
	    initMenu();
    }
	
	/**
	 * Only copies the date into calendar without refreshing any widget; showPopup calls
	 * updateCalendarData right after.
	 */
	public void setDate(Date date) {
		calendar.setTime(date);
    }

	
	public Date getDate() {
		// Without a time editor, the result is cut to midnight of the chosen day; milliseconds are
		// cleared in both modes. This changes calendar itself, not a copy.
		if(!showTime) {
    		calendar.set(Calendar.HOUR_OF_DAY, 0);
    		calendar.set(Calendar.MINUTE, 0);
    		calendar.set(Calendar.SECOND, 0);
		}
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.MONTH, 1);
		calendar.set(Calendar.YEAR, 1);
	    return calendar.getTime();
    }

	public void setActionListener(ActionListener actionListener) {
		listener = actionListener;
    }

	/**
	 * Order matters: the date is loaded, then the widgets are refreshed, then the popup opens
	 * left-aligned just below btn at y = its height.
	 */
	public void showPopup(Component btn, Date date) {
		setDate(date);
		updateCalendarData();
		show(btn, 0, btn.getHeight());
    }

	/**
	 * listenerAdded keeps a repeated inclusion from adding the change listener twice.
	 */
	@Override
	public void menuSelectionChanged(boolean isIncluded) {
		if (isIncluded) {
			if (!listenerAdded) {
				MenuSelectionManager.defaultManager().addChangeListener(selectionListener);
			}
			listenerAdded = true;
		}
	}


	
	private void initMenu() {
		setBorder(BorderFactory.createLineBorder(Color.black));
		setLayout(new BorderLayout());
		setBackground(UIManager.getColor("ComboBox.background"));
		// createLeftPanel must run before createCalendarPanel, because the latter calls
		// updateCalendarData, which uses spDay; the order of these add calls guarantees it.
		add("West", createLeftPanel());
		add("Center", createCalendarPanel());
		add("South", createBtnPanel());
		pack();

		// A press on the popup itself tells any element held in cbElement that it left the
		// selection, then forgets it.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (cbElement != null) {
					cbElement.menuSelectionChanged(false);
					cbElement = null;
				}
			}// mousePressed
		});
	}
	
	JPanel createBtnPanel() {
		JPanel pnlBtn = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));

		// The label is padded with spaces to widen the button, since its margins are only one
		// pixel.
		JButton btnOK = new JButton("    OK    ");
		btnOK.setMargin(new Insets(1, 1, 1, 1));
		pnlBtn.add(btnOK);

		JButton btnCancel = new JButton(resource.getString("Cancel"));
		btnCancel.setMargin(new Insets(1, 1, 1, 1));
		pnlBtn.add(btnCancel);
		
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performOK();
			}
		});
		
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performCancel();
			}
		});

		return pnlBtn;
    }
	
	JPanel createLeftPanel() {
		JPanel header = new JPanel();
		header.setLayout(new GridBagLayout());
		Insets insets = new Insets(2, 2, 2, 2);
		
		spDay = new JSpinner(new SpinnerNumberModel(1, 1, 31, 1));
		// Writes the spinner value into calendar and refreshes. updateCalendarData sets spDay
		// again, but the number model fires only when the value changes, so the cycle stops.
		spDay.addChangeListener(new ChangeListener() {
			
			public void stateChanged(ChangeEvent e) {
				calendar.set(Calendar.DAY_OF_MONTH, (int) spDay.getValue());
				updateCalendarData();
			}
		});
		JButton btnToday = new JButton(loadIcon("today.png"));
		btnToday.setMargin(new Insets(0,0,0,0));
		btnToday.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Replaces calendar with a new instance holding the current date and time, time of
				// day included.
				calendar = (Calendar) Calendar.getInstance().clone();
				updateCalendarData();
			}
		});
		btnToday.setToolTipText(resource.getString("Today"));

		if(showTime) {
			spTime = new JSpinner(new SpinnerDateModel());
			// The HH:mm:ss editor rejects invalid characters, types over existing digits and
			// parses strictly, so a field cannot hold something like 25:61.
			JSpinner.DateEditor jEditor = new JSpinner.DateEditor(spTime, "HH:mm:ss");
			((DefaultFormatter)jEditor.getTextField().getFormatter()).setAllowsInvalid(false);
			((DefaultFormatter)jEditor.getTextField().getFormatter()).setOverwriteMode(true);
			((DateFormat)((DateFormatter)jEditor.getTextField().getFormatter()).getFormat()).setLenient(false);
			spTime.setEditor(jEditor);
			spTime.addChangeListener(new ChangeListener() {
				
				public void stateChanged(ChangeEvent e) {
					// The spinner value carries its own date, so only hour, minute and second are
					// copied, leaving the day chosen in the table untouched; the clone is just
					// scratch space.
					Calendar c = (Calendar) calendar.clone();
					c.setTime((Date) spTime.getValue());
					calendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
					calendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
					calendar.set(Calendar.SECOND, c.get(Calendar.SECOND));
					updateCalendarData();
				}
			});
			// Sets the spinner to 00:00:00 and leaves calendar to the spinner's change listener.
			JButton btn00 = new JButton(loadIcon("00.png"));
			btn00.setMargin(new Insets(0, 0, 0, 0));
			btn00.setToolTipText(resource.getString("00"));
			btn00.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					Calendar c = (Calendar) calendar.clone();
					c.setTime((Date) spTime.getValue());
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					spTime.setValue(c.getTime());
				}
			});

			// Same route as btn00, setting the spinner to 23:59:59.
			JButton btn24 = new JButton(loadIcon("24.png"));
			btn24.setMargin(new Insets(0, 0, 0, 0));
			btn24.setToolTipText(resource.getString("24"));
			btn24.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					Calendar c = (Calendar) calendar.clone();
					c.setTime((Date) spTime.getValue());
					c.set(Calendar.HOUR_OF_DAY, 23);
					c.set(Calendar.MINUTE, 59);
					c.set(Calendar.SECOND, 59);
					spTime.setValue(c.getTime());
				}
			});
			
			JButton btnCurrent = new JButton(loadIcon("sharp_time.png"));
			btnCurrent.setMargin(new Insets(0, 0, 0, 0));
			btnCurrent.setToolTipText(resource.getString("Current"));
			btnCurrent.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// The listener takes only the time part of this value, so the chosen day is
					// kept.
					spTime.setValue(Calendar.getInstance().getTime());
				}
			});

			// Rows 3 to 5 hold the time controls, spDay sits in row 2, and the glue in row 6 takes
			// up spare height so the controls stay at the top.
			header.add(new JSeparator(JSeparator.HORIZONTAL), new GridBagConstraints(0, 3, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));

			header.add(spTime, new GridBagConstraints(0, 4, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));

			header.add(btn00, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
			header.add(btnCurrent, new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
			header.add(btn24, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
			
		}
		
		header.add(spDay, new GridBagConstraints(0, 2, 2, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		header.add(Box.createGlue(), new GridBagConstraints(0, 6, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
		header.setBorder(new EmptyBorder(3, 4, 6, 2));
		return header;
	}
	
	/**
	 * Backing store for the table model: row 0 holds weekday names, row 1 holds the cell values.
	 */
	Object[][] calendarData = new Object[2][7];
	JTable calendarTable;
	/**
	 * Zero-based position of the selected value among the row 1 cells; the renderer compares it
	 * with row*7+column-7, so row 1, column 3 gives 3.
	 */
	int dayIndex;
	/**
	 * When true, the renderer bolds the cell equal to today's day of month.
	 */
	boolean isCurrentMonth = false;
	MenuElement cbElement;
	
	/**
	 * Brings every widget in line with calendar; each editor calls this after changing calendar.
	 */
	void updateCalendarData() {
		isCurrentMonth = calendar.get(Calendar.YEAR)==Calendar.getInstance().get(Calendar.YEAR) && calendar.get(Calendar.MONTH)==Calendar.getInstance().get(Calendar.MONTH); 
		spDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		((SpinnerNumberModel)spDay.getModel()).setMaximum(7);
		((SpinnerNumberModel)spDay.getModel()).setMinimum(1);
		// spTime is null when the popup was built without time.
		if(spTime!=null) spTime.getModel().setValue(calendar.getTime());
		Calendar setupCalendar = (Calendar) calendar.clone();
		setupCalendar.set(Calendar.DAY_OF_MONTH, 1);
		int first = 0;
		for(int i=0;i<7;i++) {
			calendarData[1+i/7][i%7] = ""; 
		}
		for(int i=0;i<7;i++) {
			calendarData[1][i] = 1+i; 
		}
		// With first 0 and DAY_OF_MONTH 5, dayIndex is 4, selecting row 1+4/7 = 1 and column 4%7 =
		// 4.
		dayIndex = first + calendar.get(Calendar.DAY_OF_MONTH) - 1;
		// Still null during the first call from createCalendarPanel, before the table exists, so
		// selection is skipped then.
		if (null != calendarTable) {
			table.getSelectionModel().setLeadSelectionIndex(1 + dayIndex / 7);
			table.getColumnModel().getSelectionModel().setLeadSelectionIndex(dayIndex % 7);
			calendarTable.repaint();
		}
	}
	
	JComponent createCalendarPanel() {
		
		// getShortWeekdays is indexed from 1 for Sunday, so i%7+1 maps i = 1..7 to 2..7 then 1,
		// giving headers from Monday to Sunday; for i = 7, 7%7+1 = 1 is Sunday.
		String[] dayNames = (new DateFormatSymbols()).getShortWeekdays();
		for(int i=1; i<8; i++)
			calendarData[0][i-1] = dayNames[i%7+1];
		updateCalendarData();
		// A read-only, fixed 2 by 7 model with empty listener methods, so it never sends change
		// events; updateCalendarData repaints the table instead.
		table = new JTable(new TableModel() {
			
			public void removeTableModelListener(TableModelListener l) {
	        }
			
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	        }
			
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
	        }
			
			public int getRowCount() {
	            return 2;
            }
			
			public int getColumnCount() {
	            return 7;
            }
			
			public Object getValueAt(int rowIndex, int columnIndex) {
	              return calendarData[rowIndex][columnIndex];
            }
			
			public String getColumnName(int columnIndex) {
	            return null;
            }
			
			public Class<?> getColumnClass(int columnIndex) {
	            return Object.class;
            }
			
			public void addTableModelListener(TableModelListener l) {
	        }
		});
		table.setGridColor(Color.GRAY);
	    table.setBorder(new EtchedBorder());
	    // The renderer also edits data. A focused Integer cell that is not the selected one
	    // becomes the chosen day and triggers a refresh, so moving focus by click or key changes
	    // the date while the table paints.
	    table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer(){
	    	public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    		setFont(table.getFont());
	    		super.setValue(value);
	            if(row==0) {
	            	setBackground(UIManager.getColor("ComboBox.background"));
	            } else {
	                if (row % 2 == 1)
	                	setBackground(Color.WHITE);
	                else
	                	setBackground(UIManager.getColor("ComboBox.background"));
	            }
	            setForeground(Color.BLACK);
	            // Today is bolded only when calendar is in the current month and year, so the same
	            // number in another month stays plain.
	            if(row>0 && value!=null && isCurrentMonth && value.equals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))) {
	            	setFont(getFont().deriveFont(Font.BOLD));
	            } else setFont(getFont().deriveFont(Font.PLAIN));
	            if(dayIndex==(row*7+column-7)) {
	            	setBackground(UIManager.getColor("ComboBox.selectionBackground"));
	            	setForeground(UIManager.getColor("ComboBox.selectionForeground"));
	            } else if(hasFocus && value instanceof Integer) {
	            	dayIndex=row*7+column-7;
	            	calendar.set(Calendar.DAY_OF_MONTH, (Integer) value);
	            	updateCalendarData();
	            } else if(hasFocus){
	            	if(row>3) {
	            		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)+1);
	            	} else {
	            		calendar.set(Calendar.DAY_OF_MONTH, 0);
	            	}
	            	updateCalendarData();
	            }
	            setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
	            setVerticalAlignment(DefaultTableCellRenderer.CENTER);
	            return this;
	    	};
	    });
	    // At the edge columns, Right and Left move the day by one, and Calendar's lenient fields
	    // roll across month ends. Up in row 1 sets day 0, which is the last day of the previous
	    // month. The key code is then cleared so the table's own arrow handling finds no matching
	    // key.
	    table.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent e) {
            }
			
			public void keyReleased(KeyEvent e) {
            }
			
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_RIGHT && 6==table.getColumnModel().getSelectionModel().getLeadSelectionIndex()) {
            		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
                	updateCalendarData();
                	e.setKeyCode(KeyEvent.VK_UNDEFINED);
				} else if(e.getKeyCode()==KeyEvent.VK_LEFT && 0==table.getColumnModel().getSelectionModel().getLeadSelectionIndex()) {
            		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-1);
                	updateCalendarData();
                	e.setKeyCode(KeyEvent.VK_UNDEFINED);
				} else if(e.getKeyCode()==KeyEvent.VK_UP && 1==table.getSelectionModel().getLeadSelectionIndex()) {
					calendar.set(Calendar.DAY_OF_MONTH, 0);
                	updateCalendarData();
                	e.setKeyCode(KeyEvent.VK_UNDEFINED);
				} else if(e.getKeyCode()==KeyEvent.VK_DOWN && 7==table.getSelectionModel().getLeadSelectionIndex()) {
					calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)+1);
                	updateCalendarData();
                	e.setKeyCode(KeyEvent.VK_UNDEFINED);
				}
            }
		});
	    // A left double-click confirms the currently selected day.
	    table.addMouseListener(new MouseAdapter() {
	    	public void mouseClicked(java.awt.event.MouseEvent e) {
	    		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
	    			performOK(); 
	    		}
	    	}
	    });
	    // The table sits in a plain panel without a scroll pane, so no column header shows; row 0
	    // of the data holds the weekday names instead.
	    for(int i=0;i<7;i++)
	    	table.getColumnModel().getColumn(i).setPreferredWidth(25);
	    table.setRowHeight(18);
	    JPanel p = new JPanel();
	    p.setBorder(new EmptyBorder(0,0,0,0));
	    p.add(table);
		// Assigned last, which turns on selection syncing in updateCalendarData from here on.
		calendarTable = table;
		return p;
	}
	
	/**
	 * Builds a 6 by 7 label grid: seven bold weekday headers in the same Monday-first order, then
	 * 35 labels numbered 0 to 34.
	 */
	JComponent createLabelCalendarPanel() {

		JPanel calendar = new JPanel();
		calendar.setBorder(new EmptyBorder(6, 0, 6, 6));
		calendar.setLayout(new GridLayout(6, 7, 4, 4));
		for (int i = 1; i < 8; i++) {
			String[] dayNames = (new DateFormatSymbols()).getShortWeekdays();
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
	 * Hides before notifying, so the listener sees a closed popup; id 1 marks OK, id 0 in
	 * performCancel marks Cancel.
	 */
	void performOK() {
		setVisible(false);
		if(null!=listener)
			listener.actionPerformed(new ActionEvent(this, 1, ""));
	}
	
	/**
	 * Reached from the Cancel button and from selectionListener when the menu selection leaves the
	 * popup.
	 */
	void performCancel() {
		setVisible(false);
		if(null!=listener)
			listener.actionPerformed(new ActionEvent(this, 0, ""));
	}
	
	Icon loadIcon(String name) {
        // The name is resolved relative to this class's package; when it is not found, the error
        // is logged to the log4j root logger and the shared blank icon is returned so the button
        // is still built.
        URL url = getClass().getResource(name);
        if(null!=url) {
        	return new ImageIcon(url);
        }
        Logger.getRootLogger().error("" + getClass() + ": cannot find resource " + name);
        return iconEmpty;
    }
	
	/**
	 * One blank 16 by 16 image shared by all instances, used in place of any icon that fails to
	 * load.
	 */
	private static Icon iconEmpty = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR));
	
}
