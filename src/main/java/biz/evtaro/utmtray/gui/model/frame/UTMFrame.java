package biz.evtaro.utmtray.gui.model.frame;

import biz.evtaro.utmtray.gui.model.tab.TabPanel;

/**
 * Frame that can show a tab panel.
 */
public interface UTMFrame {
    /**
     * Set tab.
     */
    void setTab(TabPanel tab);
}
