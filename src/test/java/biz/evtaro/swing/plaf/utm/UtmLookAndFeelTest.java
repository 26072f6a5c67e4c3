/*
 * Installs UtmLookAndFeel after giving it an ExperienceBlue theme. It then checks that Metal
 * reports that same theme instance, that new buttons get a JGoodies Plastic UI delegate and the
 * theme's control colour, and that "JButton.background" mirrors "Button.background".
 */
package biz.evtaro.swing.plaf.utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import biz.evtaro.swing.plaf.looks.plastic.theme.ExperienceBlue;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

public class UtmLookAndFeelTest
{
    @Test
    public void installsWithTheBlueThemeThatComponentsTake() throws Exception
    {
        ExperienceBlue theme = new ExperienceBlue();
        // As TrayIconDemo.setLookAndFeel(), AutoCompletionExt.main and JWeekTime.main do it.
        UtmLookAndFeel.setMyCurrentTheme(theme);
        // The theme is set before the look and feel is installed.
        UIManager.setLookAndFeel(new UtmLookAndFeel());

        assertTrue(UIManager.getLookAndFeel() instanceof UtmLookAndFeel);
        assertSame(theme, MetalLookAndFeel.getCurrentTheme());
        JButton button = new JButton();
        // Only the package prefix of the UI class is checked.
        assertTrue(button.getUI().getClass().getName().startsWith("com.jgoodies.looks.plastic."));
        assertEquals(theme.getControl(), button.getBackground());
        assertEquals(theme.getControl(), new JPanel().getBackground());
        // Read by TablePanelImpl and SimpleFilterExtImpl.
        assertEquals(UIManager.getColor("Button.background"), UIManager.getColor("JButton.background"));
    }
}
