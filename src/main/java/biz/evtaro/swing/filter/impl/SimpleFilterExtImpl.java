/*
 * Provides a search box that filters the rows of a table panel as the user types, with a clear
 * button and a right-click menu that chooses how the typed words are matched. Each text edit only
 * records a modification time. A Swing timer runs while the panel is displayable and polls that
 * time. Once typing has paused for over a second, it installs the row filter on the table model
 * directly or, if action listeners are registered, notifies them instead. The row filter reads the
 * current text and match mode on every call, and pressing Enter moves focus to the table and
 * selects its first row.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.swing.filter.SimpleFilter;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.TablePanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SimpleFilterExtImpl extends JPanel implements SimpleFilter {

  /**
   * Bundle named after this class; it supplies the tooltip, menu and header strings that the
   * constructor looks up by key.
   */
  private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(SimpleFilterExtImpl.class.getName());

  /**
   * Milliseconds the text must stay unchanged before filtering runs; the check is a strict
   * greater-than, so with the 500 ms poll the filter fires between 1000 and 1500 ms after the last
   * edit.
   */
  private static final long FILTERING_DELAY = 1000;

  /**
   * ENTIRE searches for the whole text as one substring, AND needs every space-separated word
   * somewhere in the row, and OR needs at least one of them.
   */
  private static final int MODE_ENTIRE = 1;
  private static final int MODE_AND    = 2;
  private static final int MODE_OR     = 3;

  /**
   * Starts as AND, matching the menu item preselected in the constructor; only the popup menu
   * changes it.
   */
  private int mode = MODE_AND;

  private JButton btnClear;
  private JTextField textSimpleFilter;

  private FilterDocumentListener filterListener;

  private javax.swing.Timer timer;

  /**
   * Listeners notified when a typing pause triggers filtering; while the list is empty, the filter
   * is set on the table model directly instead.
   */
  private List<ActionListener> listeners = new ArrayList<ActionListener>();

  private TablePanel table;

  /**
   * Row predicate handed to the table model by updateFilter and by the timer path.
   */
  public MapTableModel.TableRowFilter tableFilter = new TableFilter();

  public SimpleFilterExtImpl(TablePanel aTable){
    // The clear button sits in column 0 with no weight; the text field sits in column 1 with
    // weightx 1, so it takes all extra width.
    super(new GridBagLayout());
    table = aTable;

    btnClear = new JButton(icon);
    btnClear.setFocusable(false);
    add(btnClear, new GridBagConstraints(
        0, 0, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 3), 0, 0));
    // The button's default border is kept for mouse-over only; normally an empty border and zero
    // margin leave just the icon visible.
    final Border borderHover = btnClear.getBorder();
    final Insets insets = new Insets(0,0,0,0);
    final Insets i = borderHover.getBorderInsets(null);
    // A negative margin equal to the border insets cancels the space the border adds, so the
    // button keeps its size when the border appears on hover.
    final Insets insetsHover = new Insets(-i.top,-i.left,-i.bottom,-i.right);
    final Border border = new EmptyBorder(0, 0, 0, 0);
    btnClear.setMargin(insets);
    btnClear.setBorder(border);
    btnClear.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        btnClear.setIcon(iconHover);
        btnClear.setMargin(insetsHover);
        btnClear.setBorder(borderHover);
      }
      @Override
      public void mouseExited(MouseEvent e) {
        btnClear.setIcon(icon);
        btnClear.setMargin(insets);
        btnClear.setBorder(border);
      }
    });
    btnClear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Clearing non-empty text fires document events like any edit, so the unfiltered table
        // appears after the usual pause, not at once.
        textSimpleFilter.setText("");
      }
    });
    btnClear.setToolTipText(RESOURCE.getString("clear_filter"));

    textSimpleFilter = new JTextField();
    textSimpleFilter.setToolTipText(RESOURCE.getString("tooltip"));
    filterListener = new FilterDocumentListener();
    textSimpleFilter.getDocument().addDocumentListener(filterListener);
    textSimpleFilter.addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent e) {}

      public void keyPressed(KeyEvent e) {
        // Enter hands focus to the table and selects row 0, so the user can move from the search
        // to the results by keyboard.
        if(KeyEvent.VK_ENTER == e.getKeyCode()) {
          table.getTable().grabFocus();
          table.getTable().getSelectionModel().setSelectionInterval(0,0);
        }
      }

      public void keyReleased(KeyEvent e) {}
    });
    menu = new JPopupMenu();
    final JRadioButtonMenuItem miEntire = new JRadioButtonMenuItem(RESOURCE.getString("entire"));
    final JRadioButtonMenuItem miOr = new JRadioButtonMenuItem(RESOURCE.getString("or"));
    final JRadioButtonMenuItem miAnd = new JRadioButtonMenuItem(RESOURCE.getString("and"));
    miAnd.setSelected(true);
    ActionListener alSetType = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The items are not grouped, so exclusivity is kept by hand: the clicked item sets mode,
        // then all three selections are recomputed from mode.
        if( miEntire == e.getSource() ) mode = MODE_ENTIRE;
        if( miOr    == e.getSource() ) mode = MODE_OR;
        if( miAnd   == e.getSource() ) mode = MODE_AND;
        miEntire.setSelected(mode == MODE_ENTIRE);
        miOr.setSelected(mode == MODE_OR);
        miAnd.setSelected(mode == MODE_AND);
        // Re-setting the same non-empty text makes the document remove and re-insert it, which
        // records a modification so the timer refilters under the new mode.
        setText(getText());
      }
    };
    miEntire.addActionListener(alSetType);
    miAnd.addActionListener(alSetType);
    miOr.addActionListener(alSetType);

    // A disabled, unclickable row serving as the menu title, with its text coloured black through
    // HTML.
    JMenuItem miHeader = new JMenuItem("<html><font color='black'>" + RESOURCE.getString("header"));
    miHeader.setBackground(UIManager.getColor("JButton.background"));
    miHeader.setEnabled(false);
    menu.add(miHeader);
    menu.add(miAnd);
    menu.add(miEntire);
    menu.add(miOr);
    textSimpleFilter.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // The popup trigger is checked on both press and release because platforms differ on which
        // event carries it.
        if (menu.isPopupTrigger(e)) {
          popup(e);
        }
      }
      @Override
      public void mouseReleased(MouseEvent e) {
        if (menu.isPopupTrigger(e)) {
          popup(e);
        }
      }
      private void popup(MouseEvent e) {
        menu.show((Component)e.getSource(), e.getX(), e.getY());
      }
    });
    
    add(textSimpleFilter, new GridBagConstraints(
        1, 0, 1, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    // Polls every 500 ms on the Swing event thread while the panel is displayable: addNotify
    // starts it, removeNotify (e.g. its window disposed) stops it.
    timer = new javax.swing.Timer(500, filterListener);
    // A zero initial delay makes the first poll run as soon as addNotify starts the timer.
    timer.setInitialDelay(0);
  
  }

  public void addNotify() {
    super.addNotify();
    timer.start();
  }

  public void removeNotify() {
    timer.stop();
    super.removeNotify();
  }

  public String getText() {
    return textSimpleFilter.getText();
  }

  public void setText(String s){
    // Goes through the document like typing, so the table is filtered only after the usual pause.
    textSimpleFilter.setText(s);
  }

  public void setEnabled(boolean enabled) {
    // Only the text field and the clear button are toggled; super.setEnabled is not called, so the
    // panel's own enabled state stays unchanged.
    textSimpleFilter.setEnabled(enabled);
    btnClear.setEnabled(enabled);
  }

  // Records text edits; polled by a timer, it applies the filter once typing has paused.
  private class FilterDocumentListener implements DocumentListener, ActionListener  {

    /**
     * Wall-clock milliseconds of the last edit and the last filter run; both start at 0, so
     * nothing fires before the first edit.
     */
    long lastModification = 0, lastSearch = 0;

    public FilterDocumentListener(){}

    public void changedUpdate(DocumentEvent e) {
      update(e);
    }

    public void insertUpdate(DocumentEvent e) {
      update(e);
    }

    public void removeUpdate(DocumentEvent e) {
      update(e);
    }

    private void update(DocumentEvent e) {
      // Insert, remove and attribute changes all count as an edit; the filtering itself is left to
      // the timer.
      lastModification = Calendar.getInstance().getTimeInMillis();
    }

    public void actionPerformed(ActionEvent e) {
      long time = Calendar.getInstance().getTimeInMillis();
      // Example: an edit at 10000 gives ticks at 10500 (500 apart) and 11000 (1000, not greater),
      // then 11500 fires and sets lastSearch to 11500; later ticks skip because lastSearch already
      // exceeds lastModification.
      if(time - lastModification > FILTERING_DELAY && lastSearch < lastModification) {
        lastSearch = time;
        // When at least one listener is registered, the model is not touched here; only the
        // listeners are notified.
        if( 0 == listeners.size() ) table.getTableModel().setFilter(tableFilter);
        // The event source is this listener, not the panel.
        for(ActionListener listener : listeners)
          listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Filter"));
      }
    }
  }

  public void updateFilter(){
    // Applies the row filter at once, without waiting for the typing pause.
    table.getTableModel().setFilter(tableFilter);
  }

  public void addActionListener(ActionListener l) {
    // Duplicates are kept, and each copy is notified; removal drops only the first matching entry.
    listeners.add(l);
  }

  public void removeActionListener(ActionListener l) {
    listeners.remove(l);
  }

  public ActionListener[] getActionListeners(){
    // Returns a new array, so changing it does not alter the registered list.
    return listeners.toArray(new ActionListener[0]);
  }

  public class TableFilter implements MapTableModel.TableRowFilter{

    /**
     * Walks the model's columns from last to first, striking off each word found
     * case-insensitively in a column value; the words left decide the result. In AND mode with
     * "foo bar", a row whose name is "Foobar" is shown, while a row holding only "foo" leaves
     * "bar" and is hidden, though OR mode would show it.
     */
    public boolean isRowShown(Map<String, Object> row) {
      int i = table.getTableModel().getColumnCount()-1;
      // Text and mode are read again for every row, so a change is seen by the next filtering
      // pass.
      String filter = getText().toLowerCase();
      Vector<String> substrings = new Vector<String>();
      
      if( MODE_ENTIRE == mode ) {
        substrings.add(filter);
      } else {
        // Splitting on single spaces yields empty strings for repeated spaces; skipping them makes
        // "a  b" give just a and b.
        for( String s : filter.split(" ") )
          if(!"".equals(s)) substrings.add(s);
      }
      int start_size = substrings.size();
      // Blank or space-only text outside ENTIRE mode shows every row; in ENTIRE mode empty text
      // adds "", which every non-null value contains.
      if(0 == substrings.size()) return true;
      boolean isAllNull = true;
      // Rows that carry an X-STATUS key skip the search and are always shown.
      if( row.containsKey("X-STATUS") ) return true;
      for(;i>=0;i--) {
        String name = table.getTableModel().getColumnId(i);
        // Counting j downward lets a matched word be removed by index without skipping the next
        // one.
        for( int j=substrings.size()-1; j>=0; j-- ) {
          String s = substrings.get(j);
          if( null != row.get(name) && row.get(name).toString().toLowerCase().contains(s) )
            substrings.remove(j);
        }
        // Stays true only if every model column is null in this row.
        isAllNull &= null == row.get(name);
      }
      // OR shows the row if any word matched; otherwise it is shown only when every word matched
      // or all columns were null, so an all-null row passes in every mode.
      if(MODE_OR == mode && substrings.size() < start_size) return true;
      return 0 == substrings.size() || isAllNull;
    }
  }

  /**
   * Normal and hover images, loaded from this class's package and swapped by the clear button's
   * mouse listener.
   */
  public static final Icon icon = new ImageIcon( SimpleFilterExtImpl.class.getResource("magnifier.png") );
  public static final Icon iconHover = new ImageIcon( SimpleFilterExtImpl.class.getResource("magnifier_.png") );

  private JPopupMenu menu;
}
