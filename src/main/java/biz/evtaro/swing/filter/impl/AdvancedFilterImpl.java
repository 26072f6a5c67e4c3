/*
 * A Swing panel where the user builds a list of filter conditions in a four-column table (logic,
 * field, operation, value) and then hands them to action listeners. Every table row is its own
 * Field holding one chosen logic, operation and value, created from a template in the available
 * `fields` list. The cell editors find that template by name to fill their combo boxes. The model
 * shows one extra blank row after the last condition, and picking a field there appends a new
 * condition. When the Perform button is confirmed, the panel calls all listeners in order, and the
 * first of them always commits any open edit before the others read getSelectedFields.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.swing.filter.AdvancedFilter;
import biz.evtaro.swing.filter.entities.Field;
import biz.evtaro.swing.filter.entities.Logic;
import biz.evtaro.swing.filter.entities.Operation;
import biz.evtaro.swing.filter.entities.Value;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AbstractDocument;

import org.apache.log4j.Logger;

/**
 * The advanced filter implementation.
 * @see AdvancedFilter
 */
public class AdvancedFilterImpl extends JPanel implements AdvancedFilter {
	
	private static final Logger LOGGER = Logger.getLogger(AdvancedFilterImpl.class);
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(AdvancedFilterImpl.class.getName());
    
	private FilterTableModel filterTableModel;
	private JTable filterTable;
	private JButton performButton;
	private JButton clearButton;
	/**
	 * Called in list order by performActions. The constructor puts the stop-editing listener at
	 * index 0, and removeActionListener and getActionListeners both skip that index.
	 */
	private List<ActionListener> actionListeners = new LinkedList<ActionListener>();
	/**
	 * Available field templates. Each row's Field is linked to one of these by its name through
	 * getAvailableField. setAvailableFields replaces the whole vector.
	 */
	private Vector<Field> fields = new Vector<Field>();
	
	/**
	 * Model column indexes, in the same order as columnNames and columnClasses in
	 * FilterTableModel.
	 */
	private static final int C_LOGIC = 0;
	private static final int C_FIELD = 1;
	private static final int C_OPERATION = 2;
	private static final int C_VALUE = 3;
	
	/**
	 * Non-editable cells get shadowRowColor. Editable cells alternate between the even and odd
	 * colors by row index.
	 */
	private Color oddRowColor;
	private Color evenRowColor;
	private Color shadowRowColor;
	
	/**
	 * Indexed by model column. The constructor turns empty strings into null so that the header
	 * shows no tooltip for them.
	 */
	private static final String[] columnToolTips = {
		RESOURCE.getString("logic_ToolTip"),
		RESOURCE.getString("field_ToolTip"),
		RESOURCE.getString("operation_ToolTip"),
		RESOURCE.getString("value_ToolTip"),
	};
	
	/**
	 * Commits the edit as soon as a combo's popup closes, so a chosen item applies without
	 * pressing Enter or clicking elsewhere.
	 */
	private PopupMenuListener fastPopupHider = new PopupMenuListener() {
		@Override public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {}
		@Override public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) { stopEditing(); }
		@Override public void popupMenuCanceled(PopupMenuEvent evt) {}
	};
	
	/**
	 * Each listener gets a new ActionEvent with the command "perform".
	 */
	private void performActions() {
		for (ActionListener actionListener : actionListeners)
			actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "perform"));
	};
	
	public AdvancedFilterImpl() {
		super(new GridBagLayout());
		LOGGER.debug("Constructor");
		performButton = new JButton(RESOURCE.getString("button_Perform"));
		performButton.setToolTipText(RESOURCE.getString("perform_ToolTip"));
		LOGGER.debug("Init AdvancedFilter components");
		// Each colour channel is read from the bundle as text and parsed. A non-numeric value
		// throws NumberFormatException, and a value outside 0–255 makes Color throw
		// IllegalArgumentException.
		oddRowColor = new Color(
				new Integer(RESOURCE.getString("oddRowColor_R")).intValue(),
				new Integer(RESOURCE.getString("oddRowColor_G")).intValue(),
				new Integer(RESOURCE.getString("oddRowColor_B")).intValue());
		evenRowColor = new Color(
				new Integer(RESOURCE.getString("evenRowColor_R")).intValue(),
				new Integer(RESOURCE.getString("evenRowColor_G")).intValue(),
				new Integer(RESOURCE.getString("evenRowColor_B")).intValue());
		shadowRowColor = new Color(
				new Integer(RESOURCE.getString("shadowRowColor_R")).intValue(),
				new Integer(RESOURCE.getString("shadowRowColor_G")).intValue(),
				new Integer(RESOURCE.getString("shadowRowColor_B")).intValue());

		// This writes into the shared static array, so every instance sees the nulls.
		for (int i=0; i<columnToolTips.length; i++)
			if ("".equals(columnToolTips[i])) columnToolTips[i] = null;
		filterTableModel = new FilterTableModel();
		filterTable = new JTable(filterTableModel) {
			// The background depends on whether the model cell is editable, not on selection.
			// Example: row 0, column 0 (the first logic) gets the shadow colour; row 1, column 2
			// gets oddRowColor; row 2 gets evenRowColor.
			@Override public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
				Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
				if (!getModel().isCellEditable(rowIndex, vColIndex)) c.setBackground(shadowRowColor);
				else if (rowIndex % 2 == 0) c.setBackground(evenRowColor);
				else c.setBackground(oddRowColor);
				return c;
			}
		
			// The header is built with tooltips looked up by model index, so each tooltip stays
			// with its column.
			@Override protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					@Override public String getToolTipText(MouseEvent e) {
						Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX(p.x);
						// Past the last column (the header is wider than the table) there is none.
						if (index < 0) return null;
						int realIndex = columnModel.getColumn(index).getModelIndex();
						return columnToolTips[realIndex];
					}
				};
			}
		};
		
		// The panel places the header itself (it is not in a scroll pane), and column indexes must
		// stay fixed.
		filterTable.getTableHeader().setReorderingAllowed(false);
		filterTable.setRowSelectionAllowed(false);
		// Editors are chosen by the class that getColumnClass reports, so each column gets its own
		// editor.
		filterTable.setDefaultEditor(Logic.class, new LogicEditor());
		filterTable.setDefaultEditor(Field.class, new FieldEditor());
		filterTable.setDefaultEditor(Operation.class, new OperationEditor());
		filterTable.setDefaultEditor(Value.class, new ValueEditor());

		// Right-click menu for deleting a row or inserting a row above the row under the mouse.
		filterTable.addMouseListener(new MouseAdapter() {
			JPopupMenu menu = new JPopupMenu();
			// Saved when the popup opens and read later by the menu item actions. On the trailing
			// blank row, delete does nothing and insert appends a row.
			int row;
			JMenuItem deleteItem = new JMenuItem(RESOURCE.getString("popup_Delete"));
			JMenuItem insertItem = new JMenuItem(RESOURCE.getString("popup_Insert"));
			{
				deleteItem.addActionListener(new ActionListener() {
					@Override public void actionPerformed(ActionEvent e) {
						LOGGER.info("Remove row "+row);
						filterTableModel.removeRow(row);
					}
				});
				insertItem.addActionListener(new ActionListener() {
					@Override public void actionPerformed(ActionEvent e) {
						LOGGER.info("Insert row "+row);
						filterTableModel.insertRowAt(row);
					}
				});
				menu.add(deleteItem);
				menu.add(insertItem);
			}
			
			// The popup trigger comes on press on some platforms and on release on others, so both
			// events are checked.
			@Override public void mousePressed(MouseEvent e) {
				if (menu.isPopupTrigger(e)) popup(e);
			}

			@Override public void mouseReleased(MouseEvent e) {
				if (menu.isPopupTrigger(e)) popup(e);
			}

			private void popup(MouseEvent e) {
				row = filterTable.rowAtPoint(e.getPoint());
				// A click below the last row gives -1 and opens no menu.
				if (row < 0) return;
				LOGGER.info("Popup for row = "+row);
				menu.show((Component) e.getSource(), e.getX(), e.getY());
			}
		});
		
		actionListeners.add(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				LOGGER.debug("Stop editing action");
				stopEditing();
			}
		});
		
		clearButton = new JButton(RESOURCE.getString("button_Clear"));
		clearButton.setToolTipText(RESOURCE.getString("clear_ToolTip"));
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LOGGER.debug("Clear button pressed");
				// stopEditing runs before the rows are cleared. Otherwise a pending edit would be
				// written to a row index past the end: for a non-field column that throws, and for
				// the field column it adds a new row.
				int res = JOptionPane.showConfirmDialog(AdvancedFilterImpl.this, 
						new JLabel(RESOURCE.getString("clear_Confirm_Text")), RESOURCE.getString("clear_Confirm_Title"), JOptionPane.YES_NO_OPTION);
				if (res == JOptionPane.YES_OPTION) {
					LOGGER.debug("Clear button confirmed");
					stopEditing();
					filterTableModel.removeAllRows();
				}
			}
		});
		performButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LOGGER.debug("Perform button pressed");
				int res = JOptionPane.showConfirmDialog(AdvancedFilterImpl.this, 
						new JLabel(RESOURCE.getString("perform_Confirm_Text")), RESOURCE.getString("perform_Confirm_Title"), JOptionPane.YES_NO_OPTION);
				if (res == JOptionPane.YES_OPTION) {
					LOGGER.debug("Perform button confirmed");
					performActions();
				}
			}
		});
		// GridBagLayout rows: header in row 0, table in row 1 (both span two columns), and buttons
		// in row 2. Clear's weight 1.0 takes the spare width and its EAST anchor pushes it next to
		// Perform.
		add(filterTable.getTableHeader(), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
		add(filterTable, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,5,5), 0, 0));
		add(clearButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,5,5), 0, 0));
		add(performButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,5,5), 0, 0));
	}
		
	/**
	 * Each character of the label is matched on its own against valueMask, so the mask describes
	 * one allowed character. Example: mask "[0-9]" with label "12a" fails at 'a'. An empty label
	 * always passes.
	 */
	private boolean checkValue(Value value, String valueMask) {
		Pattern p = Pattern.compile(valueMask);
		for (int i=0; i<value.label.length(); i++)
			if (!p.matcher(value.label.subSequence(i, i+1)).matches()) return false;
		return true;
	}
	
	/**
	 * Commits any open editor through setValueAt, then fires a full data change so every cell is
	 * rendered again with its current colour and editability.
	 */
	private void stopEditing() {
		LOGGER.debug("Stop editing");
		if (filterTable.getCellEditor() != null) filterTable.getCellEditor().stopCellEditing();
		filterTableModel.fireTableDataChanged();
	}
	
	/**
	 * Matches by name only, because rows hold their own Field copies. Returns null when no
	 * template has that name, and update() relies on that to drop rows.
	 */
	private Field getAvailableField(Field selectedField) {
		for (Field f : fields)
			if (selectedField.name.equals(f.name)) return f;
		return null;
	}
	
	/**
	 * Builds a row with one-element arrays: the template's first logic and first operation, and
	 * for a non-editable field its first value. Otherwise the value is an empty Value with id -1.
	 * The template must have at least one logic and one operation.
	 */
	private Field createSelectedField(Field availableField) {
		Logic[] logics = new Logic[]{ availableField.logics[0] };
		Operation[] operations = new Operation[]{ availableField.operations[0] };
		Value[] values = new Value[1];
		if (!availableField.isEditable) values[0] = availableField.values[0];
		else values[0] = new Value(-1, "");
		return new Field(availableField.name, availableField.label, logics, operations, values, availableField.valueMask);
	}
		
	private class LogicEditor extends DefaultCellEditor {
		/**
		 * editorComponent is already set here, because field initializers run after the super
		 * constructor has stored the JComboBox.
		 */
		JComboBox comboBox = (JComboBox) editorComponent;
		public LogicEditor() {
			super(new JComboBox());
			comboBox.setEditable(false);
			comboBox.addPopupMenuListener(fastPopupHider);
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			Logic selected;
			if (value instanceof Logic) selected = (Logic) value;
			else selected = (Logic)comboBox.getSelectedItem();
			comboBox.removeAllItems();

			// The combo is filled again on every edit with the logics of the row's current field,
			// since different fields allow different logics.
			Field selectedField = filterTableModel.getField(row);
			Field availableField = getAvailableField(selectedField);
			for (int i=0; i<availableField.logics.length; i++) comboBox.addItem(availableField.logics[i]);

			comboBox.setSelectedItem(selected);
			// If the current logic is not one of this field's logics, the first one is selected.
			if (comboBox.getSelectedIndex() < 0) comboBox.setSelectedIndex(0);
			LOGGER.debug("Logic editor created");
			return comboBox;
		}
	}

	private class FieldEditor extends DefaultCellEditor {
		JComboBox comboBox = (JComboBox) editorComponent;
		public FieldEditor() {
			super(new JComboBox());
			comboBox.setEditable(false);
			comboBox.addPopupMenuListener(fastPopupHider);
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			Field selected;
			// The row holds its own Field, so it is mapped back to the matching template before it
			// is selected in the list. On the blank row the value is "", so the combo's last
			// selection is used.
			if (value instanceof Field) selected = getAvailableField((Field) value);
			else selected = (Field) comboBox.getSelectedItem();
			comboBox.removeAllItems();
			// With no templates the combo stays empty and no item is selected.
			if (fields.size() == 0) return comboBox;

			for (Field f : fields) comboBox.addItem(f);

			comboBox.setSelectedItem(selected);
			if (comboBox.getSelectedIndex() < 0) comboBox.setSelectedIndex(0);
			LOGGER.debug("Field editor created");

			return comboBox;
		}
	}

	private class OperationEditor extends DefaultCellEditor {
		private JComboBox comboBox = (JComboBox) editorComponent;
		
		public OperationEditor() {
			super(new JComboBox());
			comboBox.setEditable(false);
			comboBox.addPopupMenuListener(fastPopupHider);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			Operation selected;
			if (value instanceof Operation) selected = (Operation)value;
			else selected = (Operation)comboBox.getSelectedItem();
			comboBox.removeAllItems();

			Field selectedField = filterTableModel.getField(row);
			Field availableField = getAvailableField(selectedField);
			// Operations come from the template of the row's current field, and the current
			// operation is kept only if that list contains it.
			for (Operation op : availableField.operations) comboBox.addItem(op);

			comboBox.setSelectedItem(selected);
			if (comboBox.getSelectedIndex() < 0) comboBox.setSelectedIndex(0);
			LOGGER.debug("Operation editor created");

			return comboBox;
		}
	}

	/**
	 * Uses a plain text field when the template has no values. Otherwise it uses a combo, which is
	 * editable only for isEditable fields. Both share one MaskedDocumentFilter whose mask is set
	 * again for every row. isCombo records which component was returned.
	 */
	private class ValueEditor extends AbstractCellEditor implements TableCellEditor {
		private JTextField textField;
		private JComboBox comboBox;
		private MaskedDocumentFilter valueFilter;
		private boolean isCombo = false;
		
		public ValueEditor() {
			comboBox = new JComboBox();
			textField = new JTextField();
			valueFilter = new MaskedDocumentFilter();
			((AbstractDocument)((JTextField)comboBox.getEditor().getEditorComponent()).getDocument()).setDocumentFilter(valueFilter);
			((JTextField)comboBox.getEditor().getEditorComponent()).addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					comboBox.setSelectedItem(comboBox.getEditor().getItem());
					stopCellEditing();
				}
			});
			comboBox.addPopupMenuListener(fastPopupHider);
			((AbstractDocument)textField.getDocument()).setDocumentFilter(valueFilter);
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// A null cell value is shown as empty text.
			if (value == null) value = new String();
			Field availableField = getAvailableField(filterTableModel.getField(row));
			valueFilter.setMaskPattern(availableField.valueMask);

			LOGGER.debug("Value editor created");
			if (availableField.values.length == 0) {
				textField.setText(value.toString());
				isCombo = false;
				return textField;
			}
			comboBox.removeAllItems();

			for (Value v : availableField.values) comboBox.addItem(v);

			comboBox.setEditable(availableField.isEditable);
			comboBox.setSelectedItem(value);
			isCombo = true;
			return comboBox;
		}

		@Override
		public Value getCellEditorValue() {
			// For an editable combo the typed text is matched against the item labels. Example:
			// items "Yes" and "No" with "No" typed returns that existing Value with its id, while
			// "Maybe" returns Value(-1, "Maybe"). A text field always gives id -1.
			if (isCombo) {
				if (comboBox.isEditable()) {
					String res = comboBox.getEditor().getItem().toString();
					for (int i=0; i<comboBox.getItemCount(); i++)
						if (comboBox.getItemAt(i).toString().equals(res))
							return (Value)comboBox.getItemAt(i);
					return new Value(-1, res);
				}
				return (Value)comboBox.getSelectedItem();
			}
			else return new Value(-1, textField.getText());
		}
	}
	
	/**
	 * data holds only complete conditions. The table shows one more, blank row after them, where a
	 * new condition starts.
	 */
	private class FilterTableModel extends AbstractTableModel {
		private String[] columnNames;
		private Vector<Field> data = new Vector<Field>();
	
		private Class[] columnClasses;
		public FilterTableModel() {
			columnNames = new String[] {
				RESOURCE.getString("Column_Logic"), 
				RESOURCE.getString("Column_Field"), 
				RESOURCE.getString("Column_Operation"), 
				RESOURCE.getString("Column_Value")
			};
			columnClasses = new Class[]{ Logic.class, Field.class, Operation.class, Value.class };
		}

		/**
		 * Inserts a row with the first template and opens the field combo with its popup, so the
		 * user picks the field at once. Needs at least one template, since firstElement throws on
		 * an empty vector.
		 */
		public void insertRowAt(int row) {
			data.add(row, createSelectedField(fields.firstElement()));
			fireTableRowsInserted(row, row);
			filterTable.editCellAt(row, C_FIELD);
			((JComboBox)filterTable.getEditorComponent()).showPopup();
		}
		
		@Override public Class<?> getColumnClass(int column) { return columnClasses[column]; }
		@Override public int getColumnCount() { return 4; }
		@Override public String getColumnName(int columnIndex) {return columnNames[columnIndex]; }
		/**
		 * One extra row for the blank entry row. Example: two conditions give three table rows.
		 */
		@Override public int getRowCount() { return data.size()+1; }
		public int  getCompleteRowCount() {return data.size();}
		
		@Override public Object getValueAt(int rowIndex, int columnIndex) {
			// Every cell of the blank row shows an empty string.
			if (data.size() <= rowIndex) return "";
			switch (columnIndex) {
				case C_LOGIC: return getLogic(rowIndex);
				case C_FIELD: return getField(rowIndex);
				case C_OPERATION: return getOperation(rowIndex);
				case C_VALUE: return getValue(rowIndex);
			}
			return null;
		}
		
		@Override
		public void setValueAt(Object obj, int rowIndex, int columnIndex) {
			if (obj == null) return;
			if (columnIndex < C_LOGIC || columnIndex > C_VALUE) return;
			Field row = getRow(rowIndex);
			// On the blank row only a field choice is accepted. It appends a new condition built
			// from that field.
			if (row == null) {
				if (columnIndex != C_FIELD) throw new RuntimeException("AdvancedFilter internal error: setValueAt() was called for new row, but value is not field.");
				addRow(createSelectedField((Field)obj));
			}
			else {
				Object oldValue = getValueAt(rowIndex, columnIndex);
				// A choice equal to the current value changes nothing and fires no update.
				if (obj.equals(oldValue)) return; //do not update if value wasn't changed
				switch (columnIndex) {
					case C_LOGIC:
						row.logics[0] = (Logic)obj;
						break;
					// On a field change, the old logic and operation stay only if the new field
					// lists the same instances (compared with ==); otherwise its first ones are
					// used. The old value stays only if each of its characters passes the new
					// mask. A non-editable field always takes its first value.
					case C_FIELD: {
						Field oldRow = data.get(rowIndex);
						Logic oldLogic = oldRow.logics[0];
						Operation oldOperation = oldRow.operations[0];
						Field newField = (Field)obj;
						Logic[] newLogics = new Logic[] {newField.logics[0]};
						Operation[] newOperations = new Operation[] {newField.operations[0]};
						Value[] newValues = new Value[] {oldRow.values[0]};
						for (Logic l : newField.logics) 
							if (l == oldLogic) newLogics[0] = oldLogic;
						for (Operation op : newField.operations)
							if (op == oldOperation) newOperations[0] = oldOperation;
						if (!checkValue(newValues[0], newField.valueMask)) 
							newValues[0] = new Value(-1, "");
						if (!newField.isEditable) newValues[0] = newField.values[0];
						Field newRow = new Field(newField.name, newField.label, newLogics, newOperations, newValues, newField.valueMask);
						data.set(rowIndex, newRow);
					}	break;
					case C_OPERATION:
						row.operations[0] = (Operation)obj;
						break;
					case C_VALUE:
						row.values[0] = (Value)obj;
						break;
				}
				fireTableRowsUpdated(rowIndex, rowIndex);
			}
		}
	
		private void addRow(Field row) { data.add(row); fireTableRowsInserted(data.size()-1, data.size()-1); }
		/**
		 * The size is read before clearing, so the event covers the old rows. An empty model still
		 * fires the range 0..0.
		 */
		public void removeAllRows() { int last = data.size(); data.clear(); fireTableRowsDeleted(0, last>0 ? last-1 : 0); }
	
		private Field getRow(int rowIndex) {
			if (rowIndex < data.size()) return data.get(rowIndex);
			else return null;
		}
		
		/**
		 * The field column is always editable so that the blank row can start a condition. The
		 * first condition has no logic, and the other cells of the blank row are locked.
		 */
		@Override public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == C_FIELD) return true;
			if (rowIndex == 0 && columnIndex == C_LOGIC) return false;
			if (data.size() <= rowIndex) return false;
			return true;
		}

		public void removeRow(int i) {
			// Indexes at or past the last condition are ignored, including the blank row.
			if (data.size() <= i) return;
			data.remove(i);
			fireTableRowsDeleted(i, i);
		}

		public Logic getLogic(int row) { 
			if (row == 0) return null; 
			return data.get(row).logics[0];
		}

		public Field getField(int row) { return data.get(row); }
		public Operation getOperation(int row) { return data.get(row).operations[0]; }
		public Value getValue(int row) { return data.get(row).values[0]; }
		
		/**
		 * Returns the live vector, and setSelectedFields keeps the caller's vector. Changes
		 * through either reference reach the table.
		 */
		public Vector<Field> getSelectedFields() { return data; }
		public void setSelectedFields(Vector<Field> selectedFields) { data = selectedFields; fireTableDataChanged(); }
		/**
		 * Drops the rows whose field name is no longer among the available fields.
		 */
		public void update() {
			// Goes backwards so that removing an element does not shift the next one past the
			// loop.
			for (int i = data.size()-1; i >= 0; i--)
				if (getAvailableField(data.get(i)) == null) data.remove(i);
			fireTableDataChanged();
		}
	}

	@Override
	public void addActionListener(ActionListener l) {
		LOGGER.info("Add action listener");
		actionListeners.add(l);
	}

	@Override
	public void removeActionListener(ActionListener l) {
		LOGGER.info("Removing action listener");
		int i = actionListeners.indexOf(l);
		// Requires an index above 0: a listener that is not found (-1) is ignored, and the
		// internal stop-editing listener at index 0 can never be removed.
		if (i > 0) {
			LOGGER.info("Removed!");
			actionListeners.remove(i);
		}
	}

	@Override
	public ActionListener[] getActionListeners() {
		LOGGER.info("Get action listeners");
		// Shows only listeners added from outside, leaving out the internal one at index 0.
		if (actionListeners.size() > 1) 
			return actionListeners.subList(1, actionListeners.size()).toArray(new ActionListener[0]);
		else return new ActionListener[0];
	}

	@Override
	public void setAvailableFields(Vector<Field> fields) {
		LOGGER.info("Set available fields ["+fields.size()+"]");
		// The given vector is kept directly, not copied. Rows of fields it lacks are dropped.
		this.fields = fields;
		filterTableModel.update();
	}

	@Override
	public void addAvailableField(Field field) {
		LOGGER.info("Add available field (name = "+field.name+", label = "+field.label);
		// A field already present by equals is not added twice. No table refresh is needed, since
		// adding a template cannot make any row invalid.
		if (fields.indexOf(field) < 0) fields.add(field);
	}

	@Override
	public void removeAvailableField(Field field) {
		LOGGER.info("Add available field (name = "+field.name+", label = "+field.label);
		fields.remove(field);
		// Rows whose field name no longer matches any template are dropped.
		filterTableModel.update();
	}

	@Override
	public Vector<Field> getSelectedFields() {
		LOGGER.info("Get selected fields");
		return filterTableModel.getSelectedFields();
	}

	@Override
	public void setSelectedFields(Vector<Field> fields) {
		LOGGER.info("Set selected fields ["+fields.size()+"]");
		filterTableModel.setSelectedFields(fields);
	}
}
