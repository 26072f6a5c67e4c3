/*
 * Wraps a JTable over a MapTableModel in a panel that adds a summary row, per-row colours,
 * tooltips and editors, header-click sorting, a popup column chooser and saved column layouts. Row
 * maps carry extra keys (X-STATUS, X-COLOR, X-EDITORS, X-LAST-MODIFIED, X-FIRST-TIME and
 * "<column>_tooltip") that the renderers, editors and TrackingMapTableModel read and write. Mouse,
 * key, focus and selection listeners set up in the constructor turn user actions into calls on the
 * registered TablePanelListener. Each selection change enables or disables the buttons registered
 * through the register methods. Column layout changes are written to Storage only after
 * applyTableSettings has run once.
 */
package biz.evtaro.swing.table.impl;

import biz.evtaro.control.storage.Settings;
import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.swing.table.CheckboxCellEditor;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.RecordStatus;
import biz.evtaro.swing.table.TablePanel;
import biz.evtaro.swing.table.TablePanelListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class TablePanelImpl extends JPanel implements TablePanel
{
	/**
	 * Resource bundle named after this class; it supplies the label of the Columns submenu.
	 */
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(TablePanelImpl.class.getName());
	/**
	 * Text shown in the first column of the trailing append row; firstAppendLabel is used instead
	 * when that row is row 0, so the table has no data rows.
	 */
	private String appendLabel = "";
	private String firstAppendLabel = "";
	private String tableName;

	public void setAppendLabels(String appendLabel, String firstAppendLabel) {
		this.appendLabel = appendLabel;
		this.firstAppendLabel = firstAppendLabel;

	}

	/**
	 * One listener instance is registered on the table, its header and the scroll pane, so all
	 * three share a single popup menu and one cache of column menu items.
	 */
	private PanelMouseListener panelMouseListener = new PanelMouseListener();
	boolean isSortable = true;
	boolean isColumnsMenuEnabled = true;
	boolean isEditable = false;
	boolean isAppendable = false;
	/**
	 * Gates writing the column layout to storage. It stays false until applyTableSettings runs,
	 * and that method clears it while restoring so the restore is not saved back.
	 */
	boolean tableSettingsUsed = false;
	JMenu menuColumns;
	Storage storage = StorageImpl.getInstance();

	private JTable mainTable;
	/**
	 * Second header built on the main table's column model and placed under the table as the
	 * summary row, so column order and widths follow the main table.
	 */
	JTableHeader tableSummary;
	TablePanelListener listener;
	private JScrollPane scrollPane = null;
	private Map<String,Object> summaryData = new TreeMap<String,Object>(); // column_id --> value
	private Map<String,String> summaryTooltips = new TreeMap<String,String>(); // column_id --> tooltip
	/**
	 * Editor for every column that has no entry in cellEditors; it commits the value when its text
	 * field loses focus.
	 */
	private DefaultCellEditor normalCellEditor = new DefaultCellEditorEx(new JTextField());
	private Map<String,TableCellEditor> cellEditors = new HashMap<String, TableCellEditor>();
	private Map<String,TableCellRenderer> cellRenderers = new HashMap<String, TableCellRenderer>();
	private Map<String,TableCellRenderer> summaryRenderers = new HashMap<String, TableCellRenderer>();

	/**
	 * With a renderer set, the summary cell is drawn from that column's summaryData value; without
	 * one, the value is shown as plain text.
	 */
	public void setSummaryRenderer(String column_id, TableCellRenderer renderer) {
		summaryRenderers.put(column_id, renderer);
	}

	/**
	 * Never returns null: an empty array stands for no listener or no items. Null entries inside
	 * the listener's array become separators in the popup.
	 */
	JMenuItem[] getTableContextMenuItems() {
		if(listener == null) return new JMenuItem[0];
		JMenuItem[] items = listener.getTableContextMenuItems(getSelectedTableRows());
		if(items == null) return new JMenuItem[0];
		return items;
	}

	/**
	 * Walks the view columns, maps each column name to its id through the model and assigns that
	 * id's editor or the shared default. It is re-run after applyTableSettings and the column
	 * chooser rebuild the columns.
	 */
	private void updateCellEditors() {
		int cols = mainTable.getColumnCount();
		for(int i = 0; i < cols; i++) {
			String id = getTableModel().getColumnId(mainTable.getColumnName(i));
			TableCellEditor tce = cellEditors.containsKey(id) ? cellEditors.get(id) : normalCellEditor;
			mainTable.getColumnModel().getColumn(i).setCellEditor(tce);
			tableSummary.getColumnModel().getColumn(i).setCellEditor(tce);
		}
	}

	private void updateCellRenderers() {
		int cols = mainTable.getColumnCount();
		for(int i = 0; i < cols; i++) {
			String id = getTableModel().getColumnId(mainTable.getColumnName(i));
			// Columns without a registered renderer each get a fresh InternalTableCellRenderer.
			TableCellRenderer tcr = cellRenderers.containsKey(id) ? cellRenderers.get(id) : new InternalTableCellRenderer();
			mainTable.getColumnModel().getColumn(i).setCellRenderer(tcr);
			tableSummary.getColumnModel().getColumn(i).setCellRenderer(tcr);
		}
	}

	/**
	 * A null editor removes the column's entry, so the column falls back to normalCellEditor.
	 */
	public void setCellEditor(String column_id, TableCellEditor editor) {
		if(null==editor) { cellEditors.remove(column_id); }
		else { cellEditors.put(column_id, editor); }
		updateCellEditors();
	}

	public void setCellRenderer(String column_id, TableCellRenderer renderer) {
		if(null==renderer) { cellRenderers.remove(column_id); }
		else { cellRenderers.put(column_id, renderer); }
		updateCellRenderers();
	}

	/**
	 * Passes only the first selected row, or null when no row with data is selected, and does
	 * nothing while the panel is disabled.
	 */
	void performTableRowDoubleClicked(){
		if(isEnabled() && listener != null){
			Map<String,Object>[] rows = getSelectedTableRows();
			if(rows.length == 0){
				listener.performTableRowDoubleClicked(null);
			}else{
				listener.performTableRowDoubleClicked(rows[0]);
			}
		}
	}

	void performSelectionChanged(){
		if(listener != null){
			listener.performSelectionChanged(getSelectedTableRows());
		}
	}

	void performRowModified(Map<String,Object> row){
		if(listener != null){
			listener.performRowModified(row);
		}
	}

	void performColumnVisibilityChanged(String columnId, boolean isVisible){
		if(listener != null){
			listener.performColumnVisibilityChanged(columnId, isVisible);
		}
	}
	/**
	 * View row indexes go to getRow unconverted, since no row sorter is installed here and sorting
	 * is asked of the model. Rows whose getRow is null are skipped, so selecting two data rows
	 * plus the empty append row yields an array of two.
	 */
	@Override
	public  Map<String,Object>[] getSelectedTableRows() {
		int[] rowIndexes = mainTable.getSelectedRows();
		Vector<Map<String,Object>> vRows = new Vector<Map<String,Object>>();
		for(int i=0; i < rowIndexes.length; i++){
			Map<String,Object> row = getTableModel().getRow(rowIndexes[i]);
			if(row != null){
				vRows.add(row);
			}
		}
		// An unchecked raw array is built because Java cannot create an array of a generic type.
		Map<String,Object>[] rows = new Map[vRows.size()];
		for(int i = 0; i < vRows.size(); i++){
			rows[i] = vRows.get(i);
		}
		return rows;
	}


	/**
	 * Unnamed, scrollable panel that creates its own tracking model.
	 */
	public TablePanelImpl(){
		this("", true);
	}

	public TablePanelImpl(String name, boolean isScrollable){
		this(name, isScrollable, null);
	}
	/**
	 * The name is the key of this table's saved layout in storage; a null model is replaced by a
	 * TrackingMapTableModel, which records edits in the row maps.
	 */
	public TablePanelImpl(String name, boolean isScrollable, MapTableModel model){
		tableName = name;
		if(model == null) {
			model = new TrackingMapTableModel();
		}
		mainTable = new JTable(model) {
			@Override
			protected JTableHeader createDefaultTableHeader() {
				// The header tooltip repeats the column title, so titles cut off by a narrow
				// column can still be read.
				return new JTableHeader(columnModel) {
					@Override
					public String getToolTipText(MouseEvent e) {
						Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX(p.x);
						return columnModel.getColumn(index).getHeaderValue().toString();
					}
				};
			}
			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				Component c = super.prepareRenderer(renderer, row, column);
				if(c instanceof JComponent) {
					Map<String,Object> rowMap = getTableModel().getRow(row);
					if(null!=rowMap) {
						String column_id = getTableModel().getColumnId(
							getTable().getColumnModel().getColumn(column).getModelIndex()
						);
						String tooltip = (String)rowMap.get(column_id + "_tooltip");
						JComponent jc = (JComponent)c;
						if(null!=tooltip) {
							jc.setToolTipText(tooltip);
						} else {
							jc.setToolTipText(null);
						}
					}
				}
				return c;
			}

			@Override
			public void tableChanged(TableModelEvent e) {
				if(e.getType() == TableModelEvent.DELETE) {
					if(isEditing()) removeEditor();
					clearSelection();
				}
				super.tableChanged(e);
			}

			@Override
			public void editingStopped(ChangeEvent e) {
				SwingUtilities.invokeLater(new Runnable(){
					int r = editingRow;
					int c = editingColumn;
					Component comp = editorComp;
					@Override
					public void run() {
						if(null==comp) return;
						if(getEditingRow()>=0) return;
						if(getSelectedRow()!=r) return;
						// Always steps at least once, then keeps stepping past cells that cannot
						// be edited, wrapping to column 0 of the next row. With 3 columns, leaving
						// (2,1) where (2,2) is read-only lands on (3,0); past the last cell
						// nothing moves.
						for(boolean isFirst=true; (isFirst || !isCellEditable(r, c)); isFirst=false) {
							if(c<getColumnCount()-1) { ++c; continue; }
							if(r<getRowCount()-1) { ++r; c=0; continue; }
							return;
						}
						changeSelection(r, c, false, false);
						scrollRectToVisible(getCellRect(r, c, true));
					}
				});
				super.editingStopped(e);
			}

			@Override
			public boolean editCellAt(int row, int column, EventObject e) {
				int[] rowIndexes = getSelectedRows();
				Map<String,Object> rowMap = getTableModel().getRow(row);
				TableCellEditor tce = null;
				if(null!=rowMap) {
					Map<String,TableCellEditor> editors = (Map<String,TableCellEditor>)getTableModel().getRow(row).get("X-EDITORS");
					if(null!=editors) {
						tce = editors.get(getTableModel().getColumnId(getColumnModel().getColumn(column).getModelIndex()));
					}
				}
				if(null==tce) {
					tce = super.getCellEditor(row, column);
				}
				if(null!=e &&
				   !(tce instanceof CheckboxCellEditor) &&
				   (1!=rowIndexes.length || rowIndexes[0]!=row)
				) return false;
				// Editing is started with a null event, so the editor is not given the triggering
				// event; super.editCellAt then fetches the wrapped editor through the overridden
				// getCellEditor.
				boolean result = super.editCellAt(row, column, null);
				// Focus goes into the editor. For an editable combo box it goes to the combo's
				// text component, whose next focus target is set to the table.
				if(result && null!=editorComp) {
					if(editorComp instanceof JComboBox) {
						JComboBox cb = (JComboBox) editorComp;
						if(cb.isEditable()) {
							((JComponent)cb.getEditor().getEditorComponent()).setNextFocusableComponent(mainTable);
							((JComponent)cb.getEditor().getEditorComponent()).requestFocus();
						} else {
							editorComp.requestFocus();
						}
					} else {
						editorComp.requestFocus();
					}
				}
				return result;
			}

			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				Map<String,Object> rowMap = getTableModel().getRow(row);
				TableCellEditor tce = null;
				if(null!=rowMap) {
					Map<String,TableCellEditor> editors = (Map<String,TableCellEditor>)getTableModel().getRow(row).get("X-EDITORS");
					if(null!=editors) {
						tce = editors.get(getTableModel().getColumnId(getColumnModel().getColumn(column).getModelIndex()));
					}
				}
				if(null==tce) {
					tce = super.getCellEditor(row, column);
				}
				final TableCellEditor editor = tce;
				TableCellEditor wrappedEditor = new TableCellEditor(){

					public Component getTableCellEditorComponent(JTable table,
							Object value, boolean isSelected, int row,
							int column) {
						Component c = editor.getTableCellEditorComponent(table, value, isSelected, row, column);
						if(null!=c && c instanceof JCheckBox) {
							if(isSelected){
								c.setForeground(table.getSelectionForeground());
								c.setBackground(table.getSelectionBackground());
							}else{
								Object color = ((MapTableModel)table.getModel()).getRow(row) != null ?
										((MapTableModel)table.getModel()).getRow(row).get("X-COLOR") : null;
								if(null == color){
									// Without X-COLOR, odd rows get a light stripe colour and even
									// rows the table background.
									c.setBackground( row % 2 == 1? new Color(242, 242, 220): table.getBackground());
								}else{
									Color cc = (Color)color;
									// An even row with X-COLOR gets a brighter variant of that
									// colour, and an odd row gets the colour itself. Each channel
									// is capped at 255. Example: (200,100,100) becomes
									// (210,105,105).
									Color c1 = new Color(Math.min(255,(int)(1.05 * cc.getRed())), Math.min(255,(int)(1.05 * cc.getGreen())), Math.min(255,(int)(1.05 * cc.getBlue())));
									c.setBackground( row % 2 == 1? (Color)color : c1);
								}

							}
						}
						return c;
					}

					public void addCellEditorListener(CellEditorListener l) {
						editor.addCellEditorListener(l);
					}

					public void cancelCellEditing() {
						editor.cancelCellEditing();
					}

					public Object getCellEditorValue() {
						return editor.getCellEditorValue();
					}

					public boolean isCellEditable(EventObject anEvent) {
						return editor.isCellEditable(anEvent);
					}

					public void removeCellEditorListener(CellEditorListener l) {
						editor.removeCellEditorListener(l);
					}

					public boolean shouldSelectCell(EventObject anEvent) {
						return editor.shouldSelectCell(anEvent);
					}

					public boolean stopCellEditing() {
						return editor.stopCellEditing();
					}};
				return wrappedEditor;
			}

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				final TableCellRenderer tcr = super.getCellRenderer(row, column);
				return new DefaultTableCellRenderer(){
			@Override
					public Component getTableCellRendererComponent(JTable table,
							Object value, boolean isSelected, boolean hasFocus, int row,
							int column) {
						Component c = tcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
						if(null==c) {
							c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
						}
						if(!isSelected) {
							if(!(c instanceof JButton)){
								c.setForeground(table.getForeground());
							}
							Object color = ((MapTableModel)table.getModel()).getRow(row) != null ?
									((MapTableModel)table.getModel()).getRow(row).get("X-COLOR") : null;

							if(!(c instanceof JButton)){
									if(null == color){
										c.setBackground( row % 2 == 1? new Color(242, 242, 220): table.getBackground());
									}else{
										Color cc = (Color)color;
										// The brighter variant multiplies each channel by 1.05 and
										// caps it at 255, so a channel of 250 gives 262, which
										// becomes 255.
										Color c1 = new Color(Math.min(255,(int)(1.05 * cc.getRed())), Math.min(255,(int)(1.05 * cc.getGreen())), Math.min(255,(int)(1.05 * cc.getBlue())));
										c.setBackground( row % 2 == 1? (Color)color : c1);
									}
							}

						}
						if(isSelected && !(c instanceof JButton)){
							c.setForeground(table.getSelectionForeground());
							c.setBackground(table.getSelectionBackground());
						}
						return c;
					}};
			}
		};
		// Clears JTable's own Enter binding so that Enter reaches the key listener below, which
		// treats it as a double-click on the row.
		InputMap map = mainTable.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
		// An empty table hands focus on in the direction it came from: backwards if focus arrived
		// from the component after the table in the cycle, otherwise forwards. A non-empty table
		// with no selection selects cell (0,0) so the keyboard has a starting point.
		mainTable.addFocusListener(new FocusAdapter(){
			@Override
			public void focusGained(FocusEvent e) {
				// an empty table passes the focus on
				if(mainTable.getRowCount()<=0) {
					Component fraComp = getFocusCycleRootAncestor();
					JComponent fra = null;
					if(fraComp instanceof JComponent) {
						fra = (JComponent)getFocusCycleRootAncestor();
					}
					if(null==fra) {
						KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
					} else {
						FocusTraversalPolicy ftp = fra.getFocusTraversalPolicy();
						if(e.getOppositeComponent() == ftp.getComponentAfter(getFocusCycleRootAncestor(), mainTable)) {
							KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
						} else {
							KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
						}
					}
				} else if(-1==mainTable.getSelectedRow()){
					mainTable.getSelectionModel().setSelectionInterval(0,0);
					mainTable.getColumnModel().getSelectionModel().setSelectionInterval(0,0);
				}
			}
		});
		// Tab leaves the table instead of moving between cells; Shift+Tab leaves it backwards.
		mainTable.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				if(KeyEvent.VK_TAB == e.getKeyCode()) {
					e.consume();
					if(0 != (InputEvent.SHIFT_MASK & e.getModifiers())) {
						KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
					} else {
						KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
					}
				}
			}
		});
		// Keeps the selected row scrolled into view when the table is resized.
		mainTable.addComponentListener(new ComponentAdapter(){
			@Override
			public void componentResized(ComponentEvent e) {
				int row = mainTable.getSelectedRow();
				Rectangle rect = mainTable.getCellRect(row, 0, true);
				mainTable.scrollRectToVisible(rect);
			}
		});
		mainTable.getTableHeader().setDefaultRenderer(new TableHeaderCellRenderer());
		mainTable.setDefaultRenderer(Object.class, new InternalTableCellRenderer());

		mainTable.getTableHeader().addMouseListener(new TableHeaderMouseListener());
		mainTable.getTableHeader().addMouseListener(panelMouseListener);
		mainTable.getSelectionModel().addListSelectionListener(new TableSelectionListener());
		mainTable.addMouseListener(new TableMouseListener());
		mainTable.addMouseListener(panelMouseListener);
		mainTable.addKeyListener(new KeyListener(){
			public void keyTyped(KeyEvent e) {
			}
			public void keyPressed(KeyEvent e) {
				if(!mainTable.isEditing() &&
				    KeyEvent.VK_ENTER == e.getKeyCode()){
					performTableRowDoubleClicked();
				}
			}
			public void keyReleased(KeyEvent e) {
			}
		});
		// Typing into a cell gives keyboard focus to the editor that the keystroke starts.
		mainTable.setSurrendersFocusOnKeystroke(true);
		JPanel panelTable = new JPanel(new BorderLayout());
		// Outside a scroll pane the header is not placed automatically, so it is added above the
		// table by hand.
		if(isScrollable){
			scrollPane = new JScrollPane(mainTable);
			scrollPane.addMouseListener(panelMouseListener);
			panelTable.add(scrollPane, BorderLayout.CENTER);
		}else{
			panelTable.setBorder(new EtchedBorder());
			panelTable.add(mainTable, BorderLayout.CENTER);
			panelTable.add(mainTable.getTableHeader(), BorderLayout.NORTH);
		}

		menuColumns = new JMenu(RESOURCE.getString("menu_Columns"));
		// Each column add, remove, move or width change rewrites the stored layout for this
		// tableName, creating the record if none exists. Nothing is written while
		// tableSettingsUsed is false.
		mainTable.getColumnModel().addColumnModelListener(new TableColumnModelListener(){
			public void columnAdded(TableColumnModelEvent e) {
				update();
			}
			public void columnRemoved(TableColumnModelEvent e) {
				update();
			}
			public void columnMoved(TableColumnModelEvent e) {
				update();
			}
			public void columnMarginChanged(ChangeEvent e) {
				update();
			}
			public void columnSelectionChanged(ListSelectionEvent e) {
			}
			private void update(){
				if(!tableSettingsUsed) return;
				Iterator<? extends TableSettings> it = storage.select(TableSettings.class,
						"tableName='" + tableName + "'");
				TableSettings ts;
				if(it.hasNext()) {
					ts = it.next();
				} else {
					ts = new TableSettings();
					ts.tableName = tableName;
					storage.add(ts);
				}
				ts.init(mainTable);
				ts.modify();
				storage.commit();
			}
		});
		// The summary row appears once the model has summary columns and, once shown, this
		// listener never hides it again.
		mainTable.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e) {
				// make summary visible
				tableSummary.setVisible(
					 tableSummary.isVisible() ||
					 getTableModel().summaryColumns.size()>0
				);
			}
		});
		tableSummary = new JTableHeader(mainTable.getColumnModel());
		tableSummary.setVisible(false);
		tableSummary.setPreferredSize(new Dimension(10, 20));
		tableSummary.setBorder(new EtchedBorder());
		// The view column index is mapped to a model index and then to a column id. Without a
		// summary renderer, the value from summaryData is shown with the header cell border and
		// its tooltip; with one, that renderer draws the value on a background taken from
		// UIManager.
		tableSummary.setDefaultRenderer(new DefaultTableCellRenderer(){
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				String name = ((MapTableModel)mainTable.getModel()).getColumnId(mainTable.convertColumnIndexToModel(column));
				((MapTableModel)mainTable.getModel()).getSummary();
				TableCellRenderer tcr;
				if(null==(tcr=summaryRenderers.get(name))) {
					setBorder(UIManager.getBorder("TableHeader.cellBorder"));
					setValue(getSummary(name));
					setToolTipText(summaryTooltips.get(name));
					return this;
				} else {
					Component rendered = tcr.getTableCellRendererComponent(
						mainTable, summaryData.get(name), isSelected, hasFocus, row, column
					);
					rendered.setBackground(UIManager.getColor("JButton.background"));
					if(rendered instanceof Component) {
						((JComponent)rendered).setToolTipText(summaryTooltips.get(name));
					}
					return rendered;
				}
			}
		});
		panelTable.add(tableSummary, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(panelTable, BorderLayout.CENTER);


		// Recomputes the enabled state of every registered button on each selection event. No
		// selection disables all row and field buttons.
		getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		        if (lsm.isSelectionEmpty())
		        {
		        	deactivateOneRowButtons();
		        	deactivateMultiRowButtons();
		            deactivateFieldButtons();
		            deactivateFieldButtonsBlock();
		        } else {
		            int minIndex = lsm.getMinSelectionIndex();
		            int maxIndex = lsm.getMaxSelectionIndex();
		            // One row selected: field buttons are enabled only if the row's field equals
		            // their value. Block buttons are enabled only if the field is set and differs
		            // from the value. The append row has no data, so both are disabled there.
		            if (minIndex == maxIndex && minIndex != -1)
		            {
		            	activateOneRowButtons();
		            	activateMultiRowButtons();
		            	if (fieldButtons != null)
		            		for(FieldButton fb : fieldButtons) {
		            			if ( getSelectedTableRows().length > 0 && getSelectedTableRows()[0].get(fb.field)!=null &&
		            				 getSelectedTableRows()[0].get(fb.field).equals(fb.value))
		            				fb.button.setEnabled(true);
		            			else
		            				fb.button.setEnabled(false);
		            		}
		            	if (fieldButtonsBlock != null)
		            		for(FieldButton fb : fieldButtonsBlock) {
		            			if ( getSelectedTableRows().length > 0 && getSelectedTableRows()[0].get(fb.field)!=null &&
		            				 !getSelectedTableRows()[0].get(fb.field).equals(fb.value))
		            				fb.button.setEnabled(true);
		            			else
		            				fb.button.setEnabled(false);
		            		}
		            } else {
		            	// Several rows selected: multi-row buttons are enabled and one-row buttons
		            	// disabled. Field buttons are not enabled in this branch; one is disabled
		            	// if any selected row fails its test, and otherwise keeps its previous
		            	// state.
		            	activateMultiRowButtons();
		            	deactivateOneRowButtons();
		            	if (fieldButtons != null)
		            		for(FieldButton fb : fieldButtons)
		            			for(Map<String,Object> row : getSelectedTableRows())
		            				if ( row.get(fb.field)==null ||
		            					 !row.get(fb.field).equals(fb.value))
		            				fb.button.setEnabled(false);

		            	if (fieldButtonsBlock != null)
		            		for(FieldButton fb : fieldButtonsBlock)
		            			for(Map<String,Object> row : getSelectedTableRows())
		            				if ( row.get(fb.field)==null ||
		            					 row.get(fb.field).equals(fb.value))
		            				fb.button.setEnabled(false);
		            }
		        }
		        // Column buttons are enabled only when exactly one column is selected and it is
		        // not the first view column.
		        if (getTable().getSelectedColumnCount()==1 && getTable().getSelectedColumn()!=0)
		        	activateColumnButtons();
		        else
		        	deactivateColumnButtons();
			}
		});
	}

	public Object getSummary(String key) {
		return summaryData.get(key);
	}
	/**
	 * Shows the summary row; a null value removes the key, so the cell renders empty.
	 */
	public void putSummary(String key, Object val) {
		tableSummary.setVisible(true);
		if(val!=null) {
			summaryData.put(key, val);
		}
		else {
			summaryData.remove(key);
		}
		tableSummary.repaint();
	}

	/**
	 * Same as the two-argument form, with a null tooltip removing the column's summary tooltip.
	 */
	public void putSummary(String key, Object val, String tooltip) {
		tableSummary.setVisible(true);
		if(val!=null) {
			summaryData.put(key, val);
		}
		else {
			summaryData.remove(key);
		}
		if(tooltip!=null) {
			summaryTooltips.put(key, tooltip);
		}
		else {
			summaryTooltips.remove(key);
		}
		tableSummary.repaint();
	}

	/**
	 * With no stored record, only saving is turned on. Otherwise the record is applied with saving
	 * off, so column events raised by the restore do not overwrite it. Editors and renderers are
	 * then reassigned to the rebuilt columns.
	 */
	public void applyTableSettings(){
		Iterator<? extends TableSettings> it = storage.select(TableSettings.class,
				"tableName='" + tableName + "'");
		if(!it.hasNext()) {tableSettingsUsed = true; return;}
		TableSettings ts = it.next();
		tableSettingsUsed = false;
		ts.initTable(mainTable);
		tableSettingsUsed = true;
		updateCellEditors();
		updateCellRenderers();
	}

	/**
	 * Saved column layout. ids and width hold one entry per view column, each ended by ';';
	 * columns "name" at 120 px and "qty" at 60 px give "name;qty;" and "120;60;".
	 */
	private static class TableSettings extends Settings {
		public String tableName;
		public String ids;
		public String width;

		public TableSettings(){
		}

		public void init(JTable table){
			ids = "";
			width = "";
			TableColumnModel tcm = table.getColumnModel();
			int cc = tcm.getColumnCount();
			for(int i = 0; i < cc; i++){
				width += "" + tcm.getColumn(i).getWidth() + ";";
				ids += ((MapTableModel)table.getModel()).getColumnId((String)tcm.getColumn(i).getIdentifier()) + ";";
			}
		}
		/**
		 * String.split drops the trailing empty entry, so "120;60;" gives two widths. Widths are
		 * applied by position as preferred widths, and entries beyond the current column count are
		 * ignored.
		 */
		public void initTable(JTable table){
			String[] columns = ids.split(";");
			((MapTableModel)table.getModel()).setVisibleColumns(columns);
			String[] widths = width.split(";");
			for(int i = 0; i < widths.length; i++){
				if(i < table.getColumnModel().getColumnCount()){
					table.getColumnModel().getColumn(i).setPreferredWidth(Integer.parseInt(widths[i]));
				}
			}
		}
	}
	public MapTableModel getTableModel(){
		return (MapTableModel) mainTable.getModel();
	}

	/**
	 * Records edits in the row map. A row without data gets a new map added to the model. A row
	 * already at status 2 stays at 2, while any other existing status becomes 1. A row gaining its
	 * first status gets 2 when it is the append row and 1 otherwise, plus X-FIRST-TIME, which
	 * later edits remove.
	 */
	private class TrackingMapTableModel extends MapTableModel {
		@Override
		public synchronized void setValueAt(Object value, int row, int column) {
			// Setting an equal value returns early, so it neither changes the status nor notifies
			// the listener.
			Object oldValue = getValueAt(row, column);
			if( (value == oldValue)||
				(null != value && value.equals(oldValue))
			) return;
			boolean isNew = isAppendable && row == getRowCount() - 1;
			Map<String, Object> rowData = getRow(row);
			RecordStatus rs = rowData != null ? (RecordStatus) rowData.get("X-STATUS") : null;
			if(rowData == null){
				rowData = new TreeMap<String, Object>();
				addRow(rowData);
			}
			super.setValueAt(value, row, column);
			if(rs != null){
				switch(rs.getStatus()){
					case 2:{
						rowData.put("X-LAST-MODIFIED", TablePanelImpl.this.getTableModel().getColumnId(getColumnName(column)));
						rowData.remove("X-FIRST-TIME");
						performRowModified(rowData);
						break;
					}
					default:{
						rs.setStatus(1);
						rowData.put("X-LAST-MODIFIED", TablePanelImpl.this.getTableModel().getColumnId(getColumnName(column)));
						rowData.remove("X-FIRST-TIME");
						performRowModified(rowData);
						break;
					}
				}
			}
			if(rs == null && rowData != null){
				rs = new RecordStatus(isNew ? 2 : 1);
				rowData.put("X-STATUS", rs);
				rowData.put("X-LAST-MODIFIED", TablePanelImpl.this.getTableModel().getColumnId(getColumnName(column)));
				rowData.put("X-FIRST-TIME", 1);
				performRowModified(rowData);
			}
			// Repaints column 0 of the row, where the status icon is drawn.
			if(column != 0) fireTableCellUpdated(row, 0);
		}
		/**
		 * The model's last row is hidden unless the panel is appendable; a model holding five rows
		 * shows four.
		 */
		@Override
		public int getRowCount() {
			if(isAppendable) return super.getRowCount();
			else return super.getRowCount()-1;
		}
	}

	private class TableSelectionListener implements ListSelectionListener{

		public void valueChanged(ListSelectionEvent listSelectionEvent)
		{
			// Intermediate events, such as those from a drag, are ignored; only the final
			// selection is reported.
			if(!listSelectionEvent.getValueIsAdjusting()) performSelectionChanged();
		}

	}

	/**
	 * A single left click in a header cycles the column's sort order. Disabled panels and disabled
	 * sorting ignore it.
	 */
	private class TableHeaderMouseListener extends MouseAdapter{

		@Override
		public void mouseClicked(MouseEvent e)
		{
			if(!isEnabled()) return;
			if(!isSortingEnabled()) return;
			if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1){
				JTableHeader header = (JTableHeader)e.getSource();
				int tableColumnIndex = header.columnAtPoint(e.getPoint());
				Rectangle headerRect = header.getHeaderRect(tableColumnIndex);
				// Only clicks more than 2 px from the left edge and 3 px from the right edge sort,
				// so clicks on the resize border do not. For a header at x=100 with width 80, the
				// click must fall between 102 and 177.
				if (headerRect.x + 2 < e.getPoint().x && headerRect.x + headerRect.width - 3 > e.getPoint().x)
				{
					int column = header.getTable().convertColumnIndexToModel(tableColumnIndex);
					MapTableModel model = (MapTableModel)mainTable.getModel();
					int order;
					// cycle: unsorted -> ascending -> descending -> unsorted
					switch(model.getColumnSortOrder(column))
					{
						case 0 : order = 1; break;
						case 1 : order = 2; break;
						default : order = 0; break;
					}
					model.setColumnSortOrder(column, order);
				}
			}
		}
	}

	/**
	 * A right-click on a cell focuses the table, cancels any edit and selects the row unless it is
	 * already selected, so a multi-row selection survives for the context menu. A left
	 * double-click reports the row only when the cell cannot be edited.
	 */
	private class TableMouseListener extends MouseAdapter{

		@Override
		public void mousePressed(MouseEvent e){
			if(!isEnabled()) return;
			if(e.getButton() == MouseEvent.BUTTON3){

				int row = mainTable.rowAtPoint(e.getPoint());
				int column = mainTable.columnAtPoint(e.getPoint());
				if(row >=0 && column >= 0 ){
					mainTable.requestFocus();
					TableCellEditor tce = mainTable.getCellEditor();
					if(tce != null){
						tce.cancelCellEditing();
					}

					if(!mainTable.isRowSelected(row)){
						mainTable.changeSelection(row, column, false, false);
					}
				}
			}else{
				if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2){
					int row = mainTable.rowAtPoint(e.getPoint());
					int column = mainTable.columnAtPoint(e.getPoint());
					if(!mainTable.isCellEditable(row, column)){
						performTableRowDoubleClicked();
					}
				}
			}
		}
	}


	/**
	 * Icons are loaded from class-path resources beside this class.
	 */
	private static final Icon upIcon = new ImageIcon(TableHeaderCellRenderer.class.getResource("up.png"));
	private static final Icon downIcon = new ImageIcon(TableHeaderCellRenderer.class.getResource("down.png"));
	/**
	 * Draws header cells with the header's colours and font, left-aligned with padding, and shows
	 * the up icon for sort order 1, the down icon for 2 and no icon otherwise.
	 */
	private class TableHeaderCellRenderer extends DefaultTableCellRenderer{

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column){
			int sortOrder = 0;
			if(table != null){
				JTableHeader header = table.getTableHeader();
				if(header != null){
					setForeground(header.getForeground());
					setBackground(header.getBackground());
					setFont(header.getFont());
				}
				MapTableModel model = (MapTableModel)mainTable.getModel();
				sortOrder = model.getColumnSortOrder(table.convertColumnIndexToModel(column));
			}

			if(sortOrder == 1){
				setIcon(upIcon);
			}else{
				if(sortOrder == 2){
					setIcon(downIcon);
				}else{
					setIcon(null);
				}
			}

			setText((value == null) ? "" : value.toString());
			setBorder(new CompoundBorder(
					UIManager.getBorder("TableHeader.cellBorder"),
					new EmptyBorder(new Insets(1, 2, 1, 2))));
			setHorizontalAlignment(JLabel.LEFT);
			return this;
		}
	}

	/**
	 * Blank 20x20 image used in column 0 for status values that have no icon.
	 */
	private Icon iconEmpty = new ImageIcon(new BufferedImage(20, 20, BufferedImage.TYPE_4BYTE_ABGR));
	public static Icon iconNew = new ImageIcon(TableHeaderCellRenderer.class.getResource("NewBCard.png"));
	public static Icon iconEdit = new ImageIcon(TableHeaderCellRenderer.class.getResource("EditBCard.png"));
	private static Icon iconEditing = new ImageIcon(TableHeaderCellRenderer.class.getResource("Hourglass.png"));
	public static Icon iconDelete = new ImageIcon(TableHeaderCellRenderer.class.getResource("DelBCard.png"));
	public static Icon iconBlock = new ImageIcon(TableHeaderCellRenderer.class.getResource("lock.png"));
	public static Icon iconUnblock = new ImageIcon(TableHeaderCellRenderer.class.getResource("unlock.png"));
	public static Icon iconLoad = new ImageIcon(TableHeaderCellRenderer.class.getResource("load.png"));

	/**
	 * Button groups whose enabled state the selection listener in the constructor keeps up to
	 * date; each stays null until its first registration.
	 */
	private Vector<JButton> oneRowButtons;
	private Vector<JButton> multiRowButtons;
	private Vector<JButton> columnButtons;
	private Vector<FieldButton> fieldButtons;
	private Vector<FieldButton> fieldButtonsBlock;

	/**
	 * Formats Double values to two decimals (3.14159 becomes 314.159, rounds to 314 and shows
	 * "3.14") and Date values as day.month.year time. Column 0 of the append row shows the append
	 * label, and column 0 shows the status icon. Rows being edited use the hourglass icon and an
	 * italic font.
	 */
	public class InternalTableCellRenderer extends DefaultTableCellRenderer{

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column){
			if( value instanceof Double ){
				value = new DecimalFormat("0.00").format(
					Math.round(100. * ((Double)value).doubleValue()) / 100.
				);
				setValue(value);
			}
			if( value instanceof Date ){
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				value = sdf.format(value);
				setValue(value);
			}
			if(isAppendable && (row == getTable().getRowCount() - 1) && column == 0){
				if(row == 0){
					value = firstAppendLabel;
				}else{
					value = appendLabel;
				}
				setValue(value);
			}
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Padding is added around the border the superclass has just set.
			setBorder(new CompoundBorder(getBorder(), new EmptyBorder(new Insets(1, 2, 1, 2))));
			MapTableModel model = (MapTableModel)table.getModel();
			Map<String,Object> rowMap = model.getRow(row);
			RecordStatus rs = rowMap != null ? (RecordStatus)rowMap.get("X-STATUS") : null;
			Icon icon = null;
			Font font = table.getFont();

			if(rs != null){
				switch(rs.getStatus()){
				case 1:
					if(column == 0) icon = iconEdit;
					break;
				case 2:
					if(column == 0) icon = iconNew;
					break;
				case 4:
					if(column == 0) icon = iconDelete;
					break;
				case 5:
					if(column == 0) icon = iconLoad;
					break;
				default:
					if(column == 0) icon = iconEmpty;
				}
				if(rs.isEditing()){
					if(column == 0) icon = iconEditing;
					font = font.deriveFont(Font.ITALIC);
				}
			}
			setIcon(icon);
			setFont(font);
			// The append row always uses the plain table colours.
			if(isAppendable && (row == table.getRowCount() - 1)){
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			// Cells neither selected nor focused get the stripe or X-COLOR background, brightened
			// on even rows.
			if(!isSelected && !hasFocus){
				Object color = ((MapTableModel)table.getModel()).getRow(row) != null ?
						((MapTableModel)table.getModel()).getRow(row).get("X-COLOR") : null;
				if(null == color){
					setBackground(row % 2 == 1? new Color(242, 242, 220): table.getBackground());
				}else{
					Color c = (Color)color;
					Color c1 = new Color(Math.min(255,(int)(1.05 * c.getRed())), Math.min(255,(int)(1.05 * c.getGreen())), Math.min(255,(int)(1.05 * c.getBlue())));
					setBackground( row % 2 == 1? (Color)color : c1);
				}
			}
			return this;
		}
	}

	/**
	 * Replaces the text with one '*' per character, so "abc" shows as "***", then applies the
	 * usual formatting.
	 */
	public class PasswordCellRenderer extends InternalTableCellRenderer{
		public PasswordCellRenderer(){
			super();
		}
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column){

			String val = value.toString();
			int len = val.length();
			char[] buf = new char[len];
			for(int i = 0; i < len; i++){
				buf[i] = '*';
			}
			value = new String(buf);
			setValue(value);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	/**
	 * The popup trigger is checked on press, release and click because platforms differ in which
	 * mouse event is the trigger.
	 */
	private class PanelMouseListener extends MouseAdapter{
		JPopupMenu menu;
		Map<String, JCheckBoxMenuItem> columnItems;

		public PanelMouseListener(){
			menu = new JPopupMenu();
			columnItems = new TreeMap<String, JCheckBoxMenuItem>();
		}

		@Override
		public void mousePressed(MouseEvent e){
			if(menu.isPopupTrigger(e)){
				popup(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e){
			if(menu.isPopupTrigger(e)){
				popup(e);
			}
		}

		@Override
		public void mouseClicked(MouseEvent e){
			if(menu.isPopupTrigger(e)){
				popup(e);
			}
		}

		/**
		 * Rebuilds the menu on each popup. The Columns submenu lists every model column sorted by
		 * title, reusing cached check items so each keeps a single action listener. Listener items
		 * follow after a separator, and the menu is shown only if it has entries.
		 */
		private void popup(MouseEvent e){
			if(!isEnabled()) return;
			menu.removeAll();
			if(e.getSource() == mainTable || e.getSource() == scrollPane || e.getSource() == mainTable.getTableHeader()){
				menuColumns.removeAll();
				if(isColumnsMenuEnabled) menu.add(menuColumns);

				final MapTableModel model = (MapTableModel)mainTable.getModel();
				Map<String, String> columns = model.getAllColumns();
				SortedSet<String> keys = new TreeSet<String>(new Comparator<String>(){
					public int compare(String o1, String o2){
						return columns.get(o1).compareTo(columns.get(o2));
					}
				});
				keys.addAll(columns.keySet());

				for(String columnId : keys){
					JCheckBoxMenuItem menuItem = null;
					if(columnItems.containsKey(columnId)){
						menuItem = columnItems.get(columnId);
					}else{
						menuItem = new JCheckBoxMenuItem(columns.get(columnId));
						menuItem.addActionListener(new ColumnChoiceListener(columnId));
						columnItems.put(columnId, menuItem);
					}
					menuItem.setSelected(model.isColumnVisible(columnId));
					menuColumns.add(menuItem);
				}

				JMenuItem[] additionalItems = getTableContextMenuItems();
				if(additionalItems.length > 0){
					menu.add(new JPopupMenu.Separator());
				}
				for(int i = 0; i < additionalItems.length; i++){
					if(additionalItems[i] == null){
						menu.add(new JPopupMenu.Separator());
					}else{
						menu.add(additionalItems[i]);
					}
				}
			}
			if(menu.getSubElements().length > 0){
				menu.show((Component)e.getSource(), e.getX(), e.getY());
			}
		}

		/**
		 * Toggles one column's visibility while keeping the other columns' order and widths.
		 */
		private class ColumnChoiceListener implements ActionListener{
			String columnId;

			public ColumnChoiceListener(String columnId){
				this.columnId = columnId;
			}

			public void actionPerformed(ActionEvent e){
				MapTableModel model = (MapTableModel) mainTable.getModel();
				// The model rebuilds every table column in its own order at the default width, so
				// the other columns' view order and widths are put back.
				TableColumnModel tcm = mainTable.getColumnModel();
				Vector<String> ids = new Vector<String>();
				Map<String,Integer> widths = new HashMap<String,Integer>();
				for(int i = 0; i < tcm.getColumnCount(); i++){
					ids.add(model.getColumnId(tcm.getColumn(i).getModelIndex()));
					widths.put(ids.get(i), tcm.getColumn(i).getPreferredWidth());
				}
				model.setColumnVisible(columnId, !model.isColumnVisible(columnId));
				ids.remove(columnId);
				// After hiding, the column simply drops out. After showing, it is inserted at its
				// model index; view [a, c] with b at model index 1 becomes [a, b, c].
				for(int i = 0; i < model.getColumnCount(); i++){
					// A column shown again takes the place the model gives it.
					if(model.getColumnId(i).equals(columnId)) ids.add(i, columnId);
				}
				model.setVisibleColumns(ids.toArray(new String[0]));
				// Widths are put back by id, so a column shown again keeps the default width.
				for(int i = 0; i < tcm.getColumnCount(); i++){
					if(widths.containsKey(ids.get(i))) tcm.getColumn(i).setPreferredWidth(widths.get(ids.get(i)));
				}
				updateCellEditors();
				updateCellRenderers();
				performColumnVisibilityChanged(columnId, model.isColumnVisible(columnId));
			}
		}

	}

	/**
	 * Without a scroll pane, the height fits every row plus the header, a 4 px margin and the
	 * visible summary row. With one, it fits four rows plus 2 px, so a row height of 16 gives 66.
	 * The width comes from the table.
	 */
	@Override
	public Dimension getMinimumSize(){
		Dimension min = mainTable.getMinimumSize();
		if(null==scrollPane){
			min.height = mainTable.getPreferredSize().height +
			             mainTable.getTableHeader().getPreferredSize().height + 4 +
			             (tableSummary.isVisible() ? tableSummary.getPreferredSize().height : 0);
		}else{
			min.height = mainTable.getRowHeight() * 4 + 2;
		}
		return min;
	}

	/**
	 * Preferred size equals minimum size, so a layout gets exactly the heights computed above.
	 */
	@Override
	public Dimension getPreferredSize(){
		return getMinimumSize();
	}

	public void setTablePanelListener(TablePanelListener listener){
		this.listener = listener;
	}

	public void setTableModel(MapTableModel model){
		mainTable.setModel(model);
	}

	public void setSortingEnabled(boolean sortingEnabled){
		this.isSortable = sortingEnabled;
	}

	public boolean isSortingEnabled(){
		return isSortable;
	}

	public void setColumnsMenuEnabled(boolean columnsMenuEnabled){
		this.isColumnsMenuEnabled = columnsMenuEnabled;
	}

	/**
	 * Editing also turns appending on or off, and the model gets the same flag.
	 */
	public void setEditable(boolean editable){
		isEditable = editable;
		isAppendable = editable;
		getTableModel().setEditable(editable);
	}

	public boolean isEditable(){
		return isEditable;
	}

	/**
	 * The data-changed event is fired because getRowCount now includes or drops the append row.
	 */
	public void setAppendable(boolean appendable){
		isAppendable = appendable;
		getTableModel().fireTableDataChanged();
	}

	public boolean isAppendable(){
		return isAppendable;
	}

	public void setDefaultCellEditor(Class cellClass, TableCellEditor tce){
		mainTable.setDefaultEditor(cellClass, tce);
	}

	public void setDefaultRenderer(Class cellClass, InternalTableCellRenderer tcr){
		mainTable.setDefaultRenderer(cellClass, tcr);
	}

	@Override
	public JTable getTable(){
		return mainTable;
	}

	/**
	 * Only the table, its header and the summary row are switched. isEnabled reads the table's
	 * state, which the double-click, popup and sorting handlers check.
	 */
	@Override
	public void setEnabled(boolean enabled){
		mainTable.setEnabled(enabled);
		mainTable.getTableHeader().setEnabled(enabled);
		tableSummary.setEnabled(enabled);
	}

	@Override
	public boolean isEnabled(){
		return mainTable.isEnabled();
	}

	/**
	 * Editor that commits the value whenever its text field or combo box loses focus.
	 */
	public static class DefaultCellEditorEx extends DefaultCellEditor {
		/**
		 * Constructs a <code>DefaultCellEditorEx</code> that uses a text field
		 * and stops editing when the field loses focus.
		 *
		 * @param textField
		 *            a <code>JTextField</code> object
		 */
		public DefaultCellEditorEx(JTextField textField) {
			super(textField);
			textField.addFocusListener(new FocusAdapter(){
				@Override
				public void focusLost(FocusEvent e) {
					stopCellEditing();
				}
			});
		}

		public DefaultCellEditorEx(JComboBox cb) {
			super(cb);
			cb.addFocusListener(new FocusAdapter(){
				@Override
				public void focusLost(FocusEvent e) {
					stopCellEditing();
				}
			});
		}
	}

	public JScrollPane getScrollPane(){
		return scrollPane;
	}

	private void deactivateOneRowButtons(){
		if(oneRowButtons != null){
			for(JButton button : oneRowButtons){
				button.setEnabled(false);
			}
		}
	}

	private void activateOneRowButtons(){
		if(oneRowButtons != null){
			for(JButton button : oneRowButtons){
				button.setEnabled(true);
			}
		}
	}

	private void deactivateMultiRowButtons(){
		if(multiRowButtons != null){
			for(JButton button : multiRowButtons){
				button.setEnabled(false);
			}
		}
	}

	private void activateMultiRowButtons(){
		if(multiRowButtons != null){
			for(JButton button : multiRowButtons){
				button.setEnabled(true);
			}
		}
	}

	private void deactivateColumnButtons(){
		if(columnButtons != null){
			for(JButton button : columnButtons){
				button.setEnabled(false);
			}
		}
	}

	private void activateColumnButtons(){
		if(columnButtons != null){
			for(JButton button : columnButtons){
				button.setEnabled(true);
			}
		}
	}

	private void deactivateFieldButtons(){
		if(fieldButtons != null){
			for(FieldButton fb : fieldButtons){
				fb.button.setEnabled(false);
			}
		}
	}

	private void activateFieldButtons(){
		if(fieldButtons != null){
			for(FieldButton fb : fieldButtons){
				fb.button.setEnabled(true);
			}
		}
	}

	private void deactivateFieldButtonsBlock(){
		if(fieldButtonsBlock != null){
			for(FieldButton fb : fieldButtonsBlock){
				fb.button.setEnabled(false);
			}
		}
	}

	private void activateFieldButtonsBlock(){
		if(fieldButtonsBlock != null){
			for(FieldButton fb : fieldButtonsBlock){
				fb.button.setEnabled(true);
			}
		}
	}

	/**
	 * Drops every registration; the buttons keep whatever enabled state they had.
	 */
	public void unregisterAllButtons(){
		this.oneRowButtons = null;
		this.multiRowButtons = null;
		this.columnButtons = null;
		this.fieldButtons = null;
		this.fieldButtonsBlock = null;
	}

	/**
	 * New buttons start disabled, and a button already in the list is not added again.
	 */
	public void registerOneRowButton(JButton button){
		if(oneRowButtons == null) oneRowButtons = new Vector<JButton>();
		if(!oneRowButtons.contains(button)){
			oneRowButtons.add(button);
			if(button != null) button.setEnabled(false);
		}
	}

	/**
	 * Couples a button with a row field and a value; the selection listener enables it from that
	 * field's value in the selected rows.
	 */
	class FieldButton{
		String field;
		Object value;
		JButton button;

		FieldButton(JButton button, String field, Object value){
			this.field = field;
			this.value = value;
			this.button = button;
		}
	}

	/**
	 * Enabled when the single selected row's field equals the value.
	 */
	public void registerFieldButton(JButton button, String field, Object value){
		if(fieldButtons == null) fieldButtons = new Vector<FieldButton>();
		FieldButton fb = new FieldButton(button, field, value);
		if(!fieldButtons.contains(fb)){
			fieldButtons.add(fb);
			if(fb.button != null) fb.button.setEnabled(false);
		}
	}

	/**
	 * Enabled when the single selected row's field is set and differs from the value.
	 */
	public void registerFieldButtonBlock(JButton button, String field, Object value){
		if(fieldButtonsBlock == null) fieldButtonsBlock = new Vector<FieldButton>();
		FieldButton fb = new FieldButton(button, field, value);
		if(!fieldButtonsBlock.contains(fb)){
			fieldButtonsBlock.add(fb);
			if(fb.button != null) fb.button.setEnabled(false);
		}
	}

	/**
	 * Enabled whenever at least one row is selected.
	 */
	public void registerMultiRowButton(JButton button){
		if(multiRowButtons == null) multiRowButtons = new Vector<JButton>();
		if(!multiRowButtons.contains(button)){
			multiRowButtons.add(button);
			if(button != null) button.setEnabled(false);
		}
	}

	/**
	 * Enabled only while a single column other than the first is selected.
	 */
	public void registerColumnButton(JButton button){
		if(columnButtons== null) columnButtons = new Vector<JButton>();
		if(!columnButtons.contains(button)){
			columnButtons.add(button);
			if(button != null) button.setEnabled(false);
		}
	}

}
