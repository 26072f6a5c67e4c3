/*
 * Checks the tab pane's close buttons, its tab listener events and which tab gets selected after a
 * close, using a real frame driven on the EDT. Setup adds three label tabs named A, B and C, each
 * with the shared recorder, which logs every event as its kind plus the tab's name. The closable
 * set lets a test choose whether the tabClosing handler really removes a tab. The helpers find a
 * tab by component name and its close button among the pane's own children. Clicks are sent
 * through the window, so whatever component is under the point receives them.
 */
package biz.evtaro.swing;

import static biz.evtaro.swing.SwingTestSupport.click;
import static biz.evtaro.swing.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import biz.evtaro.swing.event.TabEvent;
import biz.evtaro.swing.event.TabListener;
import biz.evtaro.swing.plaf.AdvancedTabbedPaneUI.CloseButton;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class JAdvancedTabbedPaneTest
{
    private JFrame frame;
    private JAdvancedTabbedPane pane;
    /**
     * Entries look like "closing B". Tests compare the whole list to an exact sequence, so both
     * order and count matter.
     */
    private final List<String> events = new ArrayList<String>();
    /** Tabs whose listener removes them on tabClosing. */
    private final Set<Component> closable = new HashSet<Component>();

    /**
     * One listener instance serves every tab. A close-button click removes a tab only if a test
     * has put that tab's component into closable.
     */
    private final TabListener recorder = new TabListener()
    {
        public void tabOpened(TabEvent e)
        {
            record("opened", e);
        }

        public void tabClosing(TabEvent e)
        {
            record("closing", e);
            // Removing the tab here is what leads to the later "closed" entry. Without membership,
            // only "closing" is logged and the tab stays.
            if (closable.contains(e.getComponent()))
                pane.remove(e.getComponent());
        }

        public void tabClosed(TabEvent e)
        {
            record("closed", e);
        }

        public void tabActivated(TabEvent e)
        {
            record("activated", e);
        }

        public void tabDeactivated(TabEvent e)
        {
            record("deactivated", e);
        }
    };

    private void record(String what, TabEvent e)
    {
        events.add(what + " " + e.getComponent().getName());
    }

    @BeforeClass
    public static void lookAndFeel() throws Exception
    {
        SwingTestSupport.installLookAndFeel();
    }

    @Before
    public void showTabs() throws Throwable
    {
        // Each listener is registered before its addTab call, so the recorder sees the "opened"
        // event of its own tab.
        onEdt(() -> {
            pane = new JAdvancedTabbedPane();
            for (String name : new String[] {"A", "B", "C"})
            {
                JLabel tab = new JLabel("content " + name);
                tab.setName(name);
                pane.addTabListener(tab, recorder);
                pane.addTab("Tab " + name, tab);
            }
            frame = new JFrame();
            frame.add(pane);
            frame.pack();
            frame.setVisible(true);
            frame.validate();
        });
        // The first tab is selected as it is inserted, so its "activated" comes before its own
        // "opened". Later tabs only open. The log is then cleared, so each test starts with no
        // entries.
        assertEquals(Arrays.asList("activated A", "opened A", "opened B", "opened C"), events);
        events.clear();
    }

    @After
    public void dispose() throws Throwable
    {
        onEdt(() -> frame.dispose());
    }

    /**
     * Close buttons are direct children of the pane, beside the tab components, and are matched by
     * their associated component. Returns null when no button belongs to the tab, which the last
     * test relies on.
     */
    private CloseButton closeButton(Component tab)
    {
        for (Component c : pane.getComponents())
            if (c instanceof CloseButton && ((CloseButton) c).getAssociatedComponent() == tab)
                return (CloseButton) c;
        return null;
    }

    /**
     * Only tab components (getComponentAt) are searched, so close buttons are skipped. Returns
     * null if no tab has that name.
     */
    private Component tab(String name)
    {
        for (int i = 0; i < pane.getTabCount(); i++)
            if (name.equals(pane.getComponentAt(i).getName()))
                return pane.getComponentAt(i);
        return null;
    }

    private void clickCloseButton(String name)
    {
        CloseButton b = closeButton(tab(name));
        click(b, b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void everyTabHasACloseButtonAndItsListenerDecides() throws Throwable
    {
        onEdt(() -> {
            for (int i = 0; i < 3; i++)
            {
                CloseButton b = closeButton(pane.getComponentAt(i));
                assertNotNull(b);
                // Every button must lie wholly inside its own tab's bounds, have a positive width
                // and be showing.
                Rectangle tabBounds = pane.getUI().getTabBounds(pane, i);
                assertTrue(b.getBounds() + " on " + tabBounds, tabBounds.contains(b.getBounds()));
                assertTrue(b.getWidth() > 0 && b.isShowing());
            }

            // A listener that keeps the tab: only tabClosing.
            clickCloseButton("A");
            assertEquals(Arrays.asList("closing A"), events);
            assertEquals(3, pane.getTabCount());
            events.clear();

            // A listener that removes a tab that is not selected: closing, closed, nothing else.
            closable.add(tab("B"));
            clickCloseButton("B");
            assertEquals(Arrays.asList("closing B", "closed B"), events);
            assertEquals(2, pane.getTabCount());
            assertEquals("A", pane.getSelectedComponent().getName());
            // Two tabs are left and two extra children remain, so B's close button left the pane
            // together with B.
            assertEquals(2, pane.getComponentCount() - pane.getTabCount());

            // The remaining button now sits on the shifted tab C.
            frame.validate();
            // The validate call before this re-lays out the pane, so C's button follows C from
            // index 2 to index 1.
            Rectangle tabC = pane.getUI().getTabBounds(pane, 1);
            assertTrue(tabC.contains(closeButton(tab("C")).getBounds()));
        });
    }

    @Test
    public void selectingATabActivatesItAndDeactivatesThePrevious() throws Throwable
    {
        onEdt(() -> {
            // An x offset of 8 lands on the left part of tab C, on its title and not on its close
            // button. The click selects C after A is deactivated.
            Rectangle r = pane.getUI().getTabBounds(pane, 2);
            // On the title, left of the close button.
            click(pane, r.x + 8, r.y + r.height / 2);
            assertEquals("C", pane.getSelectedComponent().getName());
            assertEquals(Arrays.asList("deactivated A", "activated C"), events);
        });
    }

    @Test
    public void closingTheSelectedTabSelectsTheMostRecentlyUsed() throws Throwable
    {
        onEdt(() -> {
            // Selecting C and then A makes C the most recently used tab other than A. Closing A
            // must therefore bring back C.
            pane.setSelectedIndex(2);
            pane.setSelectedIndex(0);
            events.clear();
            closable.add(tab("A"));
            clickCloseButton("A");
            // JTabbedPane alone would select B, the tab that took A's place.
            assertEquals("C", pane.getSelectedComponent().getName());
            assertEquals(Arrays.asList("closing A", "closed A", "activated C"), events);
            assertEquals(2, pane.getTabCount());
            // closable holds only A at this point, so its iterator yields the removed tab, which
            // must have no button left.
            assertNull(closeButton(closable.iterator().next()));
        });
    }
}
