package biz.evtaro.utmtray.gui.model.dialog;

/**
 * A dialog that shows or edits one item of a list tab.
 */
public interface DialogModel {
    
    /**
     * Shows the dialog until it is closed.
     *
     * @return true when the item was changed, so the list must be refreshed
     */
    boolean run();
    
    /**
     * Shows the item without letting it be changed.
     */
    void setReadOnly();
}
