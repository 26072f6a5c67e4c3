/*
 * Builds a window that shows the library's Swing controls: main sets the look and feel,
 * initializes the settings store, then on the event thread puts five pages into a JTabbedPane,
 * each page built by its own static method. The store is initialized before any page exists
 * because the table page takes StorageImpl.getInstance() for its settings combo and buttons.
 * Closing the window saves the settings before the program exits. The filters page joins the
 * library's condition filter to the tray program's FilterForm.checkRule to refill a table, and
 * condition maps each filter operation to the resource text that checkRule expects.
 */
package biz.evtaro.examples;

import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.swing.JAdvancedTabbedPane;
import biz.evtaro.swing.JEntityComboBox;
import biz.evtaro.swing.JSideMenu;
import biz.evtaro.swing.JSideMenuGroup;
import biz.evtaro.swing.JSideMenuItem;
import biz.evtaro.swing.datetime.CurrentMonth;
import biz.evtaro.swing.datetime.JDateTime;
import biz.evtaro.swing.datetime.LastMonth;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.OneDay;
import biz.evtaro.swing.event.TabEvent;
import biz.evtaro.swing.event.TabListener;
import biz.evtaro.swing.filter.entities.Field;
import biz.evtaro.swing.filter.entities.Logic;
import biz.evtaro.swing.filter.entities.Operation;
import biz.evtaro.swing.filter.entities.Value;
import biz.evtaro.swing.filter.impl.AdvancedFilterImpl;
import biz.evtaro.swing.filter.impl.AdvancedTimeFilterImpl;
import biz.evtaro.swing.filter.impl.SimpleFilterExtImpl;
import biz.evtaro.swing.filter.impl.TimeFilter2Impl;
import biz.evtaro.swing.plaf.looks.plastic.theme.ExperienceBlue;
import biz.evtaro.swing.plaf.utm.UtmLookAndFeel;
import biz.evtaro.swing.table.CheckboxCellEditor;
import biz.evtaro.swing.table.ComboBoxCellEditorExt;
import biz.evtaro.swing.table.DoubleCellEditor;
import biz.evtaro.swing.table.IntegerCellEditor;
import biz.evtaro.swing.table.LongCellEditor;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.TablePanelAdapter;
import biz.evtaro.swing.table.impl.TablePanelImpl;
import biz.evtaro.utmtray.gui.model.filter.FilterForm;
import biz.evtaro.utmtray.utils.UtmSetting;
import biz.evtaro.utmtray.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the Swing controls of the library that the tray program does not show, one page each.
 * Table layouts and the settings added here are kept in settings.xml in the working directory.
 */
public class SwingExample
{
	public static void main(String[] args) throws Exception {
		UtmLookAndFeel.setMyCurrentTheme(new ExperienceBlue());
		UIManager.setLookAndFeel(new UtmLookAndFeel());
		// Runs on the main thread before invokeLater, so the store already exists when tablePage
		// asks for its instance.
		StorageImpl.init();
		// Every component is created and shown inside this Runnable, on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JTabbedPane pages = new JTabbedPane();
				pages.addTab("Table", tablePage());
				pages.addTab("Tabs", tabsPage());
				pages.addTab("Side menu", sideMenuPage());
				pages.addTab("Dates", datesPage());
				pages.addTab("Filters", filtersPage());
				JFrame frame = new JFrame("Swing example");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				// JFrame calls window listeners before it carries out EXIT_ON_CLOSE, so
				// saveSettings finishes before the JVM exits.
				frame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						((StorageImpl) StorageImpl.getInstance()).saveSettings();
					}
				});
				frame.add(pages);
				frame.setSize(700, 420);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * An editable table with a checkbox, integer, long, double and auto-completing combo column and
	 * a summary row; below it a combo over the settings stored in the settings store.
	 */
	private static JComponent tablePage() {
		// The two table panels get different names: this one
		// biz.evtaro.examples.SwingExample_table, and the filters page's one SwingExample.
		final TablePanelImpl table = new TablePanelImpl(SwingExample.class.getName() + "_table", true);
		final MapTableModel model = table.getTableModel();
		model.addColumn("done", "Done", true, true);
		model.addColumn("count", "Count", true, true);
		model.addColumn("bytes", "Bytes", true, true);
		model.addColumn("price", "Price", true, true);
		model.addColumn("unit", "Unit", true, true);
		table.setEditable(true);
		table.setAppendLabels("new row", "first row");
		table.setCellEditor("done", new CheckboxCellEditor("yes", "no"));
		table.setCellEditor("count", new IntegerCellEditor());
		table.setCellEditor("bytes", new LongCellEditor());
		table.setCellEditor("price", new DoubleCellEditor(2));
		table.setCellEditor("unit", new ComboBoxCellEditorExt(new JComboBox(new String[] { "piece", "kilogram", "kilobyte", "metre", "month" }), true, true));
		// Recomputes every total over all of model.data on each call and never reads its row
		// argument, so an edit to any row refreshes the whole summary.
		TablePanelAdapter summary = new TablePanelAdapter() {
			@Override
			public void performRowModified(Map<String,Object> row) {
				// the summary row shows the totals of the number columns
				double count = 0, bytes = 0, price = 0;
				for (Map<String,Object> r : model.data) {
					// A cell that is not a Number, null included, adds 0. With the three sample
					// rows the sums are count 1+2+3=6, bytes 1024+2048+3072=6144 and price
					// 9.99+19.98+29.97, about 59.94.
					count += r.get("count") instanceof Number ? ((Number) r.get("count")).doubleValue() : 0;
					bytes += r.get("bytes") instanceof Number ? ((Number) r.get("bytes")).doubleValue() : 0;
					price += r.get("price") instanceof Number ? ((Number) r.get("price")).doubleValue() : 0;
				}
				// count and bytes are added up as doubles and cut to long for display, so the
				// sample rows show 6 and 6144.
				table.putSummary("count", (long) count);
				table.putSummary("bytes", (long) bytes);
				table.putSummary("price", price, "total price");
			}
		};
		table.setTablePanelListener(summary);
		for (int i = 1; i <= 3; i++) {
			Map<String,Object> row = new TreeMap<String,Object>();
			// Row i gets done i%2 (1, 0, 1 for rows 1 to 3), count i, bytes 1024*i and price
			// 9.99*i.
			row.put("done", i % 2);
			row.put("count", i);
			row.put("bytes", 1024L * i);
			row.put("price", 9.99 * i);
			row.put("unit", "piece");
			model.addRow(row);
		}
		table.applyTableSettings();
		// The unit column shows a fixed label; performRowModified sets only count, bytes and
		// price, so this label is never overwritten.
		table.putSummary("unit", "total");
		// Fills in the first totals directly. Passing null works because the listener ignores its
		// argument.
		summary.performRowModified(null);

		final Storage storage = StorageImpl.getInstance();
		// Lists the stored UtmSetting entities and shows each one as name = value through the
		// Format below.
		final JEntityComboBox settings = new JEntityComboBox(storage, UtmSetting.class, null, null, new Format() {
			@Override
			public StringBuffer format(Object o, StringBuffer sb, FieldPosition pos) {
				return sb.append(((UtmSetting) o).name).append(" = ").append(((UtmSetting) o).value);
			}

			@Override
			public Object parseObject(String source, ParsePosition pos) {
				// No text is turned back into a setting: parsing always returns null.
				return null;
			}
		});
		// JComboBox sizes itself from this sample text instead of its items, leaving room for a
		// name like Example12 and a 13-digit millisecond value.
		settings.setPrototypeDisplayValue("Example00 = 0000000000000");
		JButton add = new JButton("Add setting");
		add.addActionListener(e -> {
			// The name is Example plus the item count plus one, and the value is the current time
			// in milliseconds. A name can repeat: with Example1 and Example2 listed, removing
			// Example1 and then adding creates a second Example2.
			storage.add(new UtmSetting("Example" + (settings.getItemCount() + 1), "" + System.currentTimeMillis()));
			storage.commit();
		});
		JButton remove = new JButton("Remove setting");
		remove.addActionListener(e -> {
			// The instanceof check is false when nothing is selected, because getEntity then gives
			// null or a non-setting, so only a real UtmSetting is removed and committed.
			if (settings.getEntity() instanceof UtmSetting) {
				storage.remove((UtmSetting) settings.getEntity());
				storage.commit();
			}
		});
		JPanel south = new JPanel();
		south.add(settings);
		south.add(add);
		south.add(remove);

		JPanel page = new JPanel(new BorderLayout());
		page.add(table, BorderLayout.CENTER);
		page.add(south, BorderLayout.SOUTH);
		return page;
	}

	/**
	 * A tabbed pane whose tabs close through their buttons; the listener closes a tab unless its
	 * "Keep open" box is checked.
	 */
	private static JComponent tabsPage()
	{
		final JAdvancedTabbedPane tabs = new JAdvancedTabbedPane();
		final JLabel status = new JLabel(" ");
		final TabListener listener = new TabListener()
		{
			public void tabOpened(TabEvent e)
			{
			}

			// The tab is removed only when its Keep open box is clear. Otherwise it stays, and the
			// status line says so.
			public void tabClosing(TabEvent e)
			{
				// Depends on how actionPerformed builds each page: a JPanel whose child 0 is its
				// Keep open checkbox. Adding another child before the checkbox would break this
				// cast.
				JCheckBox keep = (JCheckBox) ((JPanel) e.getComponent()).getComponent(0);
				if (keep.isSelected())
					status.setText(e.getComponent().getName() + " is kept open");
				else
					tabs.remove(e.getComponent());
			}

			public void tabClosed(TabEvent e)
			{
				status.setText(e.getComponent().getName() + " closed");
			}

			public void tabActivated(TabEvent e)
			{
				status.setText(e.getComponent().getName() + " activated");
			}

			public void tabDeactivated(TabEvent e)
			{
			}
		};
		JButton add = new JButton("New tab");
		add.addActionListener(new ActionListener()
		{
			// One counter for this button's listener. It is increased before use, so the first tab
			// is Document 1 and numbers never repeat after a close.
			private int count = 0;

			public void actionPerformed(ActionEvent e)
			{
				JPanel page = new JPanel();
				page.setName("Document " + (++count));
				page.add(new JCheckBox("Keep open"));
				tabs.addTabListener(page, listener);
				tabs.addTab(page.getName(), page);
			}
		});
		// Clicks the button three times through its own listener, so the page opens with Document
		// 1 to Document 3.
		for (int i = 0; i < 3; i++)
			add.doClick();

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(add, BorderLayout.NORTH);
		panel.add(tabs, BorderLayout.CENTER);
		panel.add(status, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * A side menu with collapsible groups of items; an item shows its name on the right.
	 */
	private static JComponent sideMenuPage()
	{
		final JLabel shown = new JLabel("Click a group's header, then an item", JLabel.CENTER);
		ActionListener show = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only JSideMenuItem instances are given this listener, so the event source can be
				// cast to one.
				shown.setText(((JSideMenuItem) e.getSource()).getText());
			}
		};
		String[][] groups = {
			{"Account", "Info", "Payments", "Services"},
			{"Reports", "Traffic", "Sessions", "Charges", "Blocks"},
			{"Messages", "Inbox", "New message"},
		};
		JSideMenu menu = new JSideMenu();
		for (String[] names : groups)
		{
			// In each row of groups, element 0 is the group's title and the rest become its items,
			// which is why the inner loop starts at 1.
			JSideMenuGroup group = new JSideMenuGroup(names[0]);
			for (int i = 1; i < names.length; i++)
			{
				JSideMenuItem item = new JSideMenuItem(names[i], null, null);
				item.addActionListener(show);
				group.add(item);
			}
			menu.add(group);
		}
		JPanel panel = new JPanel(new BorderLayout());
		// The JScrollPane lets the menu scroll when its opened groups are taller than the page.
		panel.add(new JScrollPane(menu), BorderLayout.WEST);
		panel.add(shown, BorderLayout.CENTER);
		return panel;
	}

	/** A JDateTime and a TimeFilter2Impl, each with a label that follows its value. */
	private static JComponent datesPage() {
		JPanel page = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		final JDateTime date = new JDateTime();
		// String.valueOf shows null as the text null if the control has no date. The listener
		// below rewrites the label on each change.
		final JLabel dateText = new JLabel(String.valueOf(date.getDate()));
		date.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				dateText.setText(String.valueOf(date.getDate()));
			}
		});
		page.add(date);
		page.add(dateText);

		final TimeFilter2Impl period = new TimeFilter2Impl();
		period.addTimeSpan(new CurrentMonth());
		period.addTimeSpan(new LastMonth());
		period.addTimeSpan(new OneDay());
		period.addTimeSpan(new Manual());
		page.add(period);
		return page;
	}

	/** The condition filters over a few fields, and the quick text filter over a table. */
	private static JComponent filtersPage() {
		JPanel page = new JPanel();
		page.setLayout(new BoxLayout(page, BoxLayout.Y_AXIS));
		final JLabel performed = new JLabel(" ");

		Field name = new Field("name", "Name");
		Field sum = new Field("sum", "Sum", Logic.basicLogics,
				new Operation[] {Operation.equals, Operation.more, Operation.less}, new Value[0], "[0-9.]");
		Field kind = new Field("kind", "Kind", Logic.basicLogics, Operation.basicOperations,
				new Value[] {new Value(1, "fruit"), new Value(2, "toy")}, ".");

		final AdvancedTimeFilterImpl timeFilter = new AdvancedTimeFilterImpl();
		timeFilter.addTimeSpan(new CurrentMonth());
		timeFilter.addTimeSpan(new Manual());
		timeFilter.addAvailableField(name);
		timeFilter.addAvailableField(sum);
		timeFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performed.setText("Conditions: " + timeFilter.getSelectedFields().size() + ", from "
						+ timeFilter.getBeginDate() + " to " + timeFilter.getEndDate());
			}
		});
		timeFilter.setBorder(BorderFactory.createTitledBorder("AdvancedTimeFilterImpl"));
		page.add(timeFilter);

		final AdvancedFilterImpl filter = new AdvancedFilterImpl();
		filter.addAvailableField(name);
		filter.addAvailableField(sum);
		filter.addAvailableField(kind);
		filter.setBorder(BorderFactory.createTitledBorder("AdvancedFilterImpl"));
		page.add(filter);
		page.add(performed);

		TablePanelImpl table = new TablePanelImpl("SwingExample", true);
		final MapTableModel model = table.getTableModel();
		model.addColumn("name", "Name", true, false);
		model.addColumn("kind", "Kind", true, false);
		model.addColumn("sum", "Sum", true, false);
		// Holds the full row set. The model is emptied and refilled from it on Apply, so rows that
		// were filtered out can come back later.
		final Vector<Map<String, Object>> all = new Vector<Map<String, Object>>(); // every row, shown or not
		String[][] rows = {{"Red apple", "fruit", "1.5"}, {"Green pear", "fruit", "2.0"},
			{"Red car", "toy", "12.0"}, {"Blue ball", "toy", "3.25"}};
		for (String[] r : rows) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("name", r[0]);
			row.put("kind", r[1]);
			row.put("sum", Double.valueOf(r[2]));
			model.addRow(row);
			all.add(row);
		}
		table.applyTableSettings();
		// Apply refills the table with the rows that meet the conditions, as the tray program's
		// filter form does on the Reports tab, and with that form's rule check; each condition is
		// joined to the one before it by its logic.
		final FilterForm rules = new FilterForm(table, all);
		filter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads only index 0 of each condition's operations, values and logics.
				Vector<Field> conditions = filter.getSelectedFields();
				Vector<Map<String, Object>> shown = new Vector<Map<String, Object>>();
				try {
					for (Map<String, Object> row : all) {
						boolean in = true;
						// Conditions are joined left to right with no precedence: A or B and C is
						// worked out as (A or B) and C. The first condition's own logic is
						// ignored, and with no conditions every row stays in.
						for (int i = 0; i < conditions.size(); i++) {
							Field f = conditions.get(i);
							Map<String, Object> rule = new HashMap<String, Object>();
							// The rule refers to the column object found under the field's name,
							// not to the name itself.
							rule.put("field", model.getAllColumns().get(f.name));
							rule.put("condition", condition(f.operations[0]));
							rule.put("value", f.values[0].label);
							boolean met = rules.checkRule(row, rule);
							in = i == 0 ? met : f.logics[0] == Logic.or ? in || met : in && met;
						}
						if (in) shown.add(row);
					}
				} catch (NumberFormatException ex) {
					// The catch returns before removeAllRows, so the table keeps its earlier rows
					// when checkRule cannot read a number.
					performed.setText("Not a number: " + ex.getMessage());
					return;
				}
				// The model gets back the same map objects that are held in all, not copies.
				model.removeAllRows();
				for (Map<String, Object> row : shown) model.addRow(row);
				performed.setText("Conditions: " + conditions.size() + ", rows: " + shown.size());
			}
		});
		JPanel simple = new JPanel(new BorderLayout());
		simple.setBorder(BorderFactory.createTitledBorder("SimpleFilterExtImpl (right click: AND, entire, OR)"));
		simple.add(new SimpleFilterExtImpl(table), BorderLayout.NORTH);
		simple.add(table);
		// Gives the table block a preferred size of 600 by 170 in the vertical box layout.
		simple.setPreferredSize(new Dimension(600, 170));
		page.add(simple);
		// The glue takes up any extra height, so the filters stay at the top of the page.
		page.add(Box.createVerticalGlue());
		return page;
	}

	/** The tray program's filter condition (its Language text) for an operation of the condition filter. */
	private static String condition(Operation op) {
		// more maps to higher and less maps to lower. Any other operation uses its name in lower
		// case with underscores turned into spaces, so a name A_B looks up the key a b.
		return Utils.getResource().getString(op == Operation.more ? "higher"
				: op == Operation.less ? "lower" : op.name.toLowerCase().replace('_', ' '));
	}
}
