package biz.evtaro.swing.event;

import java.util.EventListener;

/**
 * Listener for the tabs of a JAdvancedTabbedPane, registered per tab component.
 */
public interface TabListener extends EventListener
{
    void tabOpened(TabEvent e);

    /**
     * The tab's close button was clicked. The tab stays open unless the listener removes it.
     */
    void tabClosing(TabEvent e);

    void tabClosed(TabEvent e);

    void tabActivated(TabEvent e);

    void tabDeactivated(TabEvent e);
}
