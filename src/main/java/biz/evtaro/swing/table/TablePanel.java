package biz.evtaro.swing.table;

import java.util.Map;

import javax.swing.JTable;

/**
 * A panel that shows the rows of a MapTableModel in a table.
 */
public interface TablePanel
{
	MapTableModel getTableModel();

	/**
	 * The selected rows, without the append row.
	 */
	Map<String,Object>[] getSelectedTableRows();

	JTable getTable();
}
