/*
 * Shows messages as modal JOptionPane dialogs whose title and icon type are looked up per level in
 * a table built once in the constructor from the localized bundle. Messages with an exception go
 * to an ErrorDialog instead, and dialogs are parented to the component given at construction.
 */
package biz.evtaro.utmtray.utils;

import biz.evtaro.utmtray.utils.dialogs.ErrorDialog;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Logger.
 */
public class Logger {
    
    /**
     * Holds a level's localized title and its JOptionPane message type.
     */
    private class pair {
        
        private String title;
        private int type;
        
        public pair(String title, int type) {
            this.title = title;
            this.type = type;
        }
        
        public String getTitle() {
            return title;
        }
        
        public int getType() {
            return type;
        }
    }
    /**
     * Levels below this are shown; DEBUG (10) is at or above it, so debug messages are dropped
     * with no output.
     */
    private static final int DIALOG_LEVEL = 5;
    public static final int CRITICAL = 0;
    public static final int ERROR = 1;
    public static final int INFO = 2;
    public static final int DEBUG = 10;
    private HashMap map;
    private Component owner;
    
    public Logger(Component c) {
        
        owner = c;
        map = new HashMap();
        map.put(new Integer(CRITICAL), new pair(Utils.getResource().getString("CRITICAL"), JOptionPane.ERROR_MESSAGE));
        map.put(new Integer(ERROR), new pair(Utils.getResource().getString("ERROR"), JOptionPane.ERROR_MESSAGE));
        map.put(new Integer(INFO), new pair(Utils.getResource().getString("INFO"), JOptionPane.INFORMATION_MESSAGE));
        map.put(new Integer(DEBUG), new pair(Utils.getResource().getString("DEBUG"), JOptionPane.INFORMATION_MESSAGE));
    }
    
    /**
     * Log method.
     *
     * @param level level of message
     * @param msg Message text
     */
    public void log(int level, String msg) {
        // A level under 5 must be 0, 1 or 2, because 3 and 4 have no table entry and the lookup
        // would give null.
        if (level < DIALOG_LEVEL) {
            String title = ((pair) map.get(new Integer(level))).getTitle();
            int type = ((pair) map.get(new Integer(level))).getType();
            JOptionPane.showMessageDialog(owner, msg, title, type);
        }
    }
    
    /**
     * Log method for messages with exceptions.
     * (Simply add exception to JDialog)
     *
     * @param msg message
     * @param e exception
     */
    public void error(String msg, Exception e) {
        ErrorDialog ed = new ErrorDialog(msg, e);
        ed.setVisible(true);
    }
}
