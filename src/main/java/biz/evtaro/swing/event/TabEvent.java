/*
 * A component event fired by a JTabbedPane. Its source is the tabbed pane, while getComponent
 * returns the tab's content component. The constants give ids for a tab being opened, closing,
 * closed, activated and deactivated.
 */
package biz.evtaro.swing.event;

import java.awt.Component;
import java.awt.event.ComponentEvent;

import javax.swing.JTabbedPane;

public class TabEvent extends ComponentEvent {

    /** Creates a new instance of TabEvent */
    public TabEvent(JTabbedPane tabbedPane, Component c, int id) {
        super(tabbedPane, id);
        component = c;
    }

    @Override
    public Component getComponent() {
        return component;
    }

    public static final int TAB_OPENED = 200;
    public static final int TAB_CLOSING = 201;
    public static final int TAB_CLOSED = 202;
    public static final int TAB_ACTIVATED = 205;
    public static final int TAB_DEACTIVATED = 206;

    private Component component;
}
