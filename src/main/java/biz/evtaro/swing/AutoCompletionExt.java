package biz.evtaro.swing;

import biz.evtaro.swing.plaf.looks.plastic.theme.ExperienceBlue;
import biz.evtaro.swing.plaf.utm.UtmLookAndFeel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.TreeSet;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * AutoCompletion extension. Autocomplete a JCombobox.
 */

public class AutoCompletionExt extends PlainDocument
{
    /**
     * PlainDocument installed as the combo editor's document, so every insert and remove made by
     * typing passes through this class first. The combo's list is replaced by a model that shows
     * only items starting with the typed prefix.
     */
    JComboBox                             comboBox;
    AutoCompletionComboBoxModel           model;
    JTextComponent                        editor;

    boolean                               isAppendable         = true;

    boolean                               selecting            = false;

    boolean                               filtering            = false;
    
    boolean                               hidePopupOnFocusLoss;

    boolean                               hitBackspace         = false;

    boolean                               hitBackspaceOnSelection;

    KeyListener                           editorKeyListener;

    FocusListener                         editorFocusListener;

    public AutoCompletionExt(final JComboBox comboBox)
    {
        this(comboBox, true);
    }

    public AutoCompletionExt(final JComboBox comboBox, boolean isAppendable)
    {
        this.comboBox = comboBox;
        this.isAppendable = isAppendable;

        comboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Highlights the whole text for any action not caused by this class's own
                // selection change.
                if (!selecting)
                    highlightCompletedText(0);
            }
        });

        comboBox.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e)
            {
                if (e.getPropertyName().equals("editor"))
                    configureEditor((ComboBoxEditor) e.getNewValue());
            }
        });

        // The combo's current model must be a MutableComboBoxModel. Its items are copied into the
        // new model only after the editor has been set up.
        MutableComboBoxModel old_model = (MutableComboBoxModel)comboBox.getModel();

        model = new AutoCompletionComboBoxModel();
        comboBox.setModel(model);
        editorKeyListener = new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // Opens the popup on every key press, but only once the combo is displayable.
                if (comboBox.isDisplayable())
                    comboBox.setPopupVisible(true);
                hitBackspace = false;
                switch (e.getKeyCode())
                {
                    // determine if the pressed key is backspace (needed by the remove method)
                    // backspace is not a valid printed character so it needs to be
                    // processed here
                    case KeyEvent.VK_BACK_SPACE:
                        hitBackspace = true;
                        // Records whether text was selected before Backspace, so remove() can step
                        // one character further back.
                        hitBackspaceOnSelection = editor.getSelectionStart() != editor.getSelectionEnd();
                        break;

                    // delete is not a valid printed char, so also needs to be here.
                    case KeyEvent.VK_DELETE:
                        // When input is limited to list items, Delete is swallowed with a beep.
                        // Otherwise the filter is cleared so the full list shows again.
                        if (!isAppendable) {
                            e.consume();
                            comboBox.getToolkit().beep();
                            break;
                        }
                        model.setAutoCompletionPrefix("");
                }
            }

            public void keyReleased(KeyEvent e)
            {
                // The key is handled, so a later change, such as an item picked with the mouse, is
                // no backspace.
                hitBackspace = false;
            }
        };

        // The popup is hidden on focus loss only when running on a 1.5 runtime.
        hidePopupOnFocusLoss = System.getProperty("java.version").startsWith("1.5");

        // Highlight whole text when gaining focus
        editorFocusListener = new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                highlightCompletedText(0);
            }

            public void focusLost(FocusEvent e)
            {
                // Hide popup on focus loss
                if (hidePopupOnFocusLoss)
                    comboBox.setPopupVisible(false);
                try {
					// Leaving the field clears the filter: getText(0, 0) is "", so the whole list
					// is shown again.
					setPrefix(0);
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}
            }
        };

        // Hooks the current editor now. The "editor" property listener re-hooks any editor set
        // later.
        configureEditor(comboBox.getEditor());
        // Handle initially selected object: it is kept in the old model, and selected in the new
        // one before the items are copied, so the first copied item does not take its place.
        Object selected = old_model.getSelectedItem();
        if (selected != null)
        {
            model.setSelectedItem(selected);
            setText(selected.toString());
        }
        highlightCompletedText(0);
        
        for (int i = 0; i < old_model.getSize(); i++)
        {
        	model.addElement(old_model.getElementAt(i));
        }
    }

    public static void enable(JComboBox comboBox)
    {
    	enable(comboBox, true);
    }
    
    public static void enable(JComboBox comboBox, boolean isAppendable)
    {
        // has to be editable
        comboBox.setEditable(true);
        // Change the combo box's model to our auto complete model
        new AutoCompletionExt(comboBox, isAppendable);
    }

    void configureEditor(ComboBoxEditor newEditor)
    {
        if (editor != null)
        {
            editor.removeKeyListener(editorKeyListener);
            editor.removeFocusListener(editorFocusListener);
        }

        if (newEditor != null)
        {
            editor = (JTextComponent) newEditor.getEditorComponent();
            editor.addKeyListener(editorKeyListener);
            editor.addFocusListener(editorFocusListener);
            // From here on the editor's text lives in this document.
            editor.setDocument(this);
        }
    }

    // Overriding these 2 methods allows us ignoring calls to super.insert()
    // or super.remove in ourown insert and remove. Beware: this is not beautiful.

    public void remove(int offs, int len) throws BadLocationException
    {
        // return immediately when selecting an item
        if (selecting)
        {
            return;
        }
        // Edits arriving while the model is refiltered or an item is selected are ignored.
        // Otherwise the model's own change events would rewrite the text being completed.
        if (filtering)
        {
            return;
        }
        if (hitBackspace)
        {
            // user hit backspace; removeOffs is where the removed characters start
            int removeOffs = offs;
            if (offs > 0)
            {
                // Backspace over a highlighted completion also drops the last typed character.
                // Example: typed "as", shown "asdf" with "df" selected, remove(2, 2) gives offs 1
                // and prefix "a".
                if (hitBackspaceOnSelection)
                    --offs;
            } else
            {
                // User hit backspace with the cursor positioned on the start =>
                // beep
                comboBox.getToolkit().beep();
            }

            // Select filter prefix
            setPrefix(offs);

            // Look for a matching item
            Object item = lookupItem(getText(0, getLength()));
            if (item != null)
            {
                // We have a match, complete the text
                setText(item.toString());
                // Select the completed part
                highlightCompletedText(offs);
                // setText reset the filter context, so the prefix is set again to the part the
                // user typed.
                setPrefix(offs);
            } else
            {
                // No matching item, simply remove the chars
                super.remove(removeOffs, len);
                // Look for a matching item
                item = lookupItem(getText(0, getLength()));
                if (item != null)
                {
                    // We have a match, complete the text
                    setText(item.toString());
                    // Select the completed part
                    highlightCompletedText(removeOffs);
                }
            }
        } else
        {
            // Any other removal, such as Delete or typing over a selection, is applied unchanged.
            super.remove(offs, len);
        }
    }

    private void setPrefix(int offs) throws BadLocationException
    {
        filtering = true;
        // The list narrows to items whose text starts with the document text before offs.
        model.setAutoCompletionPrefix(getText(0, offs));
        filtering = false;
    }

    // Override of PlainDocument#insertString to setup auto-completion
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {

        // return immediately when selecting an item
        if (selecting)
        {
            return;
        }
        if (filtering)
        {
            return;
        }

        // insert the string into the document
        super.insertString(offs, str, a);
        
        // Multi-character inserts, such as pastes, are kept as they are and get no completion.
        if  (str.length() > 1)
        	return;

        // lookup and select a matching item
        Object item = lookupItem(getText(0, getLength()));
        if (item != null)
        {
            setSelectedItem(item);
        } else
        {
            if (isAppendable)
            {
                // In appendable mode, text with no match is kept, and the list is filtered to what
                // was typed.
                setPrefix(offs + 1);
                return;
            }
            // keep old item selected if there is no match; with none selected the text is emptied
            item = comboBox.getSelectedItem();
            if (item == null) item = "";
            // imitate no insert (later on offs will be incremented by
            // str.length(): selection won't move forward)
            offs = offs - str.length();
            // provide feedback to the user that his input has been received but
            // can not be accepted
            comboBox.getToolkit().beep();
        }
        setText(item.toString());
        // select the completed part
        highlightCompletedText(offs + str.length());
        // Assumes a single-character insert, since longer inserts returned above.
        setPrefix(offs + 1);
    }

    private void setText(String text)
    {
        try
        {
            // remove all text and insert the completed string
            super.remove(0, getLength());
            // Calls the super methods directly so the completion logic in the overrides is not
            // re-entered.
            super.insertString(0, text, null);
        } catch (BadLocationException e)
        {
        	throw new RuntimeException(e.toString());
        }
    }
    
    
    private void highlightCompletedText(int start)
    {
        // Caret goes to the end, then moves back to start. This selects start..end and leaves the
        // caret at start.
        editor.setCaretPosition(getLength());
        editor.moveCaretPosition(start);
    }

    private void setSelectedItem(Object item)
    {
        // The flag keeps the model's change events from triggering insert/remove or the action
        // listener's highlight.
        selecting = true;
        model.setSelectedItem(item);
        comboBox.repaint();
        selecting = false;
    }

    private Object lookupItem(String pattern)
    {
        // Keeps the current selection while it still matches. Otherwise returns the first match in
        // insertion order, not sorted order. An empty pattern matches any non-null item.
        Object selectedItem = model.getSelectedItem();
        // only search for a different item if the currently selected does not match
        if (selectedItem != null && startsWithIgnoreCase(selectedItem.toString(), pattern))
        {
            return selectedItem;
        } else
        {
            // iterate over all items
            int n = model.data.size();
            for (int i = 0; i < n; i++)
            {
                Object currentItem = model.data.get(i);
                // current item starts with the pattern
                if (currentItem != null && startsWithIgnoreCase(currentItem.toString(), pattern))
                {
                    return currentItem;
                }
            }
        }
        // no item starts with the pattern => return null
        return null;
    }

    // checks if text starts with prefix - ignores case
    private boolean startsWithIgnoreCase(String text, String prefix)
    {
    	if (null == text)
    		return false;
        // Comparison uses upper case in the default locale.
        return text.toUpperCase().startsWith(prefix.toUpperCase());
    }

    private static void createAndShowGUI()
    {
		try {
			UtmLookAndFeel laf = new UtmLookAndFeel();
			UtmLookAndFeel.setMyCurrentTheme(new ExperienceBlue());
			UIManager.setLookAndFeel(laf);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
    	
        JComboBox comboBox = new JComboBox();
        // Completion is enabled before items are added, so addItem goes through
        // AutoCompletionComboBoxModel.addElement.
        enable(comboBox, true);

        // It's probably a good idea to sort the data to avoid
        // processing through a long list each time

        comboBox.removeAllItems();

        comboBox.addItem("asdf");
        comboBox.addItem("asdf1");
        comboBox.addItem("asdf2");
        comboBox.addItem("asdf3");
        comboBox.addItem("asdf4");
        comboBox.addItem("asdf5");
        comboBox.addItem("asdf6");
        comboBox.addItem("asdf7");
        comboBox.addItem("asdf8");
        comboBox.addItem("asdf9");
        comboBox.addItem("asdf10");
        comboBox.addItem("asdf0");
        comboBox.addItem("aszx1");
        comboBox.addItem("aszx2");
        comboBox.addItem("test");

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(comboBox);
        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                createAndShowGUI();
            }
        });
    }

    /**
     * Holds every item in data in insertion order, without equal duplicates. getSize and
     * getElementAt expose a sorted, prefix-filtered view. A size of -1 marks the sorted cache as
     * stale, and a filtered_size of -1 marks the filtered view as stale.
     */
    public static class AutoCompletionComboBoxModel extends AbstractListModel implements MutableComboBoxModel
    {
    	AutoCompletionComboBoxModel()
    	{
    	}
    	
        public ArrayList        	 data = new ArrayList();
        
        protected Object[]			 cache;
        
        protected TreeSet 			 cachet;
        
        protected Object[]			 filtered_cache;

        protected int size = -1;

        protected int filtered_size = -1;

        protected Object selected;
        
        protected String prefix = "";

        public void removeAll()
        {
            size = -1;
            data.clear();
            fireContentsChanged(this, -1, -1);
        }
        
        public void setAutoCompletionPrefix(String prefix)
        {
        	// An unchanged prefix fires no events.
        	if (this.prefix.equals(prefix))
        		return;
        	this.prefix = prefix;
        	// Listeners are told that the whole old view was removed and then that the whole new
        	// view was added.
        	if (filtered_size > 0)
        		fireIntervalRemoved(this, 0, filtered_size - 1);
        	filtered_size = -1;
        	getSize();
        	if (filtered_size > 0)
        	    fireIntervalAdded(this, 0, filtered_size - 1);
        }

        public final void addElement(Object obj)
        {
        	// Because equal items are ignored, insertElementAt also ignores its index.
        	if (data.contains(obj))
        		return;
            size = -1;
            data.add(obj);
            // Listeners get the item's index in the sorted, filtered view; an item the prefix hides
            // changes nothing there.
            getSize();
            int index = Arrays.asList(filtered_cache).indexOf(obj);
            if (index >= 0)
                fireIntervalAdded(this, index, index);
            // The first non-null item added to an empty model becomes the selection.
            if (selected == null && data.size() == 1 && obj != null)
                setSelectedItem(obj);
        }

        public final void insertElementAt(Object obj, int index)
        {
        	addElement(obj);
        }

        public final void removeElement(Object obj)
        {
            size = -1;
            data.remove(obj);
            // The list is told, and a removed selection gives way to the first item left.
            fireContentsChanged(this, 0, data.size());
            if (selected != null && selected.equals(obj))
                setSelectedItem(getSize() > 0 ? getElementAt(0) : null);
        }

        public final void removeElementAt(int index)
        {
            removeElement(getElementAt(index));
        }

        public Object getSelectedItem()
        {
            return selected;
        }

        public final void setSelectedItem(Object anObject)
        {
            // Fires only when the selection actually changes.
            if ((selected != null && !selected.equals(anObject))
                    || (selected == null && anObject != null))
            {
                selected = anObject;
                fireContentsChanged(this, -1, -1);
            }
        }

        /**
         * The index refers to the filtered view, which is rebuilt first if it is stale.
         */
        public final Object getElementAt(int index)
        {
            getSize();
            return filtered_cache[index];
        }
        
        // checks if text starts with prefix - ignores case
        private boolean startsWithIgnoreCase(String text, String prefix)
        {
        	if (null == text)
        		return false;
            return text.toUpperCase().startsWith(prefix.toUpperCase());
        }

        public final int getSize()
        {
            if (size < 0)
            {
            	cache = data.toArray();
            	
            	// Case-insensitive order, with nulls first. This keeps items sharing a prefix next
            	// to each other.
            	Comparator cmpr = new Comparator(){
            		public int compare(Object o1, Object o2)
    				{
            			if(null == o1) {
            				if(null == o2) return 0;
            				else return -1;
            			}
            			if(null == o2) return 1;
            		 return o1.toString().toLowerCase().compareTo(o2.toString().toLowerCase());
    				}
            	};

            	Arrays.sort(cache, cmpr);
            	
                size = cache.length;
                
                filtered_size = -1;
            }
            
            if (filtered_size < 0)
            {
            	// Matching items form one contiguous run in the sorted cache, so both ends are
            	// trimmed. Example: [a, asdf, asdf1, test] with prefix "as" gives from 1, to 3. An
            	// empty prefix keeps all items; a null item matches only the empty prefix.
            	int from = 0;
            	int to = cache.length;
            	
            	// narrow the sorted cache to the range of items matching the prefix
            	for(; from < to && !startsWithIgnoreCase(Objects.toString(cache[from], ""), prefix); from ++);
            	for(; from < to && !startsWithIgnoreCase(Objects.toString(cache[to - 1], ""), prefix); to --);
            	
            	// When nothing matches, this is a zero-length array and the size is 0.
            	filtered_cache = new Object[to - from];
            	
            	if (to - from > 0)
            	    System.arraycopy(cache, from, filtered_cache, 0, to - from);
            	
            	filtered_size = filtered_cache.length;
            }
            return filtered_size;
        }
    }
}
