/*
 * Checks the side menu's layout and its group expand and collapse behaviour in a real frame. Setup
 * builds two groups, "Account" with two items and "Reports" with one, and shows them in a 200 by
 * 300 frame. Clicks go through the window to the component under the point, and validate is called
 * after each toggle before anything is measured.
 */
package biz.evtaro.swing;

import static biz.evtaro.swing.SwingTestSupport.click;
import static biz.evtaro.swing.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class JSideMenuTest
{
    private JFrame frame;
    private JSideMenu menu;
    private JSideMenuGroup first, second;
    private JSideMenuItem item;

    @BeforeClass
    public static void lookAndFeel() throws Exception
    {
        SwingTestSupport.installLookAndFeel();
    }

    @Before
    public void showMenu() throws Throwable
    {
        onEdt(() -> {
            // The first test checks 5 as the margin on each side and 3 as the vertical gap between
            // groups.
            menu = new JSideMenu(5, 3);
            first = new JSideMenuGroup("Account");
            item = new JSideMenuItem("Info", null, null);
            first.add(item);
            first.add(new JSideMenuItem("Payments", null, null));
            second = new JSideMenuGroup("Reports");
            second.add(new JSideMenuItem("Traffic", null, null));
            menu.add(first);
            menu.add(second);
            frame = new JFrame();
            frame.add(menu);
            frame.setSize(200, 300);
            frame.setVisible(true);
            frame.validate();
        });
    }

    @After
    public void dispose() throws Throwable
    {
        onEdt(() -> frame.dispose());
    }

    @Test
    public void menuStacksItsGroupsInsideTheMarginWithTheGap() throws Throwable
    {
        onEdt(() -> {
            // The width is the menu's width minus the 5 pixel margin on both sides.
            int width = menu.getWidth() - 10;
            assertEquals(new Rectangle(5, 5, width, first.getPreferredSize().height), first.getBounds());
            // The second group starts 3 pixels below the bottom of the first, with the same width
            // and its preferred height.
            assertEquals(new Rectangle(5, first.getY() + first.getHeight() + 3, width, second.getPreferredSize().height),
                    second.getBounds());
            // Groups start minimized: only their headers show.
            assertTrue(first.isMinimized());
            // A minimized group gives its items zero height.
            assertEquals(0, item.getHeight());
        });
    }

    @Test
    public void clickOnTheHeaderExpandsAndCollapsesTheGroup() throws Throwable
    {
        onEdt(() -> {
            int collapsedHeight = first.getHeight();
            int secondY = second.getY();

            // The point (20, 5) lies near the top of the group, on its header.
            click(first, 20, 5);
            frame.validate();
            assertFalse(first.isMinimized());
            assertTrue(item.isShowing() && item.getHeight() > 0);
            // The expanded item sits below the height the collapsed header took, and the next
            // group is pushed down.
            assertTrue(item.getY() >= collapsedHeight);
            assertTrue(second.getY() > secondY);

            // A click on an item does not toggle its group.
            click(item, 5, 5);
            assertFalse(first.isMinimized());

            click(first, 20, 5);
            frame.validate();
            assertTrue(first.isMinimized());
            assertEquals(0, item.getHeight());
            // Collapsing again gives back the exact earlier height and position of the second
            // group.
            assertEquals(collapsedHeight, first.getHeight());
            assertEquals(secondY, second.getY());
        });
    }

    @Test
    public void expandingAGroupThatDoesNotFitTheScrollPaneCollapsesTheOthers() throws Throwable
    {
        onEdt(() -> {
            frame.remove(menu);
            // The preferred height is measured with only the first group expanded. One extra pixel
            // fits that layout but not both groups expanded, so the scroll pane's viewport is too
            // short once the second one opens.
            first.setMinimized(false);
            // Room for the menu with the first group expanded, not for both.
            JScrollPane scroll = new JScrollPane(menu);
            scroll.setPreferredSize(new Dimension(200, menu.getPreferredSize().height + 1));
            frame.add(scroll);
            frame.pack();

            // Expanding the second group must collapse the first to fit.
            click(second, 20, 5);
            assertFalse(second.isMinimized());
            assertTrue(first.isMinimized());
        });
    }
}
