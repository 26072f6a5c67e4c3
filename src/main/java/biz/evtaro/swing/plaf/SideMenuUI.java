/*
 * Lays out a side menu: each visible group gets its preferred height and the menu's full inner
 * width, one below the other from the top inset. The gap is read from the JSideMenu on each call,
 * so a changed gap takes effect on the next layout.
 */
package biz.evtaro.swing.plaf;

import biz.evtaro.swing.JSideMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

/**
 * Side menu delegate: stacks the menu's visible groups from top to bottom, each as wide as the
 * menu, inside the margin border and with the menu's gap between them.
 */
public class SideMenuUI extends PanelUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new SideMenuUI();
    }

    @Override
    public void installUI(JComponent c)
    {
        LookAndFeel.installColorsAndFont(c, "Panel.background", "Panel.foreground", "Panel.font");
        // installProperty leaves opaque alone if the client has already set it.
        LookAndFeel.installProperty(c, "opaque", Boolean.TRUE);
        c.setLayout(new StackLayout());
    }

    @Override
    public void uninstallUI(JComponent c)
    {
        c.setLayout(null);
    }

    /**
     * Holds no state, so the same class can serve any menu; the parent must be a JSideMenu because
     * of the cast.
     */
    protected static class StackLayout implements LayoutManager
    {
        public void addLayoutComponent(String name, Component comp)
        {
        }

        public void removeLayoutComponent(Component comp)
        {
        }

        public Dimension preferredLayoutSize(Container parent)
        {
            int gap = ((JSideMenu) parent).getGap();
            Insets in = parent.getInsets();
            int w = 0;
            int h = 0;
            for (Component c : parent.getComponents())
            {
                if (c.isVisible())
                {
                    Dimension d = c.getPreferredSize();
                    w = Math.max(w, d.width);
                    // The gap goes only between groups: heights 30 and 40 with gap 5 give 75.
                    h += (h > 0 ? gap : 0) + d.height;
                }
            }
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }

        public Dimension minimumLayoutSize(Container parent)
        {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent)
        {
            int gap = ((JSideMenu) parent).getGap();
            Insets in = parent.getInsets();
            // Groups are stretched or narrowed to the menu's inner width, whatever their preferred
            // width.
            int width = parent.getWidth() - in.left - in.right;
            int y = in.top;
            for (Component c : parent.getComponents())
            {
                if (c.isVisible())
                {
                    int h = c.getPreferredSize().height;
                    c.setBounds(in.left, y, width, h);
                    // The gap after the last group is never used, since nothing follows it.
                    y += h + gap;
                }
            }
        }
    }
}
