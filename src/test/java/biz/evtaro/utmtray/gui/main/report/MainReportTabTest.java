/*
 * Checks the report tab through its own controls. report picks a type, a manual period and presses
 * Create, then checks the tab holds that type and those times. The column keys and table rows that
 * follow are compared with the server's data. Other tests restart the server with report types
 * hidden, and build filter rules in the filter form's table to combine them with all or any. A
 * rule value its column cannot hold shows an error and leaves the rows untouched.
 */
package biz.evtaro.utmtray.gui.main.report;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import biz.evtaro.swing.datetime.JDateTime;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.TimeSpanChooser;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.utmtray.gui.main.TabFixture;
import biz.evtaro.utmtray.gui.model.filter.FilterForm;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.junit.Before;
import org.junit.Test;

/** The report tab as MainFrame creates it: each type with its columns and the rows of a period, and the filter. */
public class MainReportTabTest extends TabFixture {
	/**
	 * Built anew before each test by open; one test replaces both after restarting the server.
	 */
	private MainReportTab tab;
	private JComponent panel;

	@Before
	public void open() throws Exception {
		tab = edt(MainReportTab::new);
		panel = edt(tab::getPanel);
	}

	/**
	 * The type combo is taken to be the first combo whose selected item equals the tab's current
	 * type.
	 */
	private JComboBox typeCombo() {
		for (JComboBox c : all(panel, JComboBox.class)) {
			if (tab.getType().equals(c.getSelectedItem())) {
				return c;
			}
		}
		throw new AssertionError("no type combo");
	}

	/**
	 * The items come back in combo order.
	 */
	private List<Object> types() throws Exception {
		return edt(() -> {
			JComboBox c = typeCombo();
			List<Object> types = new ArrayList<Object>();
			for (int i = 0; i < c.getItemCount(); i++) {
				types.add(c.getItemAt(i));
			}
			return types;
		});
	}

	/** Chooses the type, then a manual period, and presses Create as the user does. */
	private void report(final String type, final String from, final String to) throws Exception {
		// Steps follow the user's order: type, then the Manual span, then the two dates. If
		// several items are Manual, the last one is selected.
		edt(() -> {
			typeCombo().setSelectedItem(type);
			TimeSpanChooser chooser = tab.getTimeSpanChooser();
			JComboBox spans = all(chooser, JComboBox.class).get(0);
			for (int i = 0; i < spans.getItemCount(); i++) {
				if (spans.getItemAt(i) instanceof Manual) {
					spans.setSelectedIndex(i);
				}
			}
			List<JDateTime> pickers = new ArrayList<JDateTime>();
			for (Component c : chooser.getComponents()) {
				if (c instanceof JDateTime) {
					pickers.add((JDateTime) c);
				}
			}
			// The chooser's first date picker is the start and the second the end, by component
			// order.
			pickers.get(0).setDate(date(from));
			pickers.get(1).setDate(date(to));
			// Every JButton directly inside the chooser is clicked; here that is Create.
			for (Component c : chooser.getComponents()) {
				if (c instanceof JButton) {
					((JButton) c).doClick();
				}
			}
			return null;
		});
		// The times are seconds, as t returns them; date multiplies the same value by 1000 for a
		// Date.
		assertEquals(type, tab.getType());
		assertEquals(t(from), tab.getStartTime());
		assertEquals(t(to), tab.getEndTime());
	}

	private List<String> columns() throws Exception {
		// Column keys come in the model's order.
		return edt(() -> new ArrayList<String>(tab.getMainTablePanel().getTableModel().getAllColumns().keySet()));
	}

	@Test
	public void paymentsOfThePeriodAndTheBurntPayment() throws Exception {
		// All nine types are offered while the server's settings show both the traffic and the
		// payment reports.
		assertEquals(asList("Payments", "Telephone", "Service", "VPN", "Traffic", "Traffic date", "Traffic IP",
				"Blockings", "Burnt payments"), types());

		report("Payments", "2026-01-01", "2026-03-01");
		assertEquals(asList("actual_payment_date", "date_of_payment", "volume", "amount_(in_currency)", "currency",
				"payment_method", "comment"), columns());
		assertEquals("Actual payment date", edt(() -> tab.getMainTablePanel().getTableModel().getColumnName(0)));
		// the April payment lies outside the period, the one of the second account is not the account's
		assertEquals(asList(asList(date("2026-01-12 10:05"), date("2026-01-12 10:00"), 500.0, 500.0, 810, "Cash", "January"),
				asList(date("2026-02-11 09:00"), date("2026-02-10 15:30"), 905.0, 10.0, 840, "Bank transfer", "February")),
				rows(tab, "actual_payment_date", "date_of_payment", "volume", "amount_(in_currency)", "currency",
						"payment_method", "comment"));

		// Burnt payments has five columns, and every one of them is compared.
		report("Burnt payments", "2026-01-01", "2026-03-01");
		assertEquals(asList(asList(date("2026-02-01"), date("2026-03-01"), date("2026-06-01"), 200.0, 50.0)),
				rows(tab, "first_payment_date", "last_payment_date", "burn_date", "amount", "already_discounted"));
		assertEquals(5, columns().size());
	}

	@Test
	public void telephoneCallsAndServiceCharges() throws Exception {
		report("Telephone", "2026-01-01", "2026-03-01");
		assertEquals(asList("start_time", "end_time", "called_station", "calling_station", "direction", "session_time",
				"total_cost"), columns());
		assertEquals(asList(asList(date("2026-01-20 09:15"), date("2026-01-20 09:17"), "5559876", "5550100", "City", 120, 2.4),
				asList(date("2026-02-14 19:40"), date("2026-02-14 19:50"), "4951234567", "5550100", "Long distance", 600, 30.0)),
				rows(tab, "start_time", "end_time", "called_station", "calling_station", "direction", "session_time",
						"total_cost"));

		report("Service", "2026-01-01", "2026-03-01");
		assertEquals(asList("charged_on", "amount", "service_name", "service_type", "comment"), columns());
		// Rows keep the server's order, so the 15 February Static IP charge comes after the 28
		// February one.
		assertEquals(asList(asList(date("2026-01-31 23:00"), 300.0, "Internet 100"),
				asList(date("2026-02-28 23:00"), 300.0, "Internet 100"), asList(date("2026-02-15 12:00"), 100.0, "Static IP")),
				rows(tab, "charged_on", "amount", "service_name"));
	}

	@Test
	public void vpnSessionsWithTheirCostsSummed() throws Exception {
		report("VPN", "2026-01-01", "2026-03-01");
		// Of the nine columns, only six are compared.
		assertEquals(9, columns().size());
		assertEquals(asList(asList("5A01", "alice", date("2026-01-05 08:00"), date("2026-01-05 10:00"), 7200L, 2.5),
				asList("5A02", "alice", date("2026-02-07 18:30"), date("2026-02-07 19:00"), 1800L, 0.75)),
				rows(tab, "session_id", "username", "start_time", "end_time", "session_time", "total_cost"));
	}

	@Test
	public void trafficByClassByDateAndByAddress() throws Exception {
		report("Traffic", "2026-01-01", "2026-02-01");
		assertEquals(asList("tclass", "mbytes", "base_cost", "discount"), columns());
		assertEquals(asList(asList("Internet", 100.0, 0.5), asList("Local", 50.0, 0.0), asList("Night", 20.0, 0.2)),
				rows(tab, "tclass", "mbytes", "base_cost"));

		report("Traffic date", "2026-01-01", "2026-02-01");
		assertEquals(asList("date", "tclass", "mbytes", "base_cost", "discount"), columns());
		assertEquals(asList(asList(date("2026-01-10"), "Internet", 100.0, 50.0), asList(date("2026-01-10"), "Local", 50.0, 0.0),
				asList(date("2026-01-11"), "Night", 20.0, 4.0)), rows(tab, "date", "tclass", "mbytes", "discount"));

		// Over two months the Internet class sums to 300 MB per address, against 100 MB in January
		// alone.
		report("Traffic IP", "2026-01-01", "2026-03-01");
		assertEquals(asList("ip", "tclass", "mbytes"), columns());
		assertEquals(asList(asList("10.0.0.15", "Internet", 300.0), asList("10.0.0.15", "Local", 50.0),
				asList("10.0.0.16", "Night", 20.0)), rows(tab, "ip", "tclass", "mbytes"));
	}

	@Test
	public void blockingsOfThePeriod() throws Exception {
		// The period runs to 1 April so it takes in the March blocking.
		report("Blockings", "2026-01-01", "2026-04-01");
		assertEquals(asList("account_id", "block_type", "start_time", "end_time", "what", "comment"), columns());
		assertEquals(asList(asList(2001, date("2026-01-25"), date("2026-01-26"), "balance below zero"),
				asList(2001, date("2026-03-10"), date("2026-03-12"), "blocked by the user")),
				rows(tab, "account_id", "start_time", "end_time", "comment"));
	}

	@Test
	public void typesHiddenByTheTraySettingsAreNotOffered() throws Exception {
		// Setting show_traffic_report from 1 to 0 hides Traffic, Traffic date and Traffic IP, and
		// setting show_payment_report from 1 to 2 hides Payments. Five types remain.
		restartServer("show_traffic_report | 1", "show_traffic_report | 0", "show_payment_report | 1",
				"show_payment_report | 2");
		// A new tab is built after the restart; the tab from open is left as it was.
		tab = edt(MainReportTab::new);
		panel = edt(tab::getPanel);
		assertEquals(asList("Telephone", "Service", "VPN", "Blockings", "Burnt payments"), types());
		assertEquals("Telephone", tab.getType());
		// Telephone, now the first type, brings its seven columns.
		assertEquals(7, columns().size());
	}

	/**
	 * Clicks Add until the rule table has the requested row, for example twice for row 1 on an
	 * empty table. Then it sets column 0 to the field, 1 to the condition and 2 to the value.
	 */
	private void rule(final int row, final String field, final String condition, final String value) throws Exception {
		edt(() -> {
			MapTableModel rules = tab.getFilterForm().getCustomSearchTablePanel().getTableModel();
			while (rules.data.size() <= row) {
				button(tab.getFilterForm().$$$getRootComponent$$$(), "Add").doClick();
			}
			rules.setValueAt(field, row, 0);
			rules.setValueAt(condition, row, 1);
			rules.setValueAt(value, row, 2);
			return null;
		});
	}

	/**
	 * Selects index anyOrAll in the combo whose first item is All conditions: 0 requires every
	 * rule, and 1 any one, as the results below show.
	 */
	private List<List<Object>> filter(final int anyOrAll) throws Exception {
		edt(() -> {
			for (JComboBox c : all(tab.getFilterForm().$$$getRootComponent$$$(), JComboBox.class)) {
				if ("All conditions".equals(c.getItemAt(0))) {
					c.setSelectedIndex(anyOrAll);
				}
			}
			tab.getFilterForm().getFilterButton().doClick();
			return null;
		});
		return rows(tab, "comment");
	}

	@Test
	public void filterKeepsTheMatchingRowsAndClearBringsAllBack() throws Exception {
		// The period up to 2027 brings in the April payment, so three rows are there to filter.
		report("Payments", "2026-01-01", "2027-01-01");
		final FilterForm ff = tab.getFilterForm();
		assertEquals(asList("Actual payment date", "Date of payment", "Volume", "Amount (in currency)", "Currency",
				"Payment method", "Comment"), new ArrayList<String>(ff.getWhatData().keySet()));

		// Volume above 400 and a comment containing Feb keep only February; January's 500 passes
		// the first rule but fails the second.
		rule(0, "Volume", "higher", "400");
		rule(1, "Comment", "contains", "Feb");
		assertEquals(asList(asList("February")), filter(0));
		rule(0, "Volume", "lower", "400");
		rule(1, "Comment", "equals", "January");
		// With any, January matches by its comment and April by its volume below 400.
		assertEquals(asList(asList("January"), asList("April")), filter(1));
		rule(1, "Comment", "not contains", "Jan");
		// Volume below 400 and no Jan in the comment keep only April.
		assertEquals(asList(asList("April")), filter(0));

		edt(() -> {
			// Clear empties the rule table and brings back all three rows.
			ff.getClearButton().doClick();
			return null;
		});
		assertEquals(asList(asList("January"), asList("February"), asList("April")), rows(tab, "comment"));
		assertTrue(ff.getCustomSearchTablePanel().getTableModel().data.isEmpty());

		// Date values are typed as dd.MM.yyyy. Payments on or after 10 February are February and
		// April, and amount not 10 drops February.
		rule(0, "Actual payment date", "higher or equals", "10.02.2026");
		rule(1, "Amount (in currency)", "not equals", "10");
		assertEquals(asList(asList("April")), filter(0));
		// Currency at most 810 drops February's 840; Cash compares as text, and January and April
		// pass both rules.
		rule(0, "Currency", "lower or equals", "810");
		rule(1, "Payment method", "higher or equals", "Cash");
		assertEquals(asList(asList("January"), asList("April")), filter(0));

		// Changing the type offers that type's fields, and the rule table stays empty.
		report("Blockings", "2026-01-01", "2026-04-01");
		assertEquals(asList("Account ID", "Block type", "Start time", "End time", "Block item", "Comment"),
				new ArrayList<String>(tab.getFilterForm().getWhatData().keySet()));
		assertTrue(ff.getCustomSearchTablePanel().getTableModel().data.isEmpty());
	}

	@Test
	public void aLaterRuleWhoseValueItsColumnCannotHoldStopsTheFilter() throws Exception {
		report("Payments", "2026-01-01", "2027-01-01");
		rule(0, "Comment", "contains", "Feb");
		// abc cannot be held by the Currency column, so the error stops the filter and not even
		// the first rule is applied.
		rule(1, "Currency", "higher", "abc");
		Modal error = new Modal(() -> tab.getFilterForm().getFilterButton().doClick());
		assertTrue(error.text().startsWith("Currency format is incorrect"));
		error.close();
		assertEquals(asList(asList("January"), asList("February"), asList("April")), rows(tab, "comment"));
	}
}
