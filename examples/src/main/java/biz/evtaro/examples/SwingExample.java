package biz.evtaro.examples;

import biz.evtaro.swing.JAdvancedTabbedPane;
import biz.evtaro.swing.JSideMenu;
import biz.evtaro.swing.JSideMenuGroup;
import biz.evtaro.swing.JSideMenuItem;
import biz.evtaro.swing.event.TabEvent;
import biz.evtaro.swing.event.TabListener;
import biz.evtaro.swing.plaf.looks.plastic.theme.ExperienceBlue;
import biz.evtaro.swing.plaf.utm.UtmLookAndFeel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Shows the Swing controls of the library that the tray program does not show, one page each.
 */
public class SwingExample
{
    public static void main(String[] args) throws Exception
    {
        UtmLookAndFeel.setMyCurrentTheme(new ExperienceBlue());
        UIManager.setLookAndFeel(new UtmLookAndFeel());
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JTabbedPane pages = new JTabbedPane();
                pages.addTab("Tabs", tabsPage());
                pages.addTab("Side menu", sideMenuPage());
                JFrame frame = new JFrame("Swing example");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(pages);
                frame.setSize(640, 420);
                frame.setVisible(true);
            }
        });
    }

    /**
     * A tabbed pane whose tabs close through their buttons; the listener closes a tab unless its
     * "Keep open" box is checked.
     */
    private static JComponent tabsPage()
    {
        final JAdvancedTabbedPane tabs = new JAdvancedTabbedPane();
        final JLabel status = new JLabel(" ");
        final TabListener listener = new TabListener()
        {
            public void tabOpened(TabEvent e)
            {
            }

            public void tabClosing(TabEvent e)
            {
                JCheckBox keep = (JCheckBox) ((JPanel) e.getComponent()).getComponent(0);
                if (keep.isSelected())
                    status.setText(e.getComponent().getName() + " is kept open");
                else
                    tabs.remove(e.getComponent());
            }

            public void tabClosed(TabEvent e)
            {
                status.setText(e.getComponent().getName() + " closed");
            }

            public void tabActivated(TabEvent e)
            {
                status.setText(e.getComponent().getName() + " activated");
            }

            public void tabDeactivated(TabEvent e)
            {
            }
        };
        JButton add = new JButton("New tab");
        add.addActionListener(new ActionListener()
        {
            private int count = 0;

            public void actionPerformed(ActionEvent e)
            {
                JPanel page = new JPanel();
                page.setName("Document " + (++count));
                page.add(new JCheckBox("Keep open"));
                tabs.addTabListener(page, listener);
                tabs.addTab(page.getName(), page);
            }
        });
        for (int i = 0; i < 3; i++)
            add.doClick();

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(add, BorderLayout.NORTH);
        panel.add(tabs, BorderLayout.CENTER);
        panel.add(status, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * A side menu with collapsible groups of items; an item shows its name on the right.
     */
    private static JComponent sideMenuPage()
    {
        final JLabel shown = new JLabel("Click a group's header, then an item", JLabel.CENTER);
        ActionListener show = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                shown.setText(((JSideMenuItem) e.getSource()).getText());
            }
        };
        String[][] groups = {
            {"Account", "Info", "Payments", "Services"},
            {"Reports", "Traffic", "Sessions", "Charges", "Blocks"},
            {"Messages", "Inbox", "New message"},
        };
        JSideMenu menu = new JSideMenu();
        for (String[] names : groups)
        {
            JSideMenuGroup group = new JSideMenuGroup(names[0]);
            for (int i = 1; i < names.length; i++)
            {
                JSideMenuItem item = new JSideMenuItem(names[i], null, null);
                item.addActionListener(show);
                group.add(item);
            }
            menu.add(group);
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(menu), BorderLayout.WEST);
        panel.add(shown, BorderLayout.CENTER);
        return panel;
    }
}
