package biz.evtaro.swing.plaf.utm;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import javax.swing.UIDefaults;

/**
 * Plastic XP look and feel with the delegates of the library's own components
 * (JAdvancedTabbedPane, JSideMenu, JSideMenuGroup), and a combo box delegate under which
 * AutoCompletionExt completes.
 */
public class UtmLookAndFeel extends PlasticXPLookAndFeel
{
    /**
     * Sets the theme that the next installed instance uses.
     */
    public static void setMyCurrentTheme(PlasticTheme theme)
    {
        setPlasticTheme(theme);
    }

    @Override
    protected void initClassDefaults(UIDefaults table)
    {
        super.initClassDefaults(table);
        String prefix = "biz.evtaro.swing.plaf.";
        table.putDefaults(new Object[] {
            "AdvancedTabbedPaneUI", prefix + "AdvancedTabbedPaneUI",
            "SideMenuUI", prefix + "SideMenuUI",
            "SideMenuGroupUI", prefix + "SideMenuGroupUI",
            "ComboBoxUI", prefix + "utm.UtmComboBoxUI",
        });
    }

    @Override
    protected void initComponentDefaults(UIDefaults table)
    {
        super.initComponentDefaults(table);
        // Background of button-like cells (table summary row, filter menu header).
        table.put("JButton.background", table.getColor("Button.background"));
    }
}
