/*
 * Shared helpers for the tray client: billing code tables with their localized names, conversion
 * between dotted IPv4 text and a packed int, and a string settings store on top of the application
 * storage. Names are localized by using the English name constants as keys into one resource
 * bundle, so the bundle needs an entry for each. Settings are UtmSetting records found by a name
 * query; writing removes the first match before adding the new record, and reading a missing name
 * gives an empty string.
 */
package biz.evtaro.utmtray.utils;

import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.storage.impl.StorageImpl;

import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Utils.
 */
public class Utils {
    
    /* local storage object */
    static Storage storage = StorageImpl.getInstance();
    
    /* block type (URFA) */
    public static final int not_blocked = 0;
    /**
     * Three levels of three bits each: 1, 2 and 4 for level 0, the same shifted left 4 bits for
     * level 1 and 8 bits for level 2, so a level-2 block with both extra bits is 0x0100 | 0x0200 |
     * 0x0400 = 0x0700.
     */
    public static final int blocked_0 = 1;
    public static final int unabon_0 = 2;
    public static final int unprepay_0 = 4;
    public static final int blocked_1 = 0x0010;
    public static final int unabon_1 = 0x0020;
    public static final int unprepay_1 = 0x0040;
    public static final int blocked_2 = 0x0100;
    public static final int unabon_2 = 0x0200;
    public static final int unprepay_2 = 0x0400;
    
    public static final int not_change = 0x2000;
    
    /* Type of blocking client */
    public static final int wb_gluck = 0;
    public static final int wb_user = 1;
    public static final int wb_account = 2;
    public static final int wb_slink = 3;
    
    /* Type of blocking (give at changeInternetStatus) */
    public static final int bt_gluk = -1;
    public static final int bt_user = 0;
    public static final int bt_system = 1;
    public static final int bt_admin = 2;
    
    /* Service type */
    public static final int st_once = 0x0001;
    public static final int st_periodic = 0x0002;
    public static final int st_iptraffic = 0x0003;
    public static final int st_hotspot = 0x0004;
    public static final int st_dialup = 0x0005;
    public static final int st_telephony = 0x0006;
    
    /* Cards type */
    public static final int ct_cancel_payment = 0x0011;
    public static final int ct_balance_rollover = 0x0014;
    
    /* Service type name */
    public static final String sn_once = "One time";
    public static final String sn_periodic = "Periodic";
    public static final String sn_iptraffic = "IP-traffic";
    public static final String sn_hotspot = "Hotspot";
    public static final String sn_dialup = "Dial-UP";
    public static final String sn_telephony = "Telephony";
    
    /* Cards type name */
    public static final String cn_cancel_payment = "Cancel payment";
    public static final String cn_balance_rollover = "Balance rollover";
    
    /* Service status */
    public static final int ss_usual = 0;
    public static final int ss_tp = 2;
    public static final int ss_fictive = 1;
    
    /* Service status name */
    public static final String sn_usual = "Common service";
    public static final String sn_tp = "In tariff plan";
    public static final String sn_fictive = "Fictive service";
    
    /**
     * Uses the English name constant as the bundle key; codes other than 0, 1 and 2 give the
     * localized unknown-status text.
     */
    public static String getStatus(int ss) {
        if (ss == ss_usual) {
            return resource.getString(sn_usual);
        }
        if (ss == ss_tp) {
            return resource.getString(sn_tp);
        }
        if (ss == ss_fictive) {
            return resource.getString(sn_fictive);
        }
        return resource.getString("Unknown service status");
    }
    
    /**
     * Get name of service.
     *
     * @param st service type
     * @return service name
     */
    public static String getName(int st) {
        // Service types 1 to 6 and card types 0x11 and 0x14 share one number space without
        // overlap, so one chain of tests covers both.
        if (st == st_once) {
            return resource.getString(sn_once);
        }
        if (st == st_periodic) {
            return resource.getString(sn_periodic);
        }
        if (st == st_iptraffic) {
            return resource.getString(sn_iptraffic);
        }
        if (st == st_hotspot) {
            return resource.getString(sn_hotspot);
        }
        if (st == st_dialup) {
            return resource.getString(sn_dialup);
        }
        if (st == st_telephony) {
            return resource.getString(sn_telephony);
        }
        if (st == ct_cancel_payment) {
            return resource.getString(cn_cancel_payment);
        }
        if (st == ct_balance_rollover) {
            return resource.getString(cn_balance_rollover);
        }
        return resource.getString("Unknown service type");
    }
    
    /**
     * Parse string service and cards.
     *
     * @param str string with name
     * @return type
     */
    public static int parse(String str) {
        // Reverse of getName by exact localized text; str must be non-null, and card names,
        // unknown or differently cased text give 0, which is no service type.
        if (str.compareTo(resource.getString(sn_periodic)) == 0) {
            return st_periodic;
        }
        if (str.compareTo(resource.getString(sn_iptraffic)) == 0) {
            return st_iptraffic;
        }
        if (str.compareTo(resource.getString(sn_hotspot)) == 0) {
            return st_hotspot;
        }
        if (str.compareTo(resource.getString(sn_once)) == 0) {
            return st_once;
        }
        if (str.compareTo(resource.getString(sn_dialup)) == 0) {
            return st_dialup;
        }
        if (str.compareTo(resource.getString(sn_telephony)) == 0) {
            return st_telephony;
        }
        if (str.compareTo(resource.getString(sn_dialup)) == 0) {
            return st_dialup;
        }
        if (str.compareTo(resource.getString(sn_telephony)) == 0) {
            return st_telephony;
        }
        return 0;
    }
    
    /**
     * Resource bundle.
     */
    static ResourceBundle resource = ResourceBundle.getBundle("biz/evtaro/utmtray/gui/localization/Language");
    
    /**
     * You can do .properties files for another language. :)
     *
     * @return resource bundle
     */
    public static ResourceBundle getResource() {
        // Looks the bundle up on each call; ResourceBundle caches loaded bundles, so repeated
        // calls do not reload the file.
        return ResourceBundle.getBundle("biz/evtaro/utmtray/gui/localization/Language");
    }
    
    /**
     * Get logger.
     *
     * @return logger
     */
    public static Logger getLogger() {
        // Created during class initialisation with a null owner, so its dialogs are tied to no
        // window.
        return logger;
    }
    
    /* singleton for logger object */
    static Logger logger = new Logger(null);
    
    /**
     * Get block type name.
     *
     * @param blockT block type (URFA)
     * @return block type name
     */
    public static String getBlockTypeName(int blockT) {
        if (blockT == Utils.not_blocked) {
            return getResource().getString("No");
        }
        // Only the level-2 block bit leads to the detailed answers; any other non-zero value, e.g.
        // 0x0010, gives the non-admin text. Example: 0x0310 has 0x0100 and 0x0200 but not 0x0400,
        // so it gives "Yes (RRF)".
        if ((blockT & Utils.blocked_2) != 0) // 3-rd level
        {
            if ((((blockT & Utils.unabon_2) > 0) && ((blockT & Utils.unprepay_2) > 0))) {
                return getResource().getString("Yes (RRF and RPR)");
            }
            if ((blockT & Utils.unabon_2) > 0) {
                return getResource().getString("Yes (RRF)");
            }
            if ((blockT & Utils.unprepay_2) > 0) {
                return getResource().getString("Yes (RPR)");
            }
            return getResource().getString("Yes");
        }
        return getResource().getString("Yes (non admin block)");
    }
    
    /**
     * Parsing IP from string with format: <br>
     * A.B.C.D (NET) <br>
     * @param str
     * @return IP
     * @throws java.lang.Exception
     */
    public static int parse_ip(String str) throws Exception {
        
        if (str == null || str.isEmpty()) {
            return -1;
        }
        
        // Each of the first three octets ends at the next dot; a missing dot (indexOf gives -1) or
        // a leading dot throws.
        int n = str.indexOf(".", 0);
        if (n <= 0) {
            throw new Exception("Source addres format error");
        }
        
        String s = str.substring(0, n);
        
        if (s.length() == 0) {
            throw new Exception("Source addres format error");
        }
        
        int b;
        try {
            // Integer.decode also reads hex and octal, so 0x0A and 012 both give 10.
            b = Integer.decode(s).intValue();
        }
        catch (NumberFormatException ex) {
            throw new Exception("Source address format error: " + ex.getMessage());
        }
        
        if (b < 0 || b > 255) {
            throw new Exception("Source addres format error");
        }
        
        int ip = b << 24;
        
        int m = n; 
        n = str.indexOf(".", m + 1);
        
        if (n <= 0) {
            throw new Exception("Source addres format error");
        }
        
        String s1 = str.substring(m + 1, n);
        
        if (s1.length() == 0) {
            throw new Exception("Source addres format error");
        }
        try {
            b = Integer.decode(s1).intValue();
        }
        catch (NumberFormatException ex) {
            throw new Exception("Source address format error: " + ex.getMessage());
        }
        
        if (b < 0 || b > 255) {
            throw new Exception("Source addres format error");
        }
        
        ip += b << 16;
        
        m = n;
        n = str.indexOf(".", m + 1);
        
        if (n <= 0) {
            throw new Exception("Source addres format error");
        }
        
        s1 = str.substring(m + 1, n);
        
        if (s1.length() == 0) {
            throw new Exception("Source addres format error");
        }
        try {
            b = Integer.decode(s1).intValue();
        }
        catch (NumberFormatException ex) {
            throw new Exception("Source address format error: " + ex.getMessage());
        }
        
        if (b < 0 || b > 255) {
            throw new Exception("Source addres format error");
        }
        
        ip += b << 8;
        
        m = n;
        
        if (n <= 0) {
            throw new Exception("Source addres format error");
        }
        
        s1 = str.substring(m + 1);
        // Text from " (" on is dropped, e.g. "5 (NET)" -> "5"; searching from 1 keeps at least one
        // character. Anything else after the fourth octet, such as another dot, fails in decode.
        int q = s1.indexOf(" (", 1);
        if (q > 0) {
            s1 = s1.substring(0, q);
        }
        if (s1.length() == 0) {
            throw new Exception("Source addres format error");
        }
        try {
            b = Integer.decode(s1).intValue();
        }
        catch (NumberFormatException ex) {
            throw new Exception("Source address format error: " + ex.getMessage());
        }
        if (b < 0 || b > 255) {
            throw new Exception("Source addres format error");
        }
        ip += b;
        return ip;
    }
    
    /**
     * Special method for converting IP to String.
     *
     * @param ip
     * @return String text
     */
    public static String ip_toString(int ip) {
        // Masking with 0xff after each shift drops the sign that parse_ip may set, so -1062731775
        // prints as 192.168.0.1.
        int a = ip & 0xff;
        int b = (ip >> 8) & 0xff;
        int c = (ip >> 16) & 0xff;
        int d = (ip >> 24) & 0xff;
        return "" + d + "." + c + "." + b + "." + a;
    }
    
    /**
     * Store value in storage.
     *
     * @param name name of value
     * @param value value to storage
     */
    public static void writeValueToPerst(String name, String value) {
        // Only the first matching record is removed before the new record is added.
        Iterator<? extends UtmSetting> iSet =
                StorageImpl.getInstance().select(UtmSetting.class, "name='" + name + "'");
        if (iSet.hasNext()) {
            StorageImpl.getInstance().remove(iSet.next());
        }
        StorageImpl.getInstance().add(new UtmSetting(name, value));
    }
    
    /**
     * Get value from utm storage.
     *
     * @param name name of value
     * @return stored value or empty string
     */
    public static String getValueFromPerst(String name) {
        // Only the first matching record is read; absence gives an empty string rather than null,
        // so callers test with isEmpty.
        Iterator<? extends UtmSetting> iSet =
                StorageImpl.getInstance().select(UtmSetting.class, "name='" + name + "'");
        if (iSet.hasNext()) {
            return iSet.next().getValue();
        }
        else {
            return "";
        }
    }
}
