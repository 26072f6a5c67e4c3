/*
 * A tab pane that gives each tab a close button made by its UI delegate, keeps a
 * most-recently-used list of selected tabs, and sends lifecycle events to listeners registered for
 * one tab's component. insertTab adds the button and fires opened. setSelectedIndex fires
 * deactivated and activated and moves the tab to the front of mruTabs. removeTabAt drops the
 * button and the tab, fires closed, and falls back to the most recently used tab left. A close
 * button click only fires tabClosing and removes nothing itself. Events for a component with no
 * registered listeners are dropped.
 */
package biz.evtaro.swing;

import biz.evtaro.swing.event.TabEvent;
import biz.evtaro.swing.event.TabListener;
import biz.evtaro.swing.plaf.AdvancedTabbedPaneUI;
import biz.evtaro.swing.plaf.AdvancedTabbedPaneUI.CloseButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class JAdvancedTabbedPane extends JTabbedPane
{

    private static final String uiClassID = "AdvancedTabbedPaneUI";

    public JAdvancedTabbedPane()
    {
        super();
    }

    public JAdvancedTabbedPane(int tabPlacement)
    {
        super(tabPlacement);
    }

    public JAdvancedTabbedPane(int tabPlacement, int tabLayoutPolicy)
    {
        super(tabPlacement, tabLayoutPolicy);
    }

    @Override
    public void updateUI()
    {
        // UIManager picks the delegate by the key getUIClassID returns; the cast throws if the
        // look and feel maps that key to another delegate type.
        setUI((AdvancedTabbedPaneUI) UIManager.getUI(this));
    }

    @Override
    public String getUIClassID()
    {
        return uiClassID;
    }

    public AdvancedTabbedPaneUI getUI()
    {
        return (AdvancedTabbedPaneUI) ui;
    }
    
    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index)
    {
    	super.insertTab(title, icon, component, tip, index);
    	// The button is added after the tab exists, and opened listeners run once both are in
    	// place.
    	addCloseButton(component);
    	fireTabOpened(component);
    }
    
    @Override
    public void removeTabAt(int index)
    {
    	// Order: drop the button, remove the tab, fire closed, forget the tab in the MRU list,
    	// if the closed tab was selected, select the most recently used remaining tab, then fire activated.
    	Component c = getComponentAt(index);
    	// Taken before removal, because super.removeTabAt moves the selection to another tab.
    	boolean wasSelected = c == getSelectedComponent();
    	removeCloseButton(c);
    	super.removeTabAt(index);
    	fireTabClosed(c);
    	// Dropping the closed component here keeps mruTabs from handing back a tab that no longer
    	// exists.
    	mruTabs.remove(c);
    	if (!wasSelected)
    		return;
    	if ((mruTabs.size() > 0))
    	{
    		// super's setSelectedIndex: the tab JTabbedPane put in the closed one's place was never
    		// activated, so it gets no tabDeactivated. The chosen tab stays first in the list.
    		super.setSelectedIndex(indexOfComponent(mruTabs.get(0)));
    	}
    	// Fires for whatever is selected now; with no tabs left this is null and is ignored unless
    	// listeners were registered under null.
    	fireTabActivated(getSelectedComponent());
    }
    
    Vector<Component> mruTabs = new Vector<Component>();
    
    @Override
    public void setSelectedIndex(int index)
    {
    	// Events fire only when the index changes, but the MRU list is updated on every call.
    	// Example: selecting A, then B, then A leaves mruTabs as [A, B].
    	int selected = getSelectedIndex();
    	if (selected != index)
    		fireTabDeactivated(getSelectedComponent());
    	super.setSelectedIndex(index);
    	if (selected != index)
    	    fireTabActivated(getSelectedComponent());
    	// Removing the old entry first keeps each component at most once in the list.
    	if (mruTabs.contains(getSelectedComponent()))
    		mruTabs.remove(getSelectedComponent());
    	mruTabs.insertElementAt(getSelectedComponent(), 0);
    }
    
    
    /**
     * One listener serves every close button; it tells them apart by the event source.
     */
    private CloseButtonListener closeButtonListener = new CloseButtonListener();
    
    protected void addCloseButton(Component component)
    {
    	CloseButton btn = getUI().createCloseButton(component);
    	btn.addActionListener(closeButtonListener);
    	super.add(btn, 0);
    }

    protected void removeCloseButton(Component component)
    {
    	// The scan stops at the first button whose associated component is this very object,
    	// compared by identity.
    	int n = getComponentCount();
    	for(int i = 0; i < n; i ++)
    	{
    		Component c = getComponent(i);
    		if (c instanceof CloseButton)
    		{
    			CloseButton btn = (CloseButton)c;
    			if (btn.getAssociatedComponent() == component)
    			{
    				btn.removeActionListener(closeButtonListener);
    				this.remove(btn);
    				return;
    			}
    		}
    	}
    }
    
    protected class CloseButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent actionEvent)
		{
        	Object source = actionEvent.getSource();
        	if (source instanceof CloseButton)
        	{
        		CloseButton btn = (CloseButton)source;
        		Component c = btn.getAssociatedComponent();
        		// Only announces the request; closing the tab is left to whoever handles
        		// tabClosing.
        		fireTabClosing(c);
        	}
		}
    }


    /**
     * Listeners are kept per tab component, so one can be added before the tab is inserted and
     * still receive tabOpened.
     */
    private HashMap<Component, Vector<TabListener>> listeners = new HashMap<Component, Vector<TabListener>>();
    
    public synchronized void addTabListener(Component c, TabListener l)
    {
        Vector<TabListener> tabListeners = (listeners.get(c));
        if (tabListeners == null)
        {
        	tabListeners = new Vector<TabListener>();
        	listeners.put(c, tabListeners);
        }
        // A listener added twice for the same component is kept once and notified once.
        if (!tabListeners.contains(l))
        {
        	tabListeners.add(l);
        }
    }
    
    public synchronized void removeTabListener(Component c, TabListener l)
    {
        Vector<TabListener> tabListeners = (listeners.get(c));
        if (tabListeners != null)
        	tabListeners.remove(l);
    }
    
    protected void fireTabActivated(Component c)
	{
        if (!listeners.containsKey(c))
        	return;
		// Listeners run on a copy, so one may add or remove listeners while events are delivered.
		Vector<TabListener> tabListeners = new Vector<TabListener>(listeners.get(c)); 
		TabEvent evt = new TabEvent(this, c, TabEvent.TAB_ACTIVATED);
		// Listeners see the tab component as the event source, not the pane.
		evt.setSource(c);
		if (tabListeners != null)
		{
			for(TabListener l: tabListeners)
			{
				l.tabActivated(evt);
			}
		}
	}
    
    protected void fireTabClosing(Component c)
	{
        if (!listeners.containsKey(c))
        	return;
		Vector<TabListener> tabListeners = new Vector<TabListener>(listeners.get(c)); 
		TabEvent evt = new TabEvent(this, c, TabEvent.TAB_CLOSING);
		evt.setSource(c);
		if (tabListeners != null)
		{
			for(TabListener l: tabListeners)
			{
				l.tabClosing(evt);
			}
		}
	}
    
    protected void fireTabClosed(Component c)
	{
        if (!listeners.containsKey(c))
        	return;
		Vector<TabListener> tabListeners = new Vector<TabListener>(listeners.get(c)); 
		TabEvent evt = new TabEvent(this, c, TabEvent.TAB_CLOSED);
		evt.setSource(c);
		if (tabListeners != null)
		{
			for(TabListener l: tabListeners)
			{
				l.tabClosed(evt);
			}
		}
	}

    protected void fireTabDeactivated(Component c)
	{
        if (!listeners.containsKey(c))
        	return;
		Vector<TabListener> tabListeners = new Vector<TabListener>(listeners.get(c)); 
		TabEvent evt = new TabEvent(this, c, TabEvent.TAB_DEACTIVATED);
		evt.setSource(c);
		if (tabListeners != null)
		{
			for(TabListener l: tabListeners)
			{
				l.tabDeactivated(evt);
			}
		}
	}

    protected void fireTabOpened(Component c)
	{
        if (!listeners.containsKey(c))
        	return;
		Vector<TabListener> tabListeners = new Vector<TabListener>(listeners.get(c)); 
		TabEvent evt = new TabEvent(this, c, TabEvent.TAB_OPENED);
		evt.setSource(c);
		if (tabListeners != null)
		{
			for(TabListener l: tabListeners)
			{
				l.tabOpened(evt);
			}
		}
	}
}
