package biz.evtaro.swing.plaf.utm;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

/**
 * The program's look and feel: JGoodies Plastic XP. (Minimal form that AutoCompletionExt.main
 * needs to compile; issue 5 brings the full one with the UI delegates.)
 */
public class UtmLookAndFeel extends PlasticXPLookAndFeel
{
	public static void setMyCurrentTheme(PlasticTheme theme) {
		setPlasticTheme(theme);
	}
}
