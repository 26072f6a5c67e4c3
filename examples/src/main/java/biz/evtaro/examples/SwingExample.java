package biz.evtaro.examples;

import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.swing.JEntityComboBox;
import biz.evtaro.swing.table.CheckboxCellEditor;
import biz.evtaro.swing.table.ComboBoxCellEditorExt;
import biz.evtaro.swing.table.DoubleCellEditor;
import biz.evtaro.swing.table.IntegerCellEditor;
import biz.evtaro.swing.table.LongCellEditor;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.TablePanelAdapter;
import biz.evtaro.swing.table.impl.TablePanelImpl;
import biz.evtaro.utmtray.utils.UtmSetting;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Shows the Swing controls of biz.evtaro.swing that the tray program does not use, one tab each.
 * Table layouts and the settings added here are kept in settings.xml in the working directory.
 */
public class SwingExample
{
	public static void main(String[] args) {
		StorageImpl.init();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("Swing example");
				JTabbedPane tabs = new JTabbedPane();
				tabs.addTab("Table", tablePage());
				frame.add(tabs);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						((StorageImpl) StorageImpl.getInstance()).saveSettings();
					}
				});
				frame.setSize(700, 400);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * An editable table with a checkbox, integer, long, double and auto-completing combo column and
	 * a summary row; below it a combo over the settings stored in the settings store.
	 */
	private static JComponent tablePage() {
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
		TablePanelAdapter summary = new TablePanelAdapter() {
			@Override
			public void performRowModified(Map<String,Object> row) {
				// the summary row shows the totals of the number columns
				double count = 0, bytes = 0, price = 0;
				for (Map<String,Object> r : model.data) {
					count += r.get("count") instanceof Number ? ((Number) r.get("count")).doubleValue() : 0;
					bytes += r.get("bytes") instanceof Number ? ((Number) r.get("bytes")).doubleValue() : 0;
					price += r.get("price") instanceof Number ? ((Number) r.get("price")).doubleValue() : 0;
				}
				table.putSummary("count", (long) count);
				table.putSummary("bytes", (long) bytes);
				table.putSummary("price", price, "total price");
			}
		};
		table.setTablePanelListener(summary);
		for (int i = 1; i <= 3; i++) {
			Map<String,Object> row = new TreeMap<String,Object>();
			row.put("done", i % 2);
			row.put("count", i);
			row.put("bytes", 1024L * i);
			row.put("price", 9.99 * i);
			row.put("unit", "piece");
			model.addRow(row);
		}
		table.applyTableSettings();
		table.putSummary("unit", "total");
		summary.performRowModified(null);

		final Storage storage = StorageImpl.getInstance();
		final JEntityComboBox settings = new JEntityComboBox(storage, UtmSetting.class, null, null, new Format() {
			@Override
			public StringBuffer format(Object o, StringBuffer sb, FieldPosition pos) {
				return sb.append(((UtmSetting) o).name).append(" = ").append(((UtmSetting) o).value);
			}

			@Override
			public Object parseObject(String source, ParsePosition pos) {
				return null;
			}
		});
		settings.setPrototypeDisplayValue("Example00 = 0000000000000");
		JButton add = new JButton("Add setting");
		add.addActionListener(e -> {
			storage.add(new UtmSetting("Example" + (settings.getItemCount() + 1), "" + System.currentTimeMillis()));
			storage.commit();
		});
		JButton remove = new JButton("Remove setting");
		remove.addActionListener(e -> {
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
}
