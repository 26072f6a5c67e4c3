package biz.evtaro.utmtray.utils.dialogs;

import biz.evtaro.utmtray.utils.Utils;

import javax.swing.JOptionPane;

/**
 * Standard questions.
 */
public class Dialogs {
    
    /**
     * Asks a yes/no question.
     *
     * @param key resource key of the question
     * @return true for yes
     */
    public static boolean showYesNoDialog(String key) {
        return JOptionPane.showConfirmDialog(null, Utils.getResource().getString(key), Utils.getResource().getString("UTM5"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
