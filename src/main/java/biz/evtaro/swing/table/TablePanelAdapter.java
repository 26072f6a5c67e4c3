package biz.evtaro.swing.table;

import java.util.Map;

import javax.swing.JMenuItem;

/**
 * A TablePanelListener that does nothing, to be subclassed for the methods needed.
 */
public class TablePanelAdapter implements TablePanelListener
{
	public JMenuItem[] getTableContextMenuItems(Map<String,Object>[] rows) {
		return null;
	}

	public void performTableRowDoubleClicked(Map<String,Object> row) {
	}

	public void performSelectionChanged(Map<String,Object>[] rows) {
	}

	public void performRowModified(Map<String,Object> row) {
	}

	public void performColumnVisibilityChanged(String columnId, boolean visible) {
	}
}
