package biz.evtaro.swing.plaf.looks.plastic.theme;

/**
 * The program's colour theme, JGoodies' ExperienceBlue.
 */
public class ExperienceBlue extends com.jgoodies.looks.plastic.theme.ExperienceBlue
{
}
