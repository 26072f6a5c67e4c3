/*
 * The reports tab of the main window. It offers several report types, each identified by a
 * localized label. init picks which types to offer from the server's tray settings. For the
 * selected type, getColumnNames gives the ordered column keys with their header texts, and
 * setTableData fetches that report for the chosen period and turns each server record into a row
 * map keyed by the same column keys. Both methods branch on getType() compared with the label
 * fields, so the labels act as the link between the type list, the columns and the data.
 */
package biz.evtaro.utmtray.gui.main.report;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5BlocksReport;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5DhsReport;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5GetTelReport;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5GetTraySettings;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5PaymentsReport;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5ServiceReport;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5Tpayment;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5TrafficReport;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5TrafficReportGroup;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5TrafficReportGroupByIp;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.utmtray.gui.model.tab.ReportTab;
import biz.evtaro.utmtray.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

public class MainReportTab extends ReportTab {

    /**
     * Each label is the shown name of a report type and also the value getType() is compared with.
     * The labels must therefore be distinct; otherwise getColumnNames would merge the columns of
     * two types, and setTableData would always take the first matching branch.
     */
    String TEL_REPORT = resource.getString("Telephone");
    String SERVICE_REPORT = resource.getString("Service");
    String PAYMENTS_REPORT = resource.getString("Payments");
    String BURNT_PAYMENTS_REPORT = resource.getString("Burnt payments");
    String VPN_REPORT = resource.getString("VPN");
    String TRAFFIC_REPORT = resource.getString("Traffic");
    String TRAFFIC_DATE_REPORT = resource.getString("Traffic date");
    String TRAFFIC_IP_REPORT = resource.getString("Traffic IP");
    String BLOCK_REPORT = resource.getString("Blockings");

    public MainReportTab() {
        // The icon resource must be on the classpath at this path, since it is loaded as the tab
        // is constructed.
        this.setSmallIcon(new ImageIcon(getClass().getResource("/biz/evtaro/utmtray/gui/resources/report_24.png")));
    }

    @Override
    public Map<String, String> getColumnNames() {
        // A LinkedHashMap keeps insertion order, which becomes the column order. Each key must
        // match a key that setTableData puts into its rows, and each value is the header text. A
        // type with no branch gives an empty map.
        Map<String, String> cn = new LinkedHashMap<String, String>();
        if (getType().equals(PAYMENTS_REPORT)) {
            cn.put("actual_payment_date", "Actual payment date");
            cn.put("date_of_payment", "Date of payment");
            cn.put("volume", "Volume");
            cn.put("amount_(in_currency)", "Amount (in currency)");
            cn.put("currency", "Currency");
            cn.put("payment_method", "Payment method");
            cn.put("comment", "Comment");
        }
        if (getType().equals(SERVICE_REPORT)) {
            cn.put("charged_on", "Charged on");
            cn.put("amount", "Amount");
            cn.put("service_name", "Service name");
            cn.put("service_type", "Service type");
            cn.put("comment", "Comment");
        }
        if (getType().equals(VPN_REPORT)) {
            cn.put("session_id", "Session ID");
            cn.put("account_id", "Account ID");
            cn.put("start_time", "Start date");
            cn.put("end_time", "End date");
            cn.put("username", "Username");
            cn.put("input_bytes", "Input bytes");
            cn.put("output_bytes", "Output bytes");
            cn.put("session_time", "Session time");
            cn.put("total_cost", "Total cost");
        }
        if (getType().equals(TEL_REPORT)) {
            cn.put("start_time", "Start date");
            cn.put("end_time", "End date");
            cn.put("called_station", "Called station");
            cn.put("calling_station", "Calling station");
            cn.put("direction", "Direction");
            cn.put("session_time", "Session time");
            cn.put("total_cost", "Total cost");
        }
        // Both traffic-by-class layouts carry cost columns. The by-IP layout below has only IP,
        // class and megabytes, matching the three keys its rows fill.
        if (getType().equals(TRAFFIC_REPORT)) {
            cn.put("tclass", "TClass");
            cn.put("mbytes", "MBytes");
            cn.put("base_cost", "Base cost");
            cn.put("discount", "Discount");
        }
        if (getType().equals(TRAFFIC_DATE_REPORT)) {
            cn.put("date", "Date");
            cn.put("tclass", "TClass");
            cn.put("mbytes", "MBytes");
            cn.put("base_cost", "Base cost");
            cn.put("discount", "Discount");
        }
        if (getType().equals(TRAFFIC_IP_REPORT)) {
            cn.put("ip", "IP");
            cn.put("tclass", "TClass");
            cn.put("mbytes", "MBytes");
        }
        if (getType().equals(BLOCK_REPORT)) {
            cn.put("account_id", "Account ID");
            cn.put("block_type", "Block type");
            cn.put("start_time", "Start time");
            cn.put("end_time", "End time");
            cn.put("what", "Block item");
            cn.put("comment", "Comment");
        }
        if (getType().equals(BURNT_PAYMENTS_REPORT)) {
            cn.put("first_payment_date", "First payment date");
            cn.put("last_payment_date", "Last payment date");
            cn.put("burn_date", "Burn date");
            cn.put("amount", "Amount");
            cn.put("already_discounted", "Already discounted");
        }
        return cn;
    }

    @Override
    public Vector<Map<String, Object>> setTableData() throws UrfaException {
        // Each row is a map from column key to value. Types with no branch, and empty server
        // results, give an empty vector. Any UrfaException from a call goes to the caller.
        Vector<Map<String, Object>> data = new Vector<Map<String, Object>>();
        // compareTo returning 0 means the strings are equal, so this is the same test as equals in
        // getColumnNames.
        if (PAYMENTS_REPORT.compareTo(getType()) == 0) {
            UrfaUser5PaymentsReport report = new UrfaUser5PaymentsReport(UrfaManagerImpl.getInstance());
            report.setTimeStart(getStartTime());
            report.setTimeEnd(getEndTime());
            report.call();
            for (int i = 0; i < report.getAtrSize(); i++) {
                Map<String, Object> row = new HashMap<String, Object>();
                // Server times are counted in seconds and Date needs milliseconds. The 1000L makes
                // the product a long, so an int such as 1700000000 becomes 1700000000000 ms
                // without overflowing.
                row.put("actual_payment_date", new Date(report.getPaymentEnterDate1()[i] * 1000L));
                row.put("date_of_payment", new Date(report.getActualDate1()[i] * 1000L));
                row.put("volume", report.getPayment1()[i]);
                row.put("amount_(in_currency)", report.getPaymentIncurrency1()[i]);
                row.put("currency", report.getCurrencyId1()[i]);
                row.put("payment_method", report.getPaymentMethod1()[i]);
                row.put("comment", report.getComment1()[i]);
                data.add(row);
            }
        } else if (SERVICE_REPORT.compareTo(getType()) == 0) {
            UrfaUser5ServiceReport report = new UrfaUser5ServiceReport(UrfaManagerImpl.getInstance());
            report.setTimeStart(getStartTime());
            report.setTimeEnd(getEndTime());
            report.call();
            // The server groups entries. The outer loop walks the groups, and
            // getAsrSizeArray1()[i] gives each group's entry count; all entries are flattened into
            // one list, so counts of [2, 0, 3] give 5 rows.
            for (int i = 0; i < report.getAidsSize(); i++) {
                for (int j = 0; j < report.getAsrSizeArray1()[i]; j++) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.put("charged_on", new Date(report.getDiscountDate2()[i][j] * 1000L));
                    row.put("amount", report.getDiscount2()[i][j]);
                    row.put("service_name", report.getServiceName2()[i][j]);
                    row.put("service_type", report.getServiceType2()[i][j]);
                    row.put("comment", report.getComment2()[i][j]);
                    data.add(row);
                }
            }
        } else if (TEL_REPORT.compareTo(getType()) == 0) {
            UrfaUser5GetTelReport report = new UrfaUser5GetTelReport(UrfaManagerImpl.getInstance());
            report.setTimeStart(getStartTime());
            report.setTimeEnd(getEndTime());
            report.call();
            for (int i = 0; i < report.getAccountsSize(); i++) {
                for (int j = 0; j < report.getDhsLogSizeArray1()[i]; j++) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.put("start_time", new Date(report.getRecvDate2()[i][j] * 1000L));
                    // The end time comes from a field the server already sums, start plus session
                    // time, so nothing is added here.
                    row.put("end_time", new Date(report.getRecvDatePlusAcctSessTime2()[i][j] * 1000L));

                    row.put("called_station", report.getCalledStationId2()[i][j]);
                    row.put("calling_station", report.getCallingStationId2()[i][j]);
                    row.put("direction", report.getDname2()[i][j]);
                    row.put("session_time", report.getAcctSessTime2()[i][j]);
                    row.put("total_cost", report.getTotalCost2()[i][j]);
                    data.add(row);
                }
            }
        } else if (VPN_REPORT.compareTo(getType()) == 0) {
            UrfaUser5DhsReport report = new UrfaUser5DhsReport(UrfaManagerImpl.getInstance());
            report.setTimeStart(getStartTime());
            report.setTimeEnd(getEndTime());
            report.call();
            for (int i = 0; i < report.getDhsLogSize(); i++) {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("start_time", new Date(report.getRecvDate1()[i] * 1000L));
                row.put("end_time", new Date(report.getLastUpdateDate1()[i] * 1000L));
                row.put("session_id", report.getAcctSessionId1()[i]);
                row.put("account_id", report.getAccountId1()[i]);
                row.put("username", report.getUname1()[i]);
                row.put("input_bytes", report.getAcctInpOct1()[i]);
                row.put("output_bytes", report.getAcctOutOct1()[i]);
                row.put("session_time", report.getAcctSessTime1()[i]);
                // The session's total cost is the sum of its per-part costs; {0.5, 1.25} gives
                // 1.75, and an empty array gives 0.
                double tcost = 0;
                for (double cost : report.getSumCost2()[i]) {
                    tcost = tcost + cost;
                }
                row.put("total_cost", tcost);
                data.add(row);
            }
        } else if (TRAFFIC_REPORT.compareTo(getType()) == 0) {
            UrfaUser5TrafficReport report = new UrfaUser5TrafficReport(UrfaManagerImpl.getInstance());
            report.setTimeStart(getStartTime());
            report.setTimeEnd(getEndTime());
            report.call();
            for (int i = 0; i < report.getRowsCount(); i++) {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("tclass", report.getTclassName1()[i]);
                // Divides by getBytesInKbyte() squared to get megabytes; with 1024 per kilobyte,
                // 5242880 bytes gives 5.
                row.put("mbytes", report.getBytes1()[i] / (report.getBytesInKbyte() * report.getBytesInKbyte()));
                row.put("base_cost", report.getBaseCost1()[i]);
                row.put("discount", report.getDiscountWithTax1()[i]);
                data.add(row);
            }
        } else if (TRAFFIC_IP_REPORT.compareTo(getType()) == 0) {
            UrfaUser5TrafficReportGroupByIp report = new UrfaUser5TrafficReportGroupByIp(UrfaManagerImpl.getInstance());
            report.setTimeStart(getStartTime());
            report.setTimeEnd(getEndTime());
            report.call();
            for (int i = 0; i < report.getIpidCount(); i++) {
                for (int j = 0; j < report.getTrafficReportEntrySizeArray1()[i]; j++) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    // Every entry under one IP group repeats that group's address, formatted as
                    // text by Utils.ip_toString.
                    row.put("ip", Utils.ip_toString(report.getIpid1()[i]));
                    row.put("tclass", report.getTclassName2()[i][j]);
                    row.put("mbytes", report.getBytes2()[i][j] / (report.getBytesInKbyte() * report.getBytesInKbyte()));
                    data.add(row);
                }
            }
        } else if (TRAFFIC_DATE_REPORT.compareTo(getType()) == 0) {
            UrfaUser5TrafficReportGroup report = new UrfaUser5TrafficReportGroup(UrfaManagerImpl.getInstance());
            report.setTimeStart(getStartTime());
            report.setTimeEnd(getEndTime());
            report.call();
            for (int i = 0; i < report.getDateCount(); i++) {
                for (int j = 0; j < report.getRowsCountArray1()[i]; j++) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    // Each entry under a date group repeats that group's date, so the flat table
                    // still shows which day a row belongs to.
                    row.put("date", new Date(report.getDate1()[i] * 1000L));
                    row.put("tclass", report.getClassName2()[i][j]);
                    row.put("mbytes", report.getBytes2()[i][j] / (report.getBytesInKbyte() * report.getBytesInKbyte()));
                    row.put("base_cost", report.getBaseCost2()[i][j]);
                    row.put("discount", report.getDiscount2()[i][j]);
                    data.add(row);
                }
            }
        } else if (BLOCK_REPORT.compareTo(getType()) == 0) {
            UrfaUser5BlocksReport report = new UrfaUser5BlocksReport(UrfaManagerImpl.getInstance());
            report.setTimeStart(getStartTime());
            report.setTimeEnd(getEndTime());
            report.call();
            for (int i = 0; i < report.getBlocksSize(); i++) {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("start_time", new Date(report.getStartDate1()[i] * 1000L));
                row.put("end_time", new Date(report.getExpireDate1()[i] * 1000L));
                row.put("account_id", report.getAccountId1()[i]);
                row.put("block_type", report.getBlockType1()[i]);
                row.put("what", report.getWhatBlocked1()[i]);
                row.put("comment", report.getComment1()[i]);
                data.add(row);
            }
        } else if (BURNT_PAYMENTS_REPORT.compareTo(getType()) == 0) {
            // Unlike the other reports, no time range is set here. At most one row is made, and
            // only when getIsExist() is above 0; otherwise the table is empty.
            UrfaUser5Tpayment report = new UrfaUser5Tpayment(UrfaManagerImpl.getInstance());
            report.call();
            if (report.getIsExist() > 0) {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("first_payment_date", new Date(report.getFirstPaymentTime() * 1000L));
                row.put("last_payment_date", new Date(report.getLastPaymentDate() * 1000L));
                row.put("burn_date", new Date(report.getTime2burn() * 1000L));
                row.put("amount", report.getPaymentValue());
                row.put("already_discounted", report.getAlreadyDiscounted());
                data.add(row);
            }
        }
        return data;
    }

    @Override
    public String getTabName() {
        // Returns a resource key, not a shown title; MainFrame looks it up through
        // Utils.getResource() to get the tab caption.
        return "Reports";
    }

    /**
     * Runs the parent setup first, then registers the report types the server allows. This uses
     * its own show_*_report settings, fetched separately from the tab settings that MainFrame
     * reads.
     */
    @Override
    protected void init() {
        super.init();
        UrfaUser5GetTraySettings traySettings = new UrfaUser5GetTraySettings(UrfaManagerImpl.getInstance());

        Map<String, String> attributes = new HashMap<String, String>();
        try {
            traySettings.call();
            for (int i = 0; i < traySettings.getCount(); i++) {
                attributes.put(traySettings.getAttribute1()[i], traySettings.getValue1()[i]);
            }
            // Same rule as for the main tabs: a setting that is missing enables the report, and a
            // setting that is present enables it only when it is exactly "1".
            if (!attributes.containsKey("show_payment_report") || "1".equals(attributes.get("show_payment_report"))) {
                addType(PAYMENTS_REPORT);
            }
            if (!attributes.containsKey("show_telephony_report") || "1".equals(attributes.get("show_telephony_report"))) {
                addType(TEL_REPORT);
            }
            if (!attributes.containsKey("show_service_report") || "1".equals(attributes.get("show_service_report"))) {
                addType(SERVICE_REPORT);
            }
            if (!attributes.containsKey("show_session_report") || "1".equals(attributes.get("show_session_report"))) {
                addType(VPN_REPORT);
            }
            if (!attributes.containsKey("show_traffic_report") || "1".equals(attributes.get("show_traffic_report"))) {
                // One setting controls all three traffic layouts, so they are always offered or
                // hidden together.
                addType(TRAFFIC_REPORT);
                addType(TRAFFIC_DATE_REPORT);
                addType(TRAFFIC_IP_REPORT);
            }
            if (!attributes.containsKey("show_blocking_report") || "1".equals(attributes.get("show_blocking_report"))) {
                addType(BLOCK_REPORT);
            }
            if (!attributes.containsKey("show_burnt_report") || "1".equals(attributes.get("show_burnt_report"))) {
                addType(BURNT_PAYMENTS_REPORT);
            }
        } catch (UrfaException e) {
            // When the settings cannot be fetched, all nine types are offered; here blockings are
            // added before the traffic types, unlike the order in the try block.
            addType(PAYMENTS_REPORT);
            addType(TEL_REPORT);
            addType(SERVICE_REPORT);
            addType(VPN_REPORT);
            addType(BLOCK_REPORT);
            addType(TRAFFIC_REPORT);
            addType(TRAFFIC_DATE_REPORT);
            addType(TRAFFIC_IP_REPORT);
            addType(BURNT_PAYMENTS_REPORT);
        }
    }

}
