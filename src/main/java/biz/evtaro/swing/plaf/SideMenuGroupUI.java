/*
 * Paints a side menu group's header, toggles the group between minimized and expanded on a click
 * inside that header, and places the group's items below it. The header height comes from
 * getHeaderHeight, which the click test, paint and both layout methods all call, so the clickable
 * area, the painted box and the items' starting point stay the same. installUI sets the model,
 * colours, layout and mouse listener that the rest depends on, and uninstallUI removes the
 * listener and the layout again. The group's minimized flag decides both which arrow is painted
 * and whether any items get space.
 */
package biz.evtaro.swing.plaf;

import biz.evtaro.swing.JSideMenuGroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ComponentUI;

/**
 * Side menu group delegate: paints the group's header (an arrow and the text, in the group's
 * border colour), minimizes or expands the group on a click on the header, and lays the items of
 * an expanded group below the header, indented.
 */
public class SideMenuGroupUI extends ButtonUI
{
    /**
     * Padding above and below the text, left of the arrow, between arrow and text, and right of
     * the text.
     */
    private static final int PAD = 4;
    /**
     * Left offset of every item from the header's left edge; the layout also takes it off the
     * items' width.
     */
    private static final int INDENT = 12;

    /**
     * A single listener object per delegate, so uninstallUI removes the same instance installUI
     * added.
     */
    private final MouseAdapter headerListener = new MouseAdapter()
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            JSideMenuGroup group = (JSideMenuGroup) e.getSource();
            // Click coordinates are relative to the group, so the header spans from the top inset
            // to the top inset plus the header height; with font height 16 and top inset 1, clicks
            // at y below 25 toggle. A disabled group never toggles.
            if (group.isEnabled() && e.getY() < group.getInsets().top + getHeaderHeight(group))
                group.setMinimized(!group.isMinimized());
        }
    };

    /**
     * Each component gets its own delegate, and so its own header listener.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new SideMenuGroupUI();
    }

    @Override
    public void installUI(JComponent c)
    {
        AbstractButton b = (AbstractButton) c;
        // JSideMenuGroup creates no model of its own.
        if (b.getModel() == null)
            b.setModel(new DefaultButtonModel());
        LookAndFeel.installColorsAndFont(b, "Button.background", "Button.foreground", "Button.font");
        // The layout is replaced on every install; uninstallUI sets it back to null.
        b.setLayout(new GroupLayout());
        b.addMouseListener(headerListener);
    }

    @Override
    public void uninstallUI(JComponent c)
    {
        c.removeMouseListener(headerListener);
        c.setLayout(null);
    }

    protected int getHeaderHeight(JComponent c)
    {
        // Example: a font height of 15 gives a header 23 pixels high.
        return c.getFontMetrics(c.getFont()).getHeight() + 2 * PAD;
    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
        JSideMenuGroup group = (JSideMenuGroup) c;
        Insets in = c.getInsets();
        // Width inside the left and right insets; the header box spans all of it.
        int w = c.getWidth() - in.left - in.right;
        int h = getHeaderHeight(c);
        g.setColor(c.getBackground());
        g.fillRect(in.left, in.top, w, h);
        g.setColor(group.getBorderColor());
        // Width and height are reduced by one because drawRect covers one pixel more than its size
        // on each axis.
        g.drawRect(in.left, in.top, w - 1, h - 1);

        // Arrow: pointing right when minimized, down when expanded.
        int a = h / 3;
        int x = in.left + PAD;
        int y = in.top + (h - a) / 2;
        // Example with h 24: a is 8 and y is in.top plus 8; the right arrow runs through (x,y),
        // (x+5,y+4), (x,y+8), and the down arrow through (x,y), (x+8,y), (x+4,y+5).
        if (group.isMinimized())
            g.fillPolygon(new int[] {x, x + a / 2 + 1, x}, new int[] {y, y + a / 2, y + a}, 3);
        else
            g.fillPolygon(new int[] {x, x + a, x + a / 2}, new int[] {y, y, y + a / 2 + 1}, 3);

        String text = group.getText();
        if (text != null)
        {
            FontMetrics fm = c.getFontMetrics(c.getFont());
            g.setFont(c.getFont());
            // The text starts one PAD after the arrow; its baseline sits the ascent below the top
            // padding, inside the header box.
            g.drawString(text, x + a + PAD, in.top + PAD + fm.getAscent());
        }
    }

    /**
     * Reserves the header at the top and stacks the visible items under it, indented, with no gap
     * between them.
     */
    protected class GroupLayout implements LayoutManager
    {
        public void addLayoutComponent(String name, Component comp)
        {
        }

        public void removeLayoutComponent(Component comp)
        {
        }

        public Dimension preferredLayoutSize(Container parent)
        {
            JSideMenuGroup group = (JSideMenuGroup) parent;
            Insets in = group.getInsets();
            int h = getHeaderHeight(group);
            String text = group.getText();
            // Text width plus the arrow width (h/3) plus three paddings; text 60 wide with h 24
            // gives 60 + 8 + 12 = 80. A null text counts as empty.
            int w = group.getFontMetrics(group.getFont()).stringWidth(text == null ? "" : text) + h / 3 + 3 * PAD;
            if (!group.isMinimized())
            {
                for (Component c : group.getComponents())
                {
                    if (c.isVisible())
                    {
                        Dimension d = c.getPreferredSize();
                        // An item wider than the header widens the whole group, by its width plus
                        // the indent.
                        w = Math.max(w, d.width + INDENT);
                        h += d.height;
                    }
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
            JSideMenuGroup group = (JSideMenuGroup) parent;
            Insets in = group.getInsets();
            // Every item gets this full width, not its preferred width.
            int width = group.getWidth() - in.left - in.right - INDENT;
            int y = in.top + getHeaderHeight(group);
            for (Component c : group.getComponents())
            {
                // A minimized group shows only its header, whatever its items' visibility.
                if (group.isMinimized() || !c.isVisible())
                {
                    // Zero bounds keep hidden items and all items of a minimized group out of
                    // sight and off the clickable area.
                    c.setBounds(0, 0, 0, 0);
                    continue;
                }
                int h = c.getPreferredSize().height;
                c.setBounds(in.left + INDENT, y, width, h);
                y += h;
            }
        }
    }
}
