package biz.evtaro.swing.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 * Tabbed pane delegate that gives every tab a close button at its right end. The buttons are
 * children of the pane, placed over their tabs by the wrap layout, so the pane always wraps its
 * tab runs (the scroll layout policy is not supported).
 */
public class AdvancedTabbedPaneUI extends MetalTabbedPaneUI
{
    /** Space between the tab title and the close button. */
    private static final int BUTTON_GAP = 4;

    public static ComponentUI createUI(JComponent c)
    {
        return new AdvancedTabbedPaneUI();
    }

    /**
     * Creates the close button of the tab that shows the given component.
     */
    public CloseButton createCloseButton(Component component)
    {
        return new CloseButton(component);
    }

    @Override
    protected LayoutManager createLayoutManager()
    {
        return new CloseButtonLayout();
    }

    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics)
    {
        return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + CloseButton.SIZE + BUTTON_GAP;
    }

    @Override
    protected void layoutLabel(int tabPlacement, FontMetrics metrics, int tabIndex, String title, Icon icon,
            Rectangle tabRect, Rectangle iconRect, Rectangle textRect, boolean isSelected)
    {
        // The title is centred in the part of the tab left of the button.
        Rectangle r = new Rectangle(tabRect);
        r.width -= CloseButton.SIZE + BUTTON_GAP;
        super.layoutLabel(tabPlacement, metrics, tabIndex, title, icon, r, iconRect, textRect, isSelected);
    }

    /**
     * Lays out the tabs and the content, then moves each close button onto its tab.
     */
    protected class CloseButtonLayout extends TabbedPaneLayout
    {
        @Override
        public void layoutContainer(Container parent)
        {
            super.layoutContainer(parent);
            for (Component child : tabPane.getComponents())
            {
                if (child instanceof CloseButton)
                {
                    int i = tabPane.indexOfComponent(((CloseButton) child).getAssociatedComponent());
                    if (i < 0 || i >= tabPane.getTabCount())
                    {
                        child.setBounds(0, 0, 0, 0);
                        continue;
                    }
                    Rectangle r = rects[i];
                    int right = r.x + r.width - getTabInsets(tabPane.getTabPlacement(), i).right;
                    child.setBounds(right - CloseButton.SIZE, r.y + (r.height - CloseButton.SIZE) / 2,
                            CloseButton.SIZE, CloseButton.SIZE);
                }
            }
        }
    }

    /**
     * The close button of one tab. It is a UIResource, so JTabbedPane adds it as a plain child
     * rather than as a new tab.
     */
    public static class CloseButton extends JButton implements UIResource
    {
        static final int SIZE = 14;

        private final Component associatedComponent;

        public CloseButton(Component associatedComponent)
        {
            this.associatedComponent = associatedComponent;
            setIcon(new CrossIcon());
            setBorder(BorderFactory.createEmptyBorder());
            setContentAreaFilled(false);
            setFocusable(false);
            setRolloverEnabled(true);
        }

        /**
         * @return the content component of the tab this button closes
         */
        public Component getAssociatedComponent()
        {
            return associatedComponent;
        }
    }

    /** A cross, red while the mouse is over the button. */
    private static class CrossIcon implements Icon
    {
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            AbstractButton b = (AbstractButton) c;
            g.setColor(b.getModel().isRollover() ? Color.RED : b.getForeground());
            int s = getIconWidth() - 1;
            g.drawLine(x + 2, y + 2, x + s - 2, y + s - 2);
            g.drawLine(x + 3, y + 2, x + s - 2, y + s - 3);
            g.drawLine(x + 2, y + s - 2, x + s - 2, y + 2);
            g.drawLine(x + 3, y + s - 2, x + s - 2, y + 3);
        }

        public int getIconWidth()
        {
            return CloseButton.SIZE;
        }

        public int getIconHeight()
        {
            return CloseButton.SIZE;
        }
    }
}
