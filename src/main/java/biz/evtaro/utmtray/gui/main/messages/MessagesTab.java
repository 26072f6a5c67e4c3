/*
 * Lists the messages of a chosen period in a table and opens each in a dialog. The period filter
 * sits in its own row of the buttons panel; setTableData reads its begin and end dates, asks the
 * server for the messages between them and turns the parallel result arrays into one map per row.
 * The row keys are the same as the column keys, and MessageDialog reads the subject and message
 * back from them. Rows cannot be deleted.
 */
package biz.evtaro.utmtray.gui.main.messages;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5MessagesList;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.swing.datetime.CurrentMonth;
import biz.evtaro.swing.datetime.LastMonth;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.filter.impl.TimeFilterHorizontalImpl;
import biz.evtaro.utmtray.gui.model.dialog.DialogModel;
import biz.evtaro.utmtray.gui.model.tab.TabPanelWithTable;

import java.awt.GridBagConstraints;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The messages of a period; new messages are sent to the provider.
 */
public class MessagesTab extends TabPanelWithTable {
    
    /**
     * Set in init; setTableData reads it on every load, so loading the table before init would
     * fail.
     */
    private TimeFilterHorizontalImpl period;
    
    @Override
    public String getTabName() {
        return "Messages";
    }
    
    @Override
    public int getMode() {
        // Messages cannot be deleted here; removeItem accordingly does nothing.
        return NO_DELETE_MODE;
    }
    
    @Override
    protected void init() {
        period = new TimeFilterHorizontalImpl(true);
        period.addTimeSpan(new CurrentMonth());
        period.addTimeSpan(new LastMonth());
        period.addTimeSpan(new Manual());
        // A row of its own above the buttons: beside them the end date and Refresh lay outside the dialog.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        getButtonsPanel().add(period, gbc);
        // The period is created and placed before super.init runs, so it already exists for
        // whatever the base class does during init.
        super.init();
    }
    
    /**
     * The period shown.
     */
    public TimeFilterHorizontalImpl getPeriod() {
        return period;
    }
    
    @Override
    public Map<String, String> getColumnNames() {
        // A LinkedHashMap keeps the columns in insertion order; each key must match a key put into
        // the rows in setTableData.
        Map<String, String> cn = new LinkedHashMap<String, String>();
        cn.put("send_date", resource.getString("Sent"));
        cn.put("recv_date", resource.getString("Received"));
        cn.put("subject", resource.getString("Subject"));
        cn.put("message", resource.getString("Message"));
        return cn;
    }
    
    @Override
    public Vector<Map<String, Object>> setTableData() throws UrfaException {
        Vector<Map<String, Object>> data = new Vector<Map<String, Object>>();
        UrfaUser5MessagesList list = new UrfaUser5MessagesList(UrfaManagerImpl.getInstance());
        // The server works in seconds: 1,700,000,000,123 ms becomes 1,700,000,000.
        list.setTimeStart((int) (period.getBeginDate().getTime() / 1000));
        list.setTimeEnd((int) (period.getEndDate().getTime() / 1000));
        list.call();
        // The result arrays are parallel, so index i gives the same message in each of them.
        for (int i = 0; i < list.getMessagesSize(); i++) {
            Map<String, Object> row = new HashMap<String, Object>();
            // Multiplying by the long 1000L keeps the product from overflowing an int:
            // 1,700,000,000 seconds times 1000 is far above the int range.
            row.put("send_date", new Date(list.getSendDate1()[i] * 1000L));
            row.put("recv_date", new Date(list.getRecvDate1()[i] * 1000L));
            row.put("subject", list.getSubject1()[i]);
            row.put("message", list.getMessage1()[i]);
            data.add(row);
        }
        return data;
    }
    
    @Override
    public void removeItem(Map<String, Object> row) throws UrfaException {
    }
    
    @Override
    public DialogModel getItemDialog(Map<String, Object> row) {
        // Passes the row straight on: a null row opens an editable dialog for a new message, and a
        // listed row opens it read-only.
        return new MessageDialog(row);
    }
}
