package biz.evtaro.swing.plaf.looks.plastic.theme;

/**
 * The blue theme of the program's look and feel: JGoodies Looks' ExperienceBlue under the name
 * the callers use.
 */
public class ExperienceBlue extends com.jgoodies.looks.plastic.theme.ExperienceBlue
{
}
