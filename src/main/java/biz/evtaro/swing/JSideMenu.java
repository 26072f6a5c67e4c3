/*
 * A component whose delegate is looked up under "SideMenuUI"; it keeps a margin, applied as an
 * equal empty border on all four sides, and a gap value that it stores and exposes, revalidating
 * and repainting when it changes. The no-argument constructor uses 10 for both. Accessibility
 * reports it as a panel.
 */
package biz.evtaro.swing;

import biz.evtaro.swing.plaf.SideMenuUI;

import java.awt.Insets;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class JSideMenu extends JComponent implements Accessible
{
    private static final String uiClassID = "SideMenuUI";
    
    private int margin = 0;
    private int gap    = 0;
    
    public JSideMenu()
    {
        this(10, 10);
    }
    
    public JSideMenu(int margin, int gap)
    {
        super();
        // The gap starts at 0, so passing 0 changes nothing and triggers no revalidate. updateUI
        // is called here because JComponent installs no delegate by itself.
        setGap(gap);
        setMargin(margin);
        updateUI();
    }
    
    @Override
    public void updateUI()
    {
        setUI((SideMenuUI) UIManager.getUI(this));
    }
    
    @Override
    public String getUIClassID()
    {
        return uiClassID;
    }
    
    public void setMargin(int margin)
    {
        this.margin = margin;
        // The border is replaced on every call, even for the same margin, and any border set
        // earlier is lost.
        setBorder(new EmptyBorder(new Insets(margin, margin, margin, margin)));
    }

    public int getMargin()
    {
        return margin;
    }

    public void setGap(int gap)
    {
        if (this.gap != gap)
        {
            this.gap = gap;
            revalidate();
            repaint();
        }
    }
    
    public int getGap()
    {
        return gap;
    }
    
    @Override    
    public AccessibleContext getAccessibleContext()
    {
        // Created on first request and reused afterwards.
        if (accessibleContext == null)
        {
            accessibleContext = new AccessibleJSideMenu();
        }
        return accessibleContext;
    }

    protected class AccessibleJSideMenu extends AccessibleJComponent
    {
        protected AccessibleJSideMenu()
        {
            super();
        }

        public AccessibleRole getAccessibleRole()
        {
            return AccessibleRole.PANEL;
        }
    }
}
