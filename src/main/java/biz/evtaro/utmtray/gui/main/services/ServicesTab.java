/*
 * Lists the services linked to the account in a read-only table that can only be refreshed.
 * setTableData makes one server call and turns its parallel arrays into one map per link. The map
 * keys are the same as the column keys from getColumnNames. The service type code is turned into a
 * readable name.
 */
package biz.evtaro.utmtray.gui.main.services;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5GetServices;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.utmtray.gui.model.dialog.DialogModel;
import biz.evtaro.utmtray.gui.model.tab.TabPanelWithTable;
import biz.evtaro.utmtray.utils.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The services linked to the account.
 */
public class ServicesTab extends TabPanelWithTable {
    
    @Override
    public String getTabName() {
        return "Services";
    }
    
    @Override
    public int getMode() {
        // Only refreshing is offered, so the empty removeItem and the null dialog are never used
        // for editing.
        return REFRESH_MODE;
    }
    
    @Override
    public Map<String, String> getColumnNames() {
        // Insertion order fixes the column order; every key must match a key of the rows built in
        // setTableData.
        Map<String, String> cn = new LinkedHashMap<String, String>();
        cn.put("service_name", resource.getString("Service name"));
        cn.put("service_type", resource.getString("Service type"));
        cn.put("tariff_name", resource.getString("Tariff"));
        cn.put("cost", resource.getString("Cost"));
        cn.put("discounted", resource.getString("Discounted in current period"));
        cn.put("discount_period", resource.getString("Discount period"));
        return cn;
    }
    
    @Override
    public Vector<Map<String, Object>> setTableData() throws UrfaException {
        Vector<Map<String, Object>> data = new Vector<Map<String, Object>>();
        UrfaUser5GetServices services = new UrfaUser5GetServices(UrfaManagerImpl.getInstance());
        services.call();
        // The arrays are parallel; index i describes the same service link in each of them.
        for (int i = 0; i < services.getLinksSize(); i++) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("service_name", services.getServiceName1()[i]);
            // The numeric type is shown through Utils.getName rather than as its raw code.
            row.put("service_type", Utils.getName(services.getServiceType1()[i]));
            row.put("tariff_name", services.getTariffName1()[i]);
            row.put("cost", services.getCost1()[i]);
            row.put("discounted", services.getDiscountedInCurrPeriod1()[i]);
            row.put("discount_period", services.getDiscountPeriod1()[i]);
            data.add(row);
        }
        return data;
    }
    
    @Override
    public void removeItem(Map<String, Object> row) throws UrfaException {
    }
    
    @Override
    public DialogModel getItemDialog(Map<String, Object> row) {
        // No item dialog exists for a service, so rows open nothing.
        return null;
    }
}
