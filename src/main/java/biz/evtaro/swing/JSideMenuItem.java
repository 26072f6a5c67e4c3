package biz.evtaro.swing;

import biz.evtaro.utmtray.gui.model.tab.TabPanel;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Item of a side menu group: a flat button that stands for one tab of the program. A group refuses
 * an item whose tab may not be refreshed.
 */
public class JSideMenuItem extends JButton
{
    private final TabPanel tab;

    /**
     * @param tab the tab the item opens, or null for an item that stands for no tab
     */
    public JSideMenuItem(String text, Icon icon, TabPanel tab)
    {
        super(text, icon);
        this.tab = tab;
        setHorizontalAlignment(LEFT);
        setBorderPainted(false);
        setContentAreaFilled(false);
    }

    public TabPanel getTab()
    {
        return tab;
    }
}
