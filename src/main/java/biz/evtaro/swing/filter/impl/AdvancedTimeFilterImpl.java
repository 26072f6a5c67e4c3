/*
 * Builds a Swing panel that pairs a time-span combo box and two date-time controls with an
 * editable table of filter conditions, where each row holds one logic, field, operation and value
 * taken from a list of available fields. The combo-box cell editors fill their choices from the
 * available field whose name matches the row's field. The table model keeps one extra blank row at
 * the bottom, and choosing a field there adds a new condition. A confirmed Perform notifies the
 * action listeners in order: the first, registered by the constructor, commits any open edit and
 * refreshes the time controls before callers read the selected fields or dates. Span and date
 * changes all route through update(), which rewrites whichever ends of the range the chosen span
 * fixes.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.swing.datetime.JDateTime;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.TimeSpan;
import biz.evtaro.swing.filter.AdvancedFilter;
import biz.evtaro.swing.filter.TimeFilter;
import biz.evtaro.swing.filter.entities.Field;
import biz.evtaro.swing.filter.entities.Logic;
import biz.evtaro.swing.filter.entities.Operation;
import biz.evtaro.swing.filter.entities.Value;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;

/**
 * Default implementation of AdvancedFilter.
 *
 *
 */
public class AdvancedTimeFilterImpl extends javax.swing.JPanel implements AdvancedFilter, TimeFilter
{
    private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(AdvancedTimeFilterImpl.class);
    /**
     * AdvancedFilter resources.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(AdvancedFilterImpl.class.getName());
    /**
     * Panel with Time controls.
     */
    private javax.swing.JPanel timeSidePanel;
    /**
     * Model of the table with filter conditions.
     */
    private FilterTableModel filterTableModel;
    /**
     * Table with filter conditions.
     */
    private javax.swing.JTable filterTable;
    /**
     * Perform button.
     */
    private javax.swing.JButton performButton;
    /**
     * Clear button.
     */
    private javax.swing.JButton clearButton;
    /**
     * List of listeners of actions perform by AdvanedFilter (fired when performButton pressed).
     */
    private java.util.List<java.awt.event.ActionListener> actionListeners = new java.util.LinkedList<java.awt.event.ActionListener>();
    /**
     * Available fields.
     */
    private java.util.Vector<Field> fields = new java.util.Vector<Field>();
    //Table column indexes.
    /**
     * 0 - logic column index.
     */
    private static final int C_LOGIC = 0;
    /**
     * 1 - field column index.
     */
    private static final int C_FIELD = 1;
    /**
     * 2 - operation column index.
     */
    private static final int C_OPERATION = 2;
    /**
     * 3 - value column index.
     */
    private static final int C_VALUE = 3;
    //Table colors.
    /**
     * Color of odd rows.
     */
    private java.awt.Color oddRowColor;
    /**
     * Color of even rows.
     */
    private java.awt.Color evenRowColor;
    /**
     * Color of disabled rows.
     */
    private java.awt.Color shadowRowColor;
    //Table tool tips (AdvancedFilter resource file is used)
    /**
     * Table columns tooltips.
     */
    private static final String[] columnToolTips =
    {
        RESOURCE.getString("logic_ToolTip"),
        RESOURCE.getString("field_ToolTip"),
        RESOURCE.getString("operation_ToolTip"),
        RESOURCE.getString("value_ToolTip")
    };
    /**
     * Stops table editing when an editor's popup is hidden.
     */
    private javax.swing.event.PopupMenuListener fastPopupHider = new javax.swing.event.PopupMenuListener()
    {

        public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt)
        {
        }

        public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt)
        {
            // Committing as soon as a combo popup closes makes a choice take effect at once,
            // without the user having to leave the cell.
            stopEditing();
        }

        public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt)
        {
        }
    };

    /**
     * Runs the listeners in list order, so the internal commit-and-refresh listener at index 0
     * runs before any listener added through addActionListener.
     */
    private void performActions()
    {
        for (java.awt.event.ActionListener actionListener : actionListeners)
        {
            // A new event is built for each listener, always with this panel as source and the
            // command "perform".
            actionListener.actionPerformed(new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED, "perform"));
        }
    }

    /**
     * Creates AdvancedFilter panel and instance.
     */
    public AdvancedTimeFilterImpl()
    {
        // GridBagLayout is required because every add() call at the end of the constructor passes
        // GridBagConstraints.
        super(new java.awt.GridBagLayout());
        LOGGER.debug("Constructor");
        performButton = new javax.swing.JButton(RESOURCE.getString("button_Perform"));
        performButton.setToolTipText(RESOURCE.getString("perform_ToolTip"));

        LOGGER.debug("Init time components");
        // The time controls must exist before the update() call on the next line and before the
        // layout code, which both use them.
        initTimeComponents();

        // No time span has been added yet, so the combo box has no selection and this call only
        // sets and releases the update guard.
        update();

        LOGGER.debug("Init AdvancedFilter components");
        //set table colors and create table
        oddRowColor = new java.awt.Color(new Integer(RESOURCE.getString("oddRowColor_R")), new Integer(RESOURCE.getString("oddRowColor_G")), new Integer(RESOURCE.getString("oddRowColor_B")));
        // Each colour is read as three separate R, G and B strings from the bundle. A non-numeric
        // entry makes new Integer throw NumberFormatException, so the constructor fails.
        evenRowColor = new java.awt.Color(new Integer(RESOURCE.getString("evenRowColor_R")), new Integer(RESOURCE.getString("evenRowColor_G")), new Integer(RESOURCE.getString("evenRowColor_B")));
        shadowRowColor = new java.awt.Color(new Integer(RESOURCE.getString("shadowRowColor_R")), new Integer(RESOURCE.getString("shadowRowColor_G")), new Integer(RESOURCE.getString("shadowRowColor_B")));
        // Empty tooltip resources become null so the header shows no tooltip for that column. The
        // array is static, so a later instance finds null there already and leaves it.
        for (int i = 0; i < columnToolTips.length; i++)
        {
            if ("".equals(columnToolTips[i]))
            {
                columnToolTips[i] = null;
            }
        }

        filterTableModel = new FilterTableModel();

        // Overrides rendering so shading follows the model's isCellEditable, and supplies a header
        // that shows a tooltip for each column.
        filterTable = new javax.swing.JTable(filterTableModel)
        {
            // non-editable cells are shaded, editable rows alternate colors
            public java.awt.Component prepareRenderer(javax.swing.table.TableCellRenderer renderer, int rowIndex, int vColIndex)
            {
                java.awt.Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                // Shading follows editability rather than the column. For example, with two
                // conditions, row 0's logic cell is shaded, and so is every cell of trailing row 2
                // except Field. Other cells alternate by even or odd view row.
                if (!getModel().isCellEditable(rowIndex, vColIndex))
                {
                    c.setBackground(shadowRowColor);
                }
                else if (rowIndex % 2 == 0)
                {
                    c.setBackground(evenRowColor);
                }
                else
                {
                    c.setBackground(oddRowColor);
                }
                return c;
            }

            protected javax.swing.table.JTableHeader createDefaultTableHeader()
            {
                return new javax.swing.table.JTableHeader(columnModel)
                {
                    // tooltip of the column at the mouse x
                    public String getToolTipText(java.awt.event.MouseEvent e)
                    {
                        java.awt.Point p = e.getPoint();
                        // Gives the view column under the mouse x position.
                        int index = columnModel.getColumnIndexAtX(p.x);
                        // Past the last column (the header is wider than the table) there is none.
                        if (index < 0)
                        {
                            return null;
                        }
                        // Maps the view column to its model column so the tooltip stays with its
                        // column. With reordering disabled below, the two indexes are the same.
                        int realIndex = columnModel.getColumn(index).getModelIndex();
                        return columnToolTips[realIndex];
                    }
                };
            }
        };
        // The header is placed in the layout by hand, so column drags are switched off to keep it
        // and the tooltip lookup in step with the model.
        filterTable.getTableHeader().setReorderingAllowed(false);
        filterTable.setRowSelectionAllowed(false);
        // Editors are chosen by the class that getColumnClass reports for each column, so each of
        // the four columns gets its own editor.
        filterTable.setDefaultEditor(Logic.class, new LogicEditor());
        filterTable.setDefaultEditor(Field.class, new FieldEditor());
        filterTable.setDefaultEditor(biz.evtaro.swing.filter.entities.Operation.class, new OperationEditor());
        filterTable.setDefaultEditor(Value.class, new ValueEditor());

        filterTable.addMouseListener(new MouseAdapter()
        {

            // One menu is reused for every popup. The row field keeps the row under the mouse when
            // the menu was last shown, and both menu items act on that row.
            JPopupMenu menu = new JPopupMenu();
            int row;
            JMenuItem deleteItem = new JMenuItem(RESOURCE.getString("popup_Delete"));
            JMenuItem insertItem = new JMenuItem(RESOURCE.getString("popup_Insert"));

            {
                deleteItem.addActionListener(new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        LOGGER.info("Remove row " + row);
                        // On the trailing blank row this does nothing, because removeRow ignores
                        // indexes at or past the end of the data.
                        filterTableModel.removeRow(row);
                    }
                });
                insertItem.addActionListener(new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        LOGGER.info("Insert row " + row);
                        // On the trailing blank row the index equals the number of conditions, so
                        // the new condition is appended.
                        filterTableModel.insertRowAt(row);
                    }
                });
                menu.add(deleteItem);
                menu.add(insertItem);
            }

            public void mousePressed(MouseEvent e)
            {
                // Both press and release are checked because the popup trigger arrives on
                // different mouse events on different platforms.
                if (menu.isPopupTrigger(e))
                {
                    popup(e);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                if (menu.isPopupTrigger(e))
                {
                    popup(e);
                }
            }

            private void popup(MouseEvent e)
            {
                row = filterTable.rowAtPoint(e.getPoint());
                // rowAtPoint gives -1 below the last row, and no menu is shown there.
                if (row < 0)
                {
                    return;
                }
                LOGGER.info("Popup for row = " + row);
                menu.show((java.awt.Component) e.getSource(), e.getX(), e.getY());
            }
        });
        //AdvancedFilter actions 
        //Perform stops editing of filterTable
        actionListeners.add(new java.awt.event.ActionListener()
        {

            // Added first, so it sits at index 0 of actionListeners. removeActionListener never
            // removes that index, and getActionListeners leaves it out.
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                LOGGER.debug("Stop editing action");
                // Commits the open cell edit, then refreshes the time part (the outer update(),
                // not the model's), so later listeners read current values.
                stopEditing();
                update();
            }
        });

        //Clear button clears filterTable
        clearButton = new javax.swing.JButton(RESOURCE.getString("button_Clear"));
        clearButton.setToolTipText(RESOURCE.getString("clear_ToolTip"));
        clearButton.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                LOGGER.debug("Clear button pressed");
                int res = javax.swing.JOptionPane.showConfirmDialog(AdvancedTimeFilterImpl.this,
                        new javax.swing.JLabel(RESOURCE.getString("clear_Confirm_Text")),
                        RESOURCE.getString("clear_Confirm_Title"),
                        javax.swing.JOptionPane.YES_NO_OPTION);
                // Only an explicit Yes clears the rows. No or closing the dialog leaves the table
                // as it is.
                if (res == javax.swing.JOptionPane.YES_OPTION)
                {
                    LOGGER.debug("Clear button confirmed");
                    // The open editor is closed first, so it is not left editing a row that
                    // removeAllRows is about to delete.
                    stopEditing();
                    filterTableModel.removeAllRows();
                }
            }
        });

        //Perform button performs all action listeners from list
        performButton.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                LOGGER.debug("Perform button pressed");
                int res = javax.swing.JOptionPane.showConfirmDialog(AdvancedTimeFilterImpl.this,
                        new javax.swing.JLabel(RESOURCE.getString("perform_Confirm_Text")),
                        RESOURCE.getString("perform_Confirm_Title"),
                        javax.swing.JOptionPane.YES_NO_OPTION);
                // Only a confirmed Perform notifies the listeners.
                if (res == javax.swing.JOptionPane.YES_OPTION)
                {
                    LOGGER.debug("Perform button confirmed");
                    performActions();
                }
            }
        });
        //Set Layout
        add(timeSidePanel, new java.awt.GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(0, 0, 5, 5), 0, 0));

        // JTable shows its header by itself only inside a JScrollPane, so the header gets its own
        // grid cell above the table. Both span columns 1 and 2 with horizontal weight 1, so they
        // widen together.
        add(filterTable.getTableHeader(), new java.awt.GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));
        add(filterTable, new java.awt.GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 5, 5), 0, 0));
        // Column 1 takes the spare width and is anchored east, so Clear sits just left of Perform
        // in column 2.
        add(clearButton, new java.awt.GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(0, 0, 5, 5), 0, 0));
        add(performButton, new java.awt.GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(0, 0, 5, 5), 0, 0));

    }
    /////////////////////////DATE_TIME FILTER
    private void initTimeComponents()
    {


        // Creates the time-span combo box, the from and to date-time controls and the side panel
        // that stacks them. The constructor calls this before update() and before the layout code.
        timeSidePanel = new javax.swing.JPanel();
        jComboBoxTimeSpan = new javax.swing.JComboBox();
        jDateTimeFrom = new JDateTime();
        jDateTimeTo = new JDateTime();
        // The two date buttons show the from and to icons instead of text.
        jDateTimeFrom.getButton().setText("");
        jDateTimeFrom.getButton().setIcon(JDateTime.fromIcon);
        jDateTimeTo.getButton().setText("");
        jDateTimeTo.getButton().setIcon(JDateTime.toIcon);

        timeSidePanel.setLayout(new BoxLayout(timeSidePanel, BoxLayout.Y_AXIS));

        // A span selection and a change to either date all go through update(), which recomputes
        // the ends the span controls.
        jComboBoxTimeSpan.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                update();
            } // end actionPerformed()
        });
        jDateTimeFrom.addChangeListener(new ChangeListener()
        {

            public void stateChanged(ChangeEvent evt)
            {
                update();
            } // end stateChanged()
        });
        jDateTimeTo.addChangeListener(new ChangeListener()
        {

            public void stateChanged(ChangeEvent evt)
            {
                update();
            } // end stateChanged()
        });        // End listeners


        // The glue at the top pushes the three controls to the bottom of the vertical box when the
        // side panel is taller than they need.
        timeSidePanel.add(Box.createVerticalGlue());
        timeSidePanel.add(jComboBoxTimeSpan); // Add time span combo box
        timeSidePanel.add(Box.createVerticalStrut(8));
        timeSidePanel.add(jDateTimeFrom); // Add date time controls
        timeSidePanel.add(Box.createVerticalStrut(8));
        timeSidePanel.add(jDateTimeTo); // Add date time controls
    }

    ///////////////////////////////////
    /**
     * Check whether all letters of value match in valueMask. Returns true if it is OK
     * or false if some letters don't match valueMask.
     *
     * @param value Value object
     * @param valueMask Field mask
     * @return true if all letters of value are match valueMask or false if some letters don't match valueMask.
     */
    private boolean checkValue(Value value, String valueMask)
    {
        // The mask is compiled on every call, and each character of the label is matched alone as
        // a one-character string. For example, with mask "[0-9]" the label "12a" fails at 'a'.
        Pattern p = Pattern.compile(valueMask);
        // An empty label never enters the loop, so it always passes.
        for (int i = 0; i < value.label.length(); i++)
        {
            if (!p.matcher(value.label.subSequence(i, (i + 1))).matches())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Method calls stopCellEditing() method of table's cell editor (without cancel editing).
     * It is needed for saving an already edited value.
     */
    private void stopEditing()
    {
        LOGGER.debug("Stop editing");
        // getCellEditor is null when no cell is being edited, and then there is nothing to commit.
        if (filterTable.getCellEditor() != null)
        {
            filterTable.getCellEditor().stopCellEditing();
        }
        // Repaints every row, because the shading of cells depends on how many conditions exist.
        filterTableModel.fireTableDataChanged();
    }

    /**
     * Find field in fields Vector, equals to selectedField and return it.
     *
     * @param selectedField selectedField
     * @return field in fields Vector, equals to selectedField and return it, of null if not found.
     */
    private Field getAvailableField(Field selectedField)
    {
        // Matches by name only and returns the available instance, not the row's copy. It returns
        // null when no available field has that name.
        for (Field f : fields)
        {
            if (selectedField.name.equals(f.name))
            {
                return f;
            }
        }
        return null;
    }

// Work with table model
    /**
     * Creates selected field from available field. The first logic and operation of the available field are used.
     *
     * @param availableField available field.
     * @return selected field.
     */
    private Field createSelectedField(Field availableField)
    {
        // Assumes the available field has at least one logic and one operation. A non-editable
        // field must also have at least one value.
        Logic[] logics = new Logic[]
        {
            availableField.logics[0]
        };
        Operation[] operations = new Operation[]
        {
            availableField.operations[0]
        };
        Value[] values = new Value[1];
        if (!availableField.isEditable)
        {
            values[0] = availableField.values[0];
        }
        else
        {
            // An editable field starts with a blank value whose first constructor argument is -1,
            // as in other blank values in this panel.
            values[0] = new Value(-1, "");
        }
        // The single-element arrays are new for each row, so setValueAt's in-place writes to
        // logics[0], operations[0] and values[0] change only this row.
        return new Field(availableField.name, availableField.label, logics, operations, values, availableField.valueMask);
    }

    /**
     * Editor for the Logic column of the table.
     */
    private class LogicEditor extends javax.swing.DefaultCellEditor
    {

        javax.swing.JComboBox comboBox;

        public LogicEditor()
        {
            super(new javax.swing.JComboBox());
            comboBox = (javax.swing.JComboBox) getComponent();
            comboBox.setEditable(false);
            comboBox.addPopupMenuListener(fastPopupHider);
        }

        /**
         * Rebuilds the choices each time from the logics of the available field that matches the
         * row's field name.
         */
        public java.awt.Component getTableCellEditorComponent(javax.swing.JTable table, Object value,
                boolean isSelected, int row, int column)
        {
            Logic selected;
            // Row 0 has a null logic and the trailing row has an empty string, so both fall back
            // to the combo box's previous selection.
            if (value instanceof Logic)
            {
                selected = (Logic) value;
            }
            else
            {
                selected = (Logic) comboBox.getSelectedItem();
            }
            comboBox.removeAllItems();
            Field selectedField = filterTableModel.getField(row);
            Field availableField = getAvailableField(selectedField);

            for (int i = 0; i < availableField.logics.length; i++)
            {
                comboBox.addItem(availableField.logics[i]);
            }
            comboBox.setSelectedItem(selected);
            // If the current logic is not among the choices, the first choice is selected instead.
            if (comboBox.getSelectedIndex() < 0)
            {
                comboBox.setSelectedIndex(0);
            }
            LOGGER.debug("Logic editor created");
            return comboBox;
        }
    }

    /**
     * Editor for the Field column of the table.
     */
    private class FieldEditor extends javax.swing.DefaultCellEditor
    {

        javax.swing.JComboBox comboBox;

        public FieldEditor()
        {
            super(new javax.swing.JComboBox());
            comboBox = (javax.swing.JComboBox) getComponent();
            comboBox.setEditable(false);
            comboBox.addPopupMenuListener(fastPopupHider);
        }

        /**
         * The choices are every available field, in list order.
         */
        public java.awt.Component getTableCellEditorComponent(javax.swing.JTable table, Object value,
                boolean isSelected, int row, int column)
        {
            Field selected;
            if (value instanceof Field)
            {
                // The row's copy is swapped for the available instance of the same name, so the
                // combo box, which holds available instances, can select it.
                selected = getAvailableField((Field) value);
            }
            else
            {
                selected = (Field) comboBox.getSelectedItem();
            }
            comboBox.removeAllItems();

            if (fields.size() == 0)
            {
                // With no available fields the combo box stays empty. Its null value is then
                // ignored by setValueAt, so no row is added.
                return comboBox;
            }
            for (Field f : fields)
            {
                comboBox.addItem(f);
            }
            comboBox.setSelectedItem(selected);
            if (comboBox.getSelectedIndex() < 0)
            {
                // If the row's field is no longer offered, the first available field is selected.
                comboBox.setSelectedIndex(0);
            }
            LOGGER.debug("Field editor created");
            return comboBox;
        }
    }

    /**
     * Editor for the Operation column of the table.
     */
    private class OperationEditor extends javax.swing.DefaultCellEditor
    {

        private javax.swing.JComboBox comboBox;

        public OperationEditor()
        {
            super(new javax.swing.JComboBox());
            comboBox = (javax.swing.JComboBox) getComponent();
            comboBox.setEditable(false);
            comboBox.addPopupMenuListener(fastPopupHider);
        }

        public Component getTableCellEditorComponent(javax.swing.JTable table, Object value,
                boolean isSelected, int row, int column)
        {

            biz.evtaro.swing.filter.entities.Operation selected;

            if (value instanceof biz.evtaro.swing.filter.entities.Operation)
            {
                selected = (biz.evtaro.swing.filter.entities.Operation) value;
            }
            else
            {
                selected = (biz.evtaro.swing.filter.entities.Operation) comboBox.getSelectedItem();
            }
            comboBox.removeAllItems();
            // The operations offered come from the available field that matches this row's field
            // name.
            Field selectedField = filterTableModel.getField(row);


            Field availableField = getAvailableField(selectedField);
            for (biz.evtaro.swing.filter.entities.Operation op : availableField.operations)
            {
                comboBox.addItem(op);
            }
            // Keeps the current operation if it is among the choices. Otherwise the first choice
            // is selected.
            comboBox.setSelectedItem(selected);
            if (comboBox.getSelectedIndex() < 0)
            {
                comboBox.setSelectedIndex(0);
            }
            LOGGER.debug("Operation editor created");
            return comboBox;
        }
    }

    /**
     * Value editor. Uses  MaskedDocumentFilter for masking comboBox and textField.
     */
    private class ValueEditor extends javax.swing.AbstractCellEditor implements javax.swing.table.TableCellEditor
    {

        /**
         * Text field of the value editor.
         */
        private javax.swing.JTextField textField;
        /**
         * Combo box of the value editor.
         */
        private javax.swing.JComboBox comboBox;
        /**
         * MaskedDocumentFilter for masking textField and comboBox.
         */
        private MaskedDocumentFilter valueFilter;
        /**
         * Records which component the last getTableCellEditorComponent returned, so
         * getCellEditorValue reads from that same component.
         */
        private boolean isCombo = false;

        public ValueEditor()
        {
            comboBox = new javax.swing.JComboBox();
            textField = new javax.swing.JTextField();
            // One filter instance is installed on both the combo box's text editor and the text
            // field, so the mask set for each edit applies to whichever one is shown.
            valueFilter = new MaskedDocumentFilter();
            ((AbstractDocument) ((javax.swing.JTextField) comboBox.getEditor().getEditorComponent()).getDocument()).setDocumentFilter(valueFilter);
            ((javax.swing.JTextField) comboBox.getEditor().getEditorComponent()).addActionListener(new java.awt.event.ActionListener()
            {

                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    // Pressing Enter in the editable combo box copies the typed text into its
                    // selection before ending the edit.
                    comboBox.setSelectedItem(comboBox.getEditor().getItem());
                    stopCellEditing();
                }
            });
            comboBox.addPopupMenuListener(fastPopupHider);
            ((AbstractDocument) textField.getDocument()).setDocumentFilter(valueFilter);
        }

        public Component getTableCellEditorComponent(javax.swing.JTable table, Object value,
                boolean isSelected, int row, int column)
        {
            if (value == null)
            {
                // A null cell value is shown as empty text.
                value = new String();
            }
            Field availableField = getAvailableField(filterTableModel.getField(row));
            // The mask comes from the row's available field and is set again on every edit,
            // because rows can use different fields.
            valueFilter.setMaskPattern(availableField.valueMask);
            LOGGER.debug("Value editor created");
            // A field with no predefined values is edited in the plain text field.
            if (availableField.values.length == 0)
            {
                textField.setText(value.toString());
                isCombo = false;
                return textField;
            }

            comboBox.removeAllItems();

            for (Value v : availableField.values)
            {
                comboBox.addItem(v);
            }
            // Only an editable field lets the user type a value that is not in the list.
            comboBox.setEditable(availableField.isEditable);
            // If the value is not among the items, the combo box keeps whatever it has selected.
            comboBox.setSelectedItem(value);
            isCombo = true;
            return comboBox;
        }

        @Override
        public Value getCellEditorValue()
        {
            if (isCombo)
            {
                // Typed text is compared with each item's toString(). For example, with items
                // shown as "Low" and "High", typing "High" returns that predefined Value, while
                // "Mid" returns a new Value with -1 and "Mid".
                if (comboBox.isEditable())
                {
                    String res = comboBox.getEditor().getItem().toString();
                    for (int i = 0; i < comboBox.getItemCount(); i++)
                    {
                        if (comboBox.getItemAt(i).toString().equals(res))
                        {
                            return (Value) comboBox.getItemAt(i);
                        }
                    }
                    return new Value(-1, res);
                }
                else
                {
                    // When the field is not editable, the value can only be one of the listed
                    // items.
                    return (Value) comboBox.getSelectedItem();
                }
            }
            // Text-field edits always produce a new Value with -1 as the first argument.
            return new Value(-1, textField.getText());
        }
    }

    /**
     * Table model for table with filter conditions.
     */
    private class FilterTableModel extends javax.swing.table.AbstractTableModel
    {

        private String[] columnNames;
        /**
         * One selected Field per condition row, each holding single-element logic, operation and
         * value arrays. The trailing blank row has no entry here.
         */
        private java.util.Vector<Field> data = new java.util.Vector<Field>();
        /**
         * Column classes, in column order, used by the table to pick a cell editor.
         */
        private Class[] columnClasses;

        public FilterTableModel()
        {
            columnNames = new String[]
            {
                RESOURCE.getString("Column_Logic"),
                RESOURCE.getString("Column_Field"),
                RESOURCE.getString("Column_Operation"),
                RESOURCE.getString("Column_Value")
            };
            columnClasses = new Class[]
            {
                Logic.class,
                Field.class,
                biz.evtaro.swing.filter.entities.Operation.class,
                Value.class
            };
        }

        /**
         * Insert row at row index.
         *
         * @param row index
         */
        public void insertRowAt(int row)
        {
            // Requires at least one available field, because firstElement throws
            // NoSuchElementException on an empty vector. The new row copies the first available
            // field.
            data.add(row, createSelectedField(fields.firstElement()));
            fireTableRowsInserted(row, row);
            // Opens the Field editor on the new row and shows its list, so the user picks a field
            // straight away. The cast relies on FieldEditor returning a JComboBox.
            filterTable.editCellAt(row, C_FIELD);
            ((javax.swing.JComboBox) filterTable.getEditorComponent()).showPopup();
        }

        @Override
        public Class<?> getColumnClass(int column)
        {
            return columnClasses[column];
        }

        @Override
        public int getColumnCount()
        {
            return 4;
        }

        @Override
        public String getColumnName(int columnIndex)
        {
            return columnNames[columnIndex];
        }

        @Override
        public int getRowCount()
        {
            // One more than the number of conditions: the last row is the blank row used to add a
            // condition.
            return data.size() + 1;
        }

        /**
         * Number of real conditions, without the trailing blank row.
         */
        public int getCompleteRowCount()
        {
            return data.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // The trailing blank row shows empty strings in every column.
            if (data.size() <= rowIndex)
            {
                return "";
            }
            switch (columnIndex)
            {
                case C_LOGIC:
                    return getLogic(rowIndex);
                case C_FIELD:
                    return getField(rowIndex);
                case C_OPERATION:
                    return getOperation(rowIndex);
                case C_VALUE:
                    return getValue(rowIndex);
            }
            return null;
        }

        @Override
        public void setValueAt(Object obj, int rowIndex, int columnIndex)
        {
            // A null value, such as an empty field combo box, changes nothing.
            if (obj == null)
            {
                return;
            }
            if (columnIndex >= C_LOGIC && columnIndex <= C_VALUE)
            {
                // getRow is null only for the trailing row, where a value can only come from the
                // Field column.
                Field row = getRow(rowIndex);
                if (row == null)
                {
                    if (columnIndex != C_FIELD)
                    {
                        throw new RuntimeException("AdvancedFilter internal error: setValueAt() was called for new row, but value is not field.");
                    }
                    // Choosing a field in the blank row appends a new condition copied from that
                    // field.
                    addRow(createSelectedField((Field) obj));
                }
                else
                {
                    Object oldValue = getValueAt(rowIndex, columnIndex);
                    // Setting the same value again returns without firing an update.
                    if (obj.equals(oldValue))
                    {
                        return;
                    }
                    switch (columnIndex)
                    {
                        case C_LOGIC:
                            row.logics[0] = (Logic) obj;
                            break;
                        case C_FIELD:

                            // Switching fields keeps the old logic or operation only if the very
                            // same instance is in the new field's list; otherwise the new field's
                            // first one is used. For example, changing field A to field B keeps
                            // the value "12" only if B's mask accepts each character.
                            Field oldRow = data.get(rowIndex);
                            Logic oldLogic = oldRow.logics[0];
                            Operation oldOperation = oldRow.operations[0];
                            Field newField = (Field) obj;
                            Logic[] newLogics = new Logic[]
                            {
                                newField.logics[0]
                            };
                            Operation[] newOperations = new Operation[]
                            {
                                newField.operations[0]
                            };
                            Value[] newValues = new Value[]
                            {
                                oldRow.values[0]
                            };
                            for (Logic l : newField.logics)
                            {
                                // Compared by identity, not equals.
                                if (l == oldLogic)
                                {
                                    newLogics[0] = oldLogic;
                                }
                            }
                            for (Operation op : newField.operations)
                            {
                                if (op == oldOperation)
                                {
                                    newOperations[0] = oldOperation;
                                }
                            }
                            // The old value is checked against the new field's mask, and an empty
                            // label always passes.
                            if (!checkValue(newValues[0], newField.valueMask))
                            {
                                newValues[0] = new Value(-1, "");
                            }
                            // A non-editable field always takes its first predefined value,
                            // overriding the value just kept or cleared.
                            if (!newField.isEditable)
                            {
                                newValues[0] = newField.values[0];
                            }

                            Field newRow = new Field(newField.name, newField.label, newLogics, newOperations, newValues, newField.valueMask);
                            data.set(rowIndex, newRow);
                            break;
                        case C_OPERATION:
                            row.operations[0] = (Operation) obj;
                            break;
                        case C_VALUE:
                            row.values[0] = (Value) obj;
                            break;
                    }
                    // Fired after any real change, including the row replaced for a field change.
                    fireTableRowsUpdated(rowIndex, rowIndex);
                }
            }
        }

        private void addRow(Field row)
        {
            data.add(row);
            // Reports the new row at its index, which is the last condition index.
            fireTableRowsInserted(data.size() - 1, data.size() - 1);
        }

        /**
         * Remove all rows from table.
         */
        public void removeAllRows()
        {
            int last = data.size();
            data.clear();
            // Nothing needs shifting: the blank row that remains always moves to index 0.
            fireTableRowsDeleted(0, last > 0 ? last - 1 : 0);    // Row 0 may not exist
        }

        /**
         * @param rowIndex TableRow index.
         * @return Row data or null if not found.
         */
        private Field getRow(int rowIndex)
        {
            // Returns null for the trailing row or any higher index.
            if (rowIndex < data.size())
            {
                return data.get(rowIndex);
            }
            return null;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // The Field column is always editable, even on the blank row, because that is how rows
            // are added. For example, with two conditions, row 0's logic is read-only, and in row
            // 2 only Field can be edited.
            if (columnIndex == C_FIELD)
            {
                return true;
            }
            // The first condition has nothing before it to combine with, so its logic cannot be
            // edited.
            if (rowIndex == 0 && columnIndex == C_LOGIC)
            {
                return false;
            }
            if (data.size() <= rowIndex)
            {
                return false;
            }
            return true;
        }

        /**
         * Remove rowIndex row from table.
         *
         * @param i row index
         */
        public void removeRow(int i)
        {
            // Indexes at or past the end, including the trailing blank row, are ignored.
            if (data.size() <= i)
            {
                return;
            }
            data.remove(i);
            fireTableRowsDeleted(i, i);
        }

        public Logic getLogic(int row)
        {
            // Row 0 has no logic to show, so its cell is blank.
            if (row == 0)
            {
                return null;
            }
            return data.get(row).logics[0];
        }

        public Field getField(int row)
        {
            // Vector.get throws ArrayIndexOutOfBoundsException for the trailing row, so callers
            // use this only for real rows.
            return data.get(row);
        }

        public biz.evtaro.swing.filter.entities.Operation getOperation(int row)
        {
            return data.get(row).operations[0];
        }

        public Value getValue(int row)
        {
            return data.get(row).values[0];
        }

        public Vector<Field> getSelectedFields()
        {
            // Returns the model's own vector, so changes to it change the table without any event
            // being fired.
            return data;
        }

        public void setSelectedFields(Vector<Field> selectedFields)
        {
            // Uses the caller's vector itself, and its fields are not checked against the
            // available fields here.
            data = selectedFields;
            fireTableDataChanged();
        }

        /**
         * Update model after available fields changed. Removes all selected fields not contained in available fields.
         */
        public void update()
        {
            // Rows whose field name has no available field are dropped. The i-- keeps the index on
            // the element that moves down. For example, in [A, B, C] with B gone, C is checked
            // next at index 1.
            for (int i = 0; i < data.size(); i++)
            {
                Field selectedField = data.get(i);
                if (getAvailableField(selectedField) == null)
                {
                    data.remove(selectedField);
                    i--;
                }
            }
            fireTableDataChanged();
        }
    }

    public void addActionListener(java.awt.event.ActionListener l)
    {
        LOGGER.info("Add action listener");
        // External listeners are appended after the internal one, so they always run after the
        // edit has been committed.
        actionListeners.add(l);
    }

    public void removeActionListener(java.awt.event.ActionListener l)
    {
        LOGGER.info("Removing action listener");
        int i = actionListeners.indexOf(l);
        // Index 0 is the internal listener, so it is never removed, even if it is passed in.
        if (i > 0)
        {
            LOGGER.info("Removed!");
            actionListeners.remove(i);
        }
    }

    public java.awt.event.ActionListener[] getActionListeners()
    {
        LOGGER.info("Get action listeners");
        if (actionListeners.size() > 1)
        {
            // Only the listeners added from outside are returned, without the internal listener at
            // index 0.
            return actionListeners.subList(1, actionListeners.size()).toArray(new java.awt.event.ActionListener[0]);
        }
        return new java.awt.event.ActionListener[0];
    }

    public void setAvailableFields(java.util.Vector<Field> fields)
    {
        LOGGER.info("Set available fields [" + fields.size() + "]");
        // A shallow copy: later changes to the caller's vector do not affect this list, but the
        // Field objects are shared. Rows using a field name no longer available are removed.
        this.fields = (Vector<Field>) (fields.clone());
        filterTableModel.update();
    }

    public void addAvailableField(Field field)
    {
        LOGGER.info("Add available field (name = " + field.name + ", label = " + field.label);
        // indexOf uses equals, so an equal field is not added twice. Adding cannot make a row
        // invalid, so the model is not updated.
        if (fields.indexOf(field) < 0)
        {
            fields.add(field);
        }
    }

    public void removeAvailableField(Field field)
    {
        LOGGER.info("Add available field (name = " + field.name + ", label = " + field.label);
        // Removing a field drops every row whose field name is no longer available.
        fields.remove(field);
        filterTableModel.update();
    }

    public java.util.Vector<Field> getSelectedFields()
    {
        LOGGER.info("Get selected fields");
        // This is the model's live vector, not a copy.
        return filterTableModel.getSelectedFields();
    }

    public void setSelectedFields(java.util.Vector<Field> fields)
    {
        LOGGER.info("Set selected fields [" + fields.size() + "]");
        // The given vector becomes the model's data directly.
        filterTableModel.setSelectedFields(fields);
    }
////////////////////////////////TimeFilter impl

    private void update()
    {
        LOGGER.debug("Time part update()");
        // The flag makes a nested call return at once while an update is already running.
        if (updating_)
        {
            return;
        }   // Guard against recursive updates.
        updating_ = true;                           // No updates please!

        // Null until addTimeSpan has put an item in the combo box, and then only the guard is
        // toggled.
        TimeSpan ts = (TimeSpan) jComboBoxTimeSpan.getSelectedItem(); // Get selected item
        if (ts != null)
        {                                            // If we have a time span
            // Both ends are computed from the current from and to dates before either control is
            // changed.
            Date from = ts.from(jDateTimeFrom.getDate(), jDateTimeTo.getDate()); // Ask that time span object
            Date to = ts.to(jDateTimeFrom.getDate(), jDateTimeTo.getDate());         // for its time limits.

            // An end the span does not let the user edit is overwritten with the computed date; an
            // editable end keeps what the user entered.
            if (!ts.fromEnabled())
            {
                jDateTimeFrom.setDate(from); // Set from entry
            }
            if (!ts.toEnabled())
            {
                jDateTimeTo.setDate(to);     // Set to entry
            }

            // A date control is enabled only when the panel is enabled and the span allows editing
            // that end.
            jDateTimeFrom.setEnabled(isEnabled() && ts.fromEnabled());
            jDateTimeTo.setEnabled(isEnabled() && ts.toEnabled());

        }

        updating_ = false;                          // Guard release.
    }

    @Override
    public void setEnabled(boolean e)
    {
        LOGGER.debug("Time part setEnabled()");
        super.setEnabled(e);                                    // Set my enabled state
        // The span combo box follows the panel's state directly.
        jComboBoxTimeSpan.setEnabled(e);                        // Set to combo box state

        TimeSpan ts = (TimeSpan) jComboBoxTimeSpan.getSelectedItem(); // Take current selection
        // Without a selected span, both date controls simply follow the panel's state.
        if (null != ts)
        {
            jDateTimeFrom.setEnabled(e && ts.fromEnabled());
            jDateTimeTo.setEnabled(e && ts.toEnabled());
        }
        else
        {
            jDateTimeFrom.setEnabled(e);
            jDateTimeTo.setEnabled(e);
        }
    }

    public void addTimeSpan(TimeSpan timeSpan)
    {
        LOGGER.info("Time part addTimeSpan()");
        // Adding to an empty combo box selects that first item, and the update() call that follows
        // applies its range.
        jComboBoxTimeSpan.addItem(timeSpan);    // Add new item
        update();                               // Update state
        if (timeSpan instanceof Manual)
        {
            // The last Manual span added is the one setDate selects.
            manualItem = (Manual) timeSpan;
        }
    }

    public void setDate(Date begin, Date end)
    {
        LOGGER.info("Time part setDate()");
        // Setting dates requires a Manual span, because other spans may overwrite their fixed
        // ends.
        if (manualItem == null)
        {
            throw new IllegalStateException("TimeFilterImpl: Manual item is not added by addTimeSpan(...)");
        }
        // The Manual span is selected before the dates are written, so the dates are set while
        // that span is active.
        jComboBoxTimeSpan.setSelectedItem(manualItem);      // Set manual time span
        jDateTimeFrom.setDate(begin);
        jDateTimeTo.setDate(end);
    }

    public Date getBeginDate()
    {
        // Reads the current date from the from control, which may have been set by the user or
        // computed by the span.
        return jDateTimeFrom.getDate();
    }

    public Date getEndDate()
    {
        return jDateTimeTo.getDate();
    }

    /**
     * Null until a Manual span is added. setDate throws IllegalStateException while it is null.
     */
    private Manual manualItem = null;
    private javax.swing.JComboBox jComboBoxTimeSpan;
    private JDateTime jDateTimeFrom;
    private JDateTime jDateTimeTo;
    /**
     * True only while update() runs.
     */
    private boolean updating_ = false;
}
