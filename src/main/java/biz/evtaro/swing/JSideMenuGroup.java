/*
 * A collapsible menu group button whose child components are hidden when it is minimized and shown
 * again when it is expanded. Each child's visibility is recorded on minimizing, so a child that
 * was already hidden stays hidden after expanding. Expanding one group minimizes the sibling
 * groups in the same parent, unless that parent, sitting in a scroll pane's viewport, already fits
 * the pane's height. Painting comes from a UI delegate found through the "SideMenuGroupUI" class
 * ID.
 */
package biz.evtaro.swing;

import biz.evtaro.swing.plaf.SideMenuGroupUI;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.AbstractButton;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;

public class JSideMenuGroup extends AbstractButton implements Accessible
{
	@Override
    public Component add(Component comp) 
	{
		// A side menu item whose tab does not allow refresh is rejected, and null is returned
		// without adding it; items with no tab are added as usual.
		if(comp instanceof JSideMenuItem)
		{
			if(((JSideMenuItem) comp).getTab() != null && !((JSideMenuItem) comp).getTab().isAllowedRefresh())
				return null;
		}
		return super.add(comp);
    }

	private static final String uiClassID = "SideMenuGroupUI";
	
	public JSideMenuGroup()
	{
		this(null);
	}
	
	public JSideMenuGroup(String text)
	{
        if (text != null)
        	setText(text);
        setFocusable(true);
        updateUI();
	}
	
	public void updateUI() 
	{ 
	    // UIManager finds the delegate through getUIClassID, so the look and feel must map
	    // "SideMenuGroupUI" to a SideMenuGroupUI subclass, or the cast fails.
	    setUI((SideMenuGroupUI)UIManager.getUI(this)); 
	} 
	    
	    public String getUIClassID() 
	    { 
	        return uiClassID; 
	    } 
	    
	    /**
	     * Starts as true, but nothing is hidden at construction, so setMinimized(true) is a no-op
	     * until the group has been expanded once; the first expand finds no saved entries and
	     * shows every child.
	     */
	    private boolean minimized = true;

		public boolean isMinimized()
		{
			return minimized;
		}
		
		/**
		 * Filled when minimizing and cleared after expanding, so entries for removed children do
		 * not pile up across cycles.
		 */
		private HashMap<Component, Boolean> savedVisibility = new HashMap<Component, Boolean>();
	public void setMinimized(boolean b) 
	{ 
		if(minimized != b)
		{
			
			if(b)
			{
				// minimized
				Component[] c = getComponents();
				for(int i=0; i < c.length; i++)
				{
					savedVisibility.put(c[i], c[i].isVisible());
					c[i].setVisible(false);
				}
			}
			else
			{
				// maximized
				Component[] c = getComponents();
				// restore children to saved state or default (visible)
				for(int i=0; i < c.length; i++)
				{
					Boolean visibility = savedVisibility.get(c[i]);
					c[i].setVisible(visibility == null ? true : visibility);
				}
				savedVisibility.clear();
			}
			minimized = b;
			revalidate();
            repaint();
			
			// Expects the chain group, content panel, viewport, scroll pane. If the panel's
			// preferred height is less than the pane's (for example 300 against 500), it returns
			// here, so sibling groups stay open because everything fits.
			if(
					null == getParent() || 
					null == getParent().getParent() || 
					!(getParent().getParent().getParent() instanceof JScrollPane)
			)
				;
			else
			{
				JViewport wp = (JViewport) getParent().getParent();
				JScrollPane sp = (JScrollPane) getParent().getParent().getParent();
				double contentHeight = wp.getPreferredSize().getHeight();
				double paneHeight = sp.getSize().getHeight();
				if(contentHeight < paneHeight)
					return;
			}
			
			// Only an expand collapses the others. Each sibling's setMinimized(true) takes the
			// minimize branch and skips this loop, so the calls do not recurse.
			if(minimized || null == getParent());
			else
			{
				// not only this but all the other groups should be minimized
				for(int i=0; i<getParent().getComponentCount(); i++)
			    {
		            Component c = getParent().getComponent(i);
			    	if(this == c)
			    		;
		            else if(c instanceof JSideMenuGroup)
		            {
		            	JSideMenuGroup g = (JSideMenuGroup) c;
		            	g.setMinimized(true);
		            }
			    }
			}
		}
	}

	private Color borderColor = Color.BLACK;

	public Color getBorderColor() 
     {
		return borderColor;
	}

	public void setBorderColor(Color color) 
    {
		borderColor = color;
	} 
    
    // ///////////////// Accessibility support ////////////////
    
    public AccessibleContext getAccessibleContext() 
    { 
        // Created lazily on first request and reused after that.
        if (accessibleContext == null) 
        { 
        	accessibleContext = new AccessibleJSideMenuGroup(); 
        } 
        return accessibleContext; 
    } 
    
    protected class AccessibleJSideMenuGroup extends AbstractButton.AccessibleAbstractButton 
    { 
        protected AccessibleJSideMenuGroup() 
        { 
            super(); 
        } 
        /**
         * Reported as a toggle button, since the group switches between minimized and expanded.
         */
        public AccessibleRole getAccessibleRole() 
        { 
            return AccessibleRole.TOGGLE_BUTTON; 
        } 
    } 
}
