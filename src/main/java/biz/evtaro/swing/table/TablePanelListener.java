package biz.evtaro.swing.table;

import java.util.Map;

import javax.swing.JMenuItem;

/**
 * Receives what happens in a TablePanel.
 */
public interface TablePanelListener
{
	/**
	 * Items added to the context menu for the selected rows; a null item becomes a separator.
	 */
	JMenuItem[] getTableContextMenuItems(Map<String,Object>[] rows);

	/**
	 * A double click or Enter on a row; null when no row is selected.
	 */
	void performTableRowDoubleClicked(Map<String,Object> row);

	void performSelectionChanged(Map<String,Object>[] rows);

	void performRowModified(Map<String,Object> row);

	void performColumnVisibilityChanged(String columnId, boolean visible);
}
