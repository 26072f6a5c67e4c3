/*
 * Builds each tab on the event thread and reads its panel by component order. Payments shows two
 * accounts and the balance. Paying with the same card twice is accepted once and then refused, and
 * a refresh keeps the raised balance. Messages lists a period, sends a new message and opens one
 * read-only. A server stopped after the tabs are built makes their refreshes fail with error
 * dialogs. Actions that open a modal dialog run inside Modal, so the test thread can read the
 * dialog and close it.
 */
package biz.evtaro.utmtray.gui.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.evtaro.utmtray.gui.main.messages.MessagesTab;
import biz.evtaro.utmtray.gui.main.payments.PaymentsTab;
import biz.evtaro.utmtray.gui.main.services.ServicesTab;
import biz.evtaro.utmtray.utils.dialogs.ErrorDialog;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/** The Payments, Services and Messages tabs as MainFrame creates them, against the billing stand-in. */
public class AccountTabsTest extends TabFixture {

	/**
	 * The balance is the panel's third label, at index 2.
	 */
	private static String balance(JComponent panel) throws Exception {
		return edt(() -> all(panel, JLabel.class).get(2).getText());
	}

	/**
	 * Field 0 takes the card and field 1 its secret. The Pay click runs in Modal because its
	 * result dialog blocks the event thread until closed.
	 */
	private static Modal pay(final JComponent panel, final String card, final String secret) throws Exception {
		edt(() -> {
			List<JTextField> fields = all(panel, JTextField.class);
			fields.get(0).setText(card);
			fields.get(1).setText(secret);
			return null;
		});
		return new Modal(() -> button(panel, "Pay").doClick());
	}

	@Test
	public void paymentsTabPaysWithACardOnlyOnce() throws Exception {
		PaymentsTab tab = edt(PaymentsTab::new);
		JComponent panel = edt(tab::getPanel);
		assertEquals(asList(2001, 2002), edt(() -> {
			JComboBox accounts = all(panel, JComboBox.class).get(0);
			return asList(accounts.getItemAt(0), accounts.getItemAt(1));
		}));
		assertEquals("350.5", balance(panel));

		Modal accepted = pay(panel, "5001", "1111-2222");
		assertTrue(accepted.text(), accepted.text().contains("Payment accepted"));
		accepted.close();
		// 350.5 plus the card's 300 gives 650.5.
		assertEquals("650.5", balance(panel));

		// The same card and secret a second time must be refused.
		Modal refused = pay(panel, "5001", "1111-2222");
		assertTrue(refused.dialog instanceof ErrorDialog);
		assertTrue(refused.text(), refused.text().contains("Payment refused"));
		refused.close();
		// The refresh reads the balance from the server again; 650.5 shows the refused payment
		// changed nothing.
		edt(() -> {
			tab.refresh();
			return null;
		});
		assertEquals("650.5", balance(panel));
	}

	@Test
	public void servicesTabListsTheAccountServices() throws Exception {
		ServicesTab tab = edt(ServicesTab::new);
		edt(tab::getPanel);
		assertEquals(asList(asList("Internet 100", "IP traffic", "Home 100", 300.0, 150.0),
				asList("Telephony", "Telephony", "Phone basic", 200.0, 80.0),
				asList("Static IP", "Periodic", "Home 100", 100.0, 50.0)),
				rows(tab, "service_name", "service_type", "tariff_name", "cost", "discounted"));
	}

	@Test
	public void messagesTabListsAPeriodSendsAndReads() throws Exception {
		final MessagesTab tab = edt(MessagesTab::new);
		final JComponent panel = edt(tab::getPanel);
		edt(() -> {
			// The period from 1 January to 1 March 2026 holds exactly the two messages below.
			tab.getPeriod().setDate(date("2026-01-01"), date("2026-03-01"));
			button(panel, "Refresh").doClick();
			return null;
		});
		assertEquals(asList(asList("Welcome", "Welcome to the network"), asList("Maintenance", "Works on 2026-02-25")),
				rows(tab, "subject", "message"));

		edt(() -> {
			// The period is widened before sending; with it, the list shows four rows and the new
			// message is last.
			tab.getPeriod().setDate(date("2026-01-01"), date("2037-12-31"));
			return null;
		});
		Modal add = new Modal(() -> button(panel, "Add").doClick());
		edt(() -> {
			all(add.dialog, JTextField.class).get(0).setText("Speed");
			all(add.dialog, JTextArea.class).get(0).setText("Is the new tariff faster?");
			button(add.dialog, "Send").doClick();
			return null;
		});
		add.close();
		List<List<Object>> rows = rows(tab, "subject", "message");
		assertEquals(4, rows.size());
		assertEquals(asList("Speed", "Is the new tariff faster?"), rows.get(3));

		// the chosen message opens read-only, with nothing to send
		Modal read = new Modal(() -> {
			// Row 1 is the Maintenance message in the list order checked above.
			tab.getMainTablePanel().getTable().setRowSelectionInterval(1, 1);
			button(panel, "Edit").doClick();
		});
		edt(() -> {
			JTextField subject = all(read.dialog, JTextField.class).get(0);
			assertEquals("Maintenance", subject.getText());
			assertFalse(subject.isEditable());
			assertFalse(all(read.dialog, JTextArea.class).get(0).isEditable());
			assertFalse(button(read.dialog, "Send").isVisible());
			return null;
		});
		read.close();
		// Opening a message to read it adds no row.
		assertEquals(4, rows(tab, "subject").size());
	}

	@Test
	public void refreshWhileTheServerIsDownShowsAnErrorDialog() throws Exception {
		final ServicesTab services = edt(ServicesTab::new);
		final JComponent panel = edt(services::getPanel);
		final PaymentsTab payments = edt(PaymentsTab::new);
		edt(payments::getPanel);
		// The server is stopped only after both tabs are built, so only the later refreshes fail.
		server.stop();

		Modal list = new Modal(() -> button(panel, "Refresh").doClick());
		assertTrue(list.dialog instanceof ErrorDialog);
		assertTrue(list.text(), list.text().contains("Services: Cannot get data list"));
		list.close();
		// A failed refresh leaves the services list empty.
		assertTrue(rows(services, "service_name").isEmpty());

		// payments::refresh runs in Modal because the failure opens a modal ErrorDialog.
		Modal form = new Modal(payments::refresh);
		assertTrue(form.dialog instanceof ErrorDialog);
		assertTrue(form.text(), form.text().contains("Payments: Cannot get data"));
		form.close();
	}
}
