package biz.evtaro.swing;

import biz.evtaro.swing.plaf.looks.plastic.theme.ExperienceBlue;
import biz.evtaro.swing.plaf.utm.UtmLookAndFeel;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Installs the look and feel as the programs do, runs code on the EDT, clicks through the window. */
class SwingTestSupport
{
    static void installLookAndFeel() throws Exception
    {
        // The two lines of TrayIconDemo.setLookAndFeel().
        UtmLookAndFeel.setMyCurrentTheme(new ExperienceBlue());
        UIManager.setLookAndFeel(new UtmLookAndFeel());
    }

    interface EdtCode
    {
        void run() throws Exception;
    }

    static void onEdt(final EdtCode code) throws Throwable
    {
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    code.run();
                }
                catch (Throwable e)
                {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null)
            throw failure[0];
    }

    /**
     * A left click at (x, y) of c, dispatched to its window, which hands it to the component
     * that is really under that point.
     */
    static void click(Component c, int x, int y)
    {
        Window w = SwingUtilities.getWindowAncestor(c);
        Point p = SwingUtilities.convertPoint(c, x, y, w);
        long t = System.currentTimeMillis();
        w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
        w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_RELEASED, t, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
        w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_CLICKED, t, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
    }
}
