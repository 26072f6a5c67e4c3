package biz.evtaro.swing.table;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A table model whose rows are maps from column id to value. Every row is kept in data; the table
 * shows those the filter lets through, in the order of the sort column, followed by one empty
 * append row (getRow gives null for it). Columns have an id and a title; the visible ones, in
 * their order, are the model's columns.
 */
public class MapTableModel extends AbstractTableModel
{
	/**
	 * Decides which rows the table shows.
	 */
	public interface TableRowFilter
	{
		boolean isRowShown(Map<String,Object> row);
	}

	/**
	 * All rows, shown or not, in the order they were added.
	 */
	public Vector<Map<String,Object>> data = new Vector<Map<String,Object>>();

	/**
	 * Ids of the columns whose numeric values getSummary() adds up.
	 */
	public Vector<String> summaryColumns = new Vector<String>();

	private Vector<Map<String,Object>> rows = new Vector<Map<String,Object>>(); // shown rows, in view order
	private Map<String,String> columns = new LinkedHashMap<String,String>(); // id --> title, in the order added
	private Vector<String> visibleColumns = new Vector<String>();
	private Set<String> editableColumns = new HashSet<String>();
	private boolean isEditable = false;
	private TableRowFilter filter;
	private String sortColumn;
	private int sortOrder = 0; // 0 none, 1 ascending, 2 descending

	public void addColumn(String id, String title, boolean isVisible, boolean isEditable) {
		columns.put(id, title);
		if(isEditable) editableColumns.add(id);
		else editableColumns.remove(id);
		if(isVisible && !visibleColumns.contains(id)) visibleColumns.add(id);
		fireTableStructureChanged();
	}

	/**
	 * Removes every column and the sort order.
	 */
	public void removeAllColumns() {
		columns.clear();
		visibleColumns.clear();
		editableColumns.clear();
		sortColumn = null;
		sortOrder = 0;
		fireTableStructureChanged();
	}

	/**
	 * Every column, visible or not: id --> title.
	 */
	public Map<String,String> getAllColumns() {
		return new LinkedHashMap<String,String>(columns);
	}

	public boolean isColumnVisible(String id) {
		return visibleColumns.contains(id);
	}

	/**
	 * A column shown again takes its place among the visible ones in the order of addColumn.
	 */
	public void setColumnVisible(String id, boolean isVisible) {
		if(!columns.containsKey(id) || isVisible == isColumnVisible(id)) return;
		if(isVisible) {
			int at = visibleColumns.size();
			boolean after = false;
			for(String c : columns.keySet()) {
				if(c.equals(id)) after = true;
				else if(after && visibleColumns.contains(c)) {
					at = visibleColumns.indexOf(c);
					break;
				}
			}
			visibleColumns.add(at, id);
		} else {
			visibleColumns.remove(id);
		}
		fireTableStructureChanged();
	}

	/**
	 * Shows exactly the given columns, in this order. Unknown ids are skipped.
	 */
	public void setVisibleColumns(String[] ids) {
		visibleColumns.clear();
		for(String id : ids) {
			if(columns.containsKey(id) && !visibleColumns.contains(id)) visibleColumns.add(id);
		}
		fireTableStructureChanged();
	}

	public String getColumnId(int column) {
		return visibleColumns.get(column);
	}

	/**
	 * The id of the column with this title, or null.
	 */
	public String getColumnId(String title) {
		for(Map.Entry<String,String> e : columns.entrySet()) {
			if(e.getValue().equals(title)) return e.getKey();
		}
		return null;
	}

	@Override
	public String getColumnName(int column) {
		return columns.get(getColumnId(column));
	}

	public int getColumnCount() {
		return visibleColumns.size();
	}

	/**
	 * The shown rows plus the trailing append row.
	 */
	public int getRowCount() {
		return rows.size() + 1;
	}

	/**
	 * The row shown at this index, or null for the append row.
	 */
	public Map<String,Object> getRow(int row) {
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	public Object getValueAt(int row, int column) {
		Map<String,Object> r = getRow(row);
		return r == null ? null : r.get(getColumnId(column));
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		Map<String,Object> r = getRow(row);
		if(r == null) return;
		r.put(getColumnId(column), value);
		fireTableCellUpdated(row, column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return isEditable && editableColumns.contains(getColumnId(column));
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	/**
	 * Adds the row to data and, if the filter lets it through, to the shown rows: at the end, or
	 * after the rows that do not sort after it.
	 */
	public void addRow(Map<String,Object> row) {
		data.add(row);
		if(!isShown(row)) return;
		int at = rows.size();
		if(sortOrder != 0) {
			Comparator<Map<String,Object>> cmp = comparator();
			int lo = 0;
			while(lo < at) {
				int mid = (lo + at) >>> 1;
				if(cmp.compare(row, rows.get(mid)) < 0) at = mid;
				else lo = mid + 1;
			}
		}
		rows.add(at, row);
		fireTableRowsInserted(at, at);
	}

	/**
	 * Removes this very row (not one equal to it).
	 */
	public void removeRow(Map<String,Object> row) {
		for(int i = 0; i < data.size(); i++) {
			if(data.get(i) == row) {
				data.remove(i);
				break;
			}
		}
		for(int i = 0; i < rows.size(); i++) {
			if(rows.get(i) == row) {
				rows.remove(i);
				fireTableRowsDeleted(i, i);
				return;
			}
		}
	}

	public void removeAllRows() {
		data.clear();
		rows.clear();
		fireTableDataChanged();
	}

	/**
	 * A null filter shows every row.
	 */
	public void setFilter(TableRowFilter filter) {
		this.filter = filter;
		update();
	}

	/**
	 * 1 when sorted ascending by this column, 2 descending, 0 not sorted by it.
	 */
	public int getColumnSortOrder(int column) {
		return getColumnId(column).equals(sortColumn) ? sortOrder : 0;
	}

	/**
	 * Sorts by this column only (1 ascending, 2 descending), or restores the order of data (0).
	 */
	public void setColumnSortOrder(int column, int order) {
		sortColumn = getColumnId(column);
		sortOrder = order;
		update();
	}

	/**
	 * Sums of the numeric values of the summary columns over the shown rows: id --> Double.
	 */
	public Map<String,Object> getSummary() {
		Map<String,Object> sums = new TreeMap<String,Object>();
		for(String id : summaryColumns) {
			double sum = 0;
			for(Map<String,Object> row : rows) {
				if(row.get(id) instanceof Number) sum += ((Number)row.get(id)).doubleValue();
			}
			sums.put(id, sum);
		}
		return sums;
	}

	private boolean isShown(Map<String,Object> row) {
		return filter == null || filter.isRowShown(row);
	}

	private void update() {
		rows.clear();
		for(Map<String,Object> row : data) {
			if(isShown(row)) rows.add(row);
		}
		if(sortOrder != 0) Collections.sort(rows, comparator());
		fireTableDataChanged();
	}

	/**
	 * Orders by the sort column: values of one Comparable class by their order, others by their
	 * text; empty values always last.
	 */
	private Comparator<Map<String,Object>> comparator() {
		final String id = sortColumn;
		final int sign = sortOrder == 2 ? -1 : 1;
		return new Comparator<Map<String,Object>>() {
			public int compare(Map<String,Object> r1, Map<String,Object> r2) {
				Object o1 = r1.get(id);
				Object o2 = r2.get(id);
				if(o1 == null || o2 == null) return o1 == null ? (o2 == null ? 0 : 1) : -1;
				if(o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
					return sign * ((Comparable)o1).compareTo(o2);
				}
				return sign * o1.toString().compareTo(o2.toString());
			}
		};
	}
}
