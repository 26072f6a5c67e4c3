/*
 * A named string setting stored as a Settings entity; the empty constructor leaves the name and
 * value null.
 */
package biz.evtaro.utmtray.utils;

import biz.evtaro.control.storage.Settings;

/**
 * One named local setting of the tray program.
 */
public class UtmSetting extends Settings {
    
    public String name;
    public String value;
    
    public UtmSetting() {
    }
    
    public UtmSetting(String name, String value) {
        this.name = name;
        this.value = value;
    }
    
    public String getValue() {
        return value;
    }
}
