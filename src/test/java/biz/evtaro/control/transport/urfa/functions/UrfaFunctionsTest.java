/*
 * Calls the URFA function wrappers through UrfaManagerImpl against a BillingServer that
 * BillingFixture builds from the account data file and connects to before each test. Each wrapper
 * is built on the manager, given its inputs through setters, run with call() and read back through
 * getters. Getters ending in 1 return one array entry per row, and those ending in 2 return an
 * array per outer row. Expected values come from the data file, and times are compared as UTC
 * epoch seconds from t(). Tests that change the account check the reply and a later read, and a
 * refused request throws UrfaInvocationException.
 */
package biz.evtaro.control.transport.urfa.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import biz.evtaro.control.transport.urfa.BillingFixture;
import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocationException;

import org.junit.Test;

/** Every group of function wrappers through the real client against the billing stand-in. */
public class UrfaFunctionsTest extends BillingFixture {

	/**
	 * Compared as a plain int with the address fields of the session and traffic reports.
	 */
	private static final int IP_15 = 0x0A00000F;

	/**
	 * A new wrapper and call for each read, so each balance or status check sees the server state
	 * after the change just before it.
	 */
	private UrfaUser5GetUserInfo userInfo() throws UrfaException {
		UrfaUser5GetUserInfo info = new UrfaUser5GetUserInfo(manager);
		info.call();
		return info;
	}

	private void setIntStatus(int status) throws UrfaException {
		UrfaUser5ChangeIntStatus change = new UrfaUser5ChangeIntStatus(manager);
		change.setIntStatusRecv(status);
		change.call();
	}

	private void pay(int card, String secret) throws UrfaException {
		UrfaUser5CardPayment pay = new UrfaUser5CardPayment(manager);
		// Every payment here goes to account 2001, which user info reports as the basic account.
		pay.setAccountId(2001);
		pay.setCardId(card);
		pay.setSecret(secret);
		pay.call();
	}

	/**
	 * Both bounds are epoch seconds, and only payments whose times fall between them are reported.
	 */
	private UrfaUser5PaymentsReport payments(int start, int end) throws UrfaException {
		UrfaUser5PaymentsReport report = new UrfaUser5PaymentsReport(manager);
		report.setTimeStart(start);
		report.setTimeEnd(end);
		report.call();
		return report;
	}

	@Test
	public void accountAndInternetStatus() throws Exception {
		UrfaUser5GetUserInfo info = userInfo();
		assertEquals(1001, info.getUserId());
		assertEquals("alice", info.getLogin());
		assertEquals(2001, info.getBasicAccount());
		// Balance and credit are doubles compared with no tolerance; both values can be held
		// exactly.
		assertEquals(350.5, info.getBalance(), 0);
		assertEquals(100, info.getCredit(), 0);
		assertEquals(t("2025-06-01 09:00"), info.getCreateDate());
		assertEquals("Alice Example", info.getFullName());
		assertEquals("40817810000000000001", info.getBankAccount());
		assertEquals(1, info.getIntStatus());
		assertEquals(18, info.getVatRate(), 0);

		UrfaUser5GetAccounts accounts = new UrfaUser5GetAccounts(manager);
		accounts.call();
		// The user has two accounts, 2001 and 2002, and index 1 of the balance array belongs to
		// 2002.
		assertArrayEquals(new int[] {2001, 2002}, accounts.getAccountId1());
		assertEquals(20, accounts.getBalance1()[1], 0);

		// Switching internet off checks that both user info and the brief tray report follow the
		// change; switching it back on checks the round trip.
		setIntStatus(0);
		assertEquals(0, userInfo().getIntStatus());
		UrfaUser5BriefReportForWintray brief = new UrfaUser5BriefReportForWintray(manager);
		brief.call();
		assertEquals(0, brief.getUserIntStatus());
		assertEquals(350.5, brief.getBalance(), 0);
		setIntStatus(1);
		assertEquals(1, userInfo().getIntStatus());

		UrfaUser5CoreVersion version = new UrfaUser5CoreVersion(manager);
		version.call();
		assertEquals("5.2.1-stand-in", version.getVersion());
		UrfaUser5GetTraySettings tray = new UrfaUser5GetTraySettings(manager);
		tray.call();
		// Eleven tray settings, each with the value 1, the first named show_reports_tab.
		assertEquals(11, tray.getCount());
		assertEquals("show_reports_tab", tray.getAttribute1()[0]);
		for (int i = 0; i < tray.getCount(); i++) {
			assertEquals("1", tray.getValue1()[i]);
		}
	}

	/**
	 * As this test uses it, 1 asks the server to turn internet off when this connection closes,
	 * and 0 withdraws the request.
	 */
	private void switchOffOnDisconnect(int on) throws UrfaException {
		UrfaUser5SwitchInternetOnDisconnect sw = new UrfaUser5SwitchInternetOnDisconnect(manager);
		sw.setOn(on);
		sw.call();
	}

	@Test
	public void internetGoesOffWhenTheConnectionThatAskedCloses() throws Exception {
		switchOffOnDisconnect(1);
		// The request is withdrawn before reconnecting, so closing the old connection must leave
		// internet on.
		switchOffOnDisconnect(0);
		manager.connect("127.0.0.1", server.getPort(), LOGIN, PASSWORD);
		assertEquals(1, userInfo().getIntStatus());
		switchOffOnDisconnect(1);
		// Asked again, reconnecting now closes the connection that asked, so the status should
		// drop to 0.
		manager.connect("127.0.0.1", server.getPort(), LOGIN, PASSWORD);
		// the stand-in sees the old connection close on that connection's own thread
		for (int k = 0; k < 50 && userInfo().getIntStatus() != 0; k++) {
			Thread.sleep(100);
		}
		UrfaUser5BriefReportForWintray brief = new UrfaUser5BriefReportForWintray(manager);
		brief.call();
		assertEquals(0, brief.getUserIntStatus());
	}

	@Test
	public void paymentsReport() throws Exception {
		// January and the second account's payment are left out
		UrfaUser5PaymentsReport report = payments(t("2026-02-01"), t("2026-04-30"));
		assertEquals(2001, report.getAccountId());
		// Two rows remain: the February payment, entered a day after its actual date, and the
		// April one.
		assertEquals(2, report.getAtrSize());
		assertEquals(t("2026-02-10 15:30"), report.getActualDate1()[0]);
		assertEquals(t("2026-02-11 09:00"), report.getPaymentEnterDate1()[0]);
		assertEquals(905, report.getPayment1()[0], 0);
		assertEquals(10, report.getPaymentIncurrency1()[0], 0);
		assertEquals(840, report.getCurrencyId1()[0]);
		assertEquals(2, report.getPaymentMethodId1()[0]);
		assertEquals("Bank transfer", report.getPaymentMethod1()[0]);
		assertEquals("April", report.getComment1()[1]);
	}

	@Test
	public void serviceReport() throws Exception {
		UrfaUser5ServiceReport report = new UrfaUser5ServiceReport(manager);
		report.setTimeStart(t("2026-02-01"));
		report.setTimeEnd(t("2026-03-31 23:00"));
		report.call();
		assertEquals(2, report.getAidsSize());
		// Two accounts, with two service rows for the first and one for the second, so the per-row
		// arrays are indexed by account and then by row.
		assertArrayEquals(new int[] {2, 1}, report.getAsrSizeArray1());
		assertEquals(t("2026-02-28 23:00"), report.getDiscountDate2()[0][0]);
		assertEquals("Telephony", report.getServiceName2()[0][1]);
		assertEquals(6, report.getServiceType2()[0][1]);
		assertEquals(2002, report.getAccountId2()[1][0]);
		assertEquals(118, report.getDiscountWithTax2()[1][0], 0);
	}

	/**
	 * Builds one entry per price, named Item 1, Item 2 and so on, with zeroed ids, times and
	 * flags; cost and price both take the given prices, and count is sent as the entry count
	 * whatever the array length is.
	 */
	private void postReport(int count, double... prices) throws UrfaException {
		int n = prices.length;
		String[] names = new String[n];
		for (int k = 0; k < n; k++) {
			names[k] = "Item " + (k + 1);
		}
		UrfaUser5RpostReportPut post = new UrfaUser5RpostReportPut(manager);
		post.setUserId(1001);
		post.setSessionStart(t("2026-04-10 12:00"));
		post.setCardNumber("4000-17");
		post.setReportEntryCount(count);
		post.setSid1(new int[n]);
		post.setSName1(names);
		post.setSTime1(new double[n]);
		post.setSIsUniversalService1(new int[n]);
		post.setSCost1(prices);
		post.setSPrice1(prices);
		post.setWpId1(new int[n]);
		post.call();
	}

	/**
	 * Services of April, which hold only the entries posted by the report test.
	 */
	private UrfaUser5ServiceReport aprilServices() throws UrfaException {
		UrfaUser5ServiceReport report = new UrfaUser5ServiceReport(manager);
		report.setTimeStart(t("2026-04-01"));
		report.setTimeEnd(t("2026-04-30"));
		report.call();
		return report;
	}

	@Test
	public void postedReportIsChargedWholeOrNotAtAll() throws Exception {
		postReport(0, 12.5, 7.5);
		// With the entry count sent as 0, both entries are still charged: 12.5 + 7.5 = 20 takes
		// 350.5 down to 330.5.
		assertEquals(330.5, userInfo().getBalance(), 1e-9);
		UrfaUser5ServiceReport report = aprilServices();
		// April now has the two posted rows for the first account and none for the second, dated
		// at the session start.
		assertArrayEquals(new int[] {2, 0}, report.getAsrSizeArray1());
		assertEquals(t("2026-04-10 12:00"), report.getDiscountDate2()[0][0]);
		assertEquals("Item 2", report.getServiceName2()[0][1]);
		assertEquals(7.5, report.getDiscount2()[0][1], 0);

		// two entries counted, one sent: the first is not charged either
		try {
			postReport(2, 5);
			fail("short report accepted");
		} catch (UrfaInvocationException expected) {
			// refused by the server
		}
		// The balance and the April rows are unchanged, so the refused post charged nothing at
		// all.
		assertEquals(330.5, userInfo().getBalance(), 1e-9);
		assertArrayEquals(new int[] {2, 0}, aprilServices().getAsrSizeArray1());
	}

	@Test
	public void telephoneReport() throws Exception {
		UrfaUser5GetTelReport report = new UrfaUser5GetTelReport(manager);
		report.setTimeStart(t("2026-02-01"));
		report.setTimeEnd(t("2026-03-31"));
		report.call();
		// Two call records in the first group and none in the second.
		assertArrayEquals(new int[] {2, 0}, report.getDhsLogSizeArray1());
		assertEquals(t("2026-02-14 19:40"), report.getRecvDate2()[0][0]);
		// The end time is the receive time plus the session length: 19:40 plus 600 s gives 19:50.
		assertEquals(t("2026-02-14 19:50"), report.getRecvDatePlusAcctSessTime2()[0][0]);
		assertEquals(600, report.getAcctSessTime2()[0][0]);
		assertEquals("4951234567", report.getCalledStationId2()[0][0]);
		assertEquals("City", report.getDname2()[0][1]);
		assertEquals(0.9, report.getTotalCost2()[0][1], 1e-9);
	}

	@Test
	public void sessionReport() throws Exception {
		UrfaUser5DhsReport report = new UrfaUser5DhsReport(manager);
		report.setTimeStart(t("2026-02-01"));
		report.setTimeEnd(t("2026-03-31"));
		report.call();
		assertEquals(2, report.getDhsLogSize());
		// The two sessions in the period have ids 2 and 3.
		assertArrayEquals(new int[] {2, 3}, new int[] {report.getId1()[0], report.getId1()[1]});
		assertEquals(IP_15, report.getFramedIp1()[0]);
		assertEquals("5A02", report.getAcctSessionId1()[0]);
		assertEquals("nas1", report.getNasId1()[0]);
		assertEquals(400000L, report.getAcctInpOct1()[0]);
		assertEquals(3600L, report.getAcctSessTime1()[1]);
		assertEquals(1, report.getDhsSessionsDetailSizeArray1()[0]);
		// Detail rows are nested per session: the first session has one row, lasting 1800 s and
		// costing 0.75.
		assertEquals(1800L, report.getDuration2()[0][0]);
		assertEquals(0.75, report.getSumCost2()[0][0], 0);
		assertEquals(2, report.getTrangeId2()[1][0]);
	}

	@Test
	public void trafficReport() throws Exception {
		UrfaUser5TrafficReport report = new UrfaUser5TrafficReport(manager);
		report.setTimeStart(t("2026-01-01"));
		report.setTimeEnd(t("2026-12-31"));
		report.call();
		// The report gives its own unit, 1024 bytes per kilobyte, for reading the byte columns.
		assertEquals(1024, report.getBytesInKbyte(), 0);
		assertEquals(3, report.getRowsCount());
		assertEquals(10, report.getTclass1()[0]);
		assertEquals("Internet", report.getTclassName1()[0]);
		// three records of class 10 over the year
		assertEquals(325058560L, report.getBytes1()[0]);
		assertEquals(0.5, report.getBaseCost1()[0], 0);
		assertEquals(155, report.getDiscount1()[0], 0);
		assertEquals(4.72, report.getDiscountWithTax1()[2], 1e-9);
	}

	@Test
	public void trafficByDateReport() throws Exception {
		UrfaUser5TrafficReportGroup report = new UrfaUser5TrafficReportGroup(manager);
		report.setTimeStart(t("2026-01-01"));
		report.setTimeEnd(t("2026-01-31"));
		report.call();
		assertEquals(2, report.getDateCount());
		assertEquals(t("2026-01-10"), report.getDate1()[0]);
		// Two January dates; the tenth has two class rows and the other date one.
		assertArrayEquals(new int[] {2, 1}, report.getRowsCountArray1());
		assertEquals("Local", report.getClassName2()[0][1]);
		// 52428800 is 50 × 1048576.
		assertEquals(52428800L, report.getBytes2()[0][1]);
		assertEquals(30, report.getTclass2()[1][0]);
		assertEquals(4, report.getDiscount2()[1][0], 0);
	}

	@Test
	public void trafficByIpReport() throws Exception {
		UrfaUser5TrafficReportGroupByIp report = new UrfaUser5TrafficReportGroupByIp(manager);
		report.setTimeStart(t("2026-01-01"));
		report.setTimeEnd(t("2026-01-31"));
		report.call();
		assertEquals(2, report.getIpidCount());
		assertEquals(IP_15, report.getIpid1()[0]);
		// Grouped by address: the first address has two class rows and the second one.
		assertArrayEquals(new int[] {2, 1}, report.getTrafficReportEntrySizeArray1());
		assertEquals(104857600L, report.getBytes2()[0][0]);
		assertEquals("Night", report.getTclassName2()[1][0]);
	}

	@Test
	public void trafficDetailReportKeepsItsLimit() throws Exception {
		UrfaUser5TrafficReportDetail report = new UrfaUser5TrafficReportDetail(manager);
		// A limit of 1 must cap the detail to a single row, although the year-long range holds
		// more traffic.
		report.setLimitSize(1);
		report.setTimeStart(t("2026-01-01"));
		report.setTimeEnd(t("2026-12-31"));
		report.call();
		assertEquals(1, report.getNf5aSize());
		assertEquals(t("2026-01-10 12:00"), report.getTimestamp1()[0]);
		assertEquals("Internet 100", report.getSname1()[0]);
		assertEquals("Internet", report.getTcdName1()[0]);
		assertEquals(IP_15, report.getSaddr1()[0]);
		assertEquals(443, report.getDport1()[0]);
		assertEquals(6, report.getProto1()[0]);
	}

	@Test
	public void blocksReport() throws Exception {
		UrfaUser5BlocksReport report = new UrfaUser5BlocksReport(manager);
		report.setTimeStart(t("2026-01-01"));
		report.setTimeEnd(t("2026-04-30"));
		report.call();
		assertEquals(2, report.getBlocksSize());
		// Index 1 is the second block in the range, from March 10 to March 12.
		assertEquals(t("2026-03-10"), report.getStartDate1()[1]);
		assertEquals(t("2026-03-12"), report.getExpireDate1()[1]);
		assertEquals(2, report.getBlockType1()[1]);
		assertEquals("blocked by the user", report.getComment1()[1]);
	}

	@Test
	public void burntPaymentReport() throws Exception {
		UrfaUser5Tpayment report = new UrfaUser5Tpayment(manager);
		report.call();
		assertEquals(1, report.getIsExist());
		assertEquals(t("2026-02-01"), report.getFirstPaymentTime());
		assertEquals(t("2026-06-01"), report.getTime2burn());
		assertEquals(200, report.getPaymentValue(), 0);
		assertEquals(50, report.getAlreadyDiscounted(), 0);
	}

	@Test
	public void cardPaysOnceAndOnlyWithItsSecret() throws Exception {
		// The window runs from a minute before the payment to a minute after it, so it holds only
		// the payment made here, even with clocks rounded to seconds.
		int start = now() - 60;
		pay(5001, "1111-2222");
		// Card 5001 adds 300: 350.5 + 300 = 650.5.
		assertEquals(650.5, userInfo().getBalance(), 1e-9);
		UrfaUser5PaymentsReport report = payments(start, now() + 60);
		assertEquals(1, report.getAtrSize());
		assertEquals(300, report.getPayment1()[0], 0);
		assertEquals("Prepaid card", report.getPaymentMethod1()[0]);

		// Card 5001 used a second time, card 5002 with a wrong secret and the unknown card 9999
		// must each be refused.
		for (String[] card : new String[][] {{"5001", "1111-2222"}, {"5002", "wrong"}, {"9999", "1111-2222"}}) {
			try {
				pay(Integer.parseInt(card[0]), card[1]);
				fail("card " + card[0] + " paid");
			} catch (UrfaInvocationException expected) {
				// refused by the server
			}
		}
		// The balance is still 650.5 and there is still one payment, so none of the refused
		// attempts changed anything.
		assertEquals(650.5, userInfo().getBalance(), 1e-9);
		assertEquals(1, payments(start, now() + 60).getAtrSize());

		UrfaUser5GetCurrencyList currencies = new UrfaUser5GetCurrencyList(manager);
		currencies.call();
		assertEquals(3, currencies.getCurrencySize());
		assertEquals("USD", currencies.getCurrencyBriefName1()[1]);
		assertEquals(98.25, currencies.getRates1()[2], 0);
		UrfaUser5GetInvoiceData invoice = new UrfaUser5GetInvoiceData(manager);
		invoice.call();
		assertEquals("22 Oak Lane, Springfield", invoice.getActualAddress());
		assertEquals(2001, invoice.getBasicAccount());
		assertEquals("Example Networks Ltd", invoice.getPaymentRecv());
		assertEquals("30101810400000000225", invoice.getBankKs());
	}

	@Test
	public void servicesAndTheirTypeDependentDetails() throws Exception {
		UrfaUser5GetServices services = new UrfaUser5GetServices(manager);
		services.call();
		// Three service links whose arrays line up by index, so index 1 is link 3002, of type 6.
		assertEquals(3, services.getLinksSize());
		assertEquals(3002, services.getId1()[1]);
		assertEquals(6, services.getServiceType1()[1]);
		assertEquals("Home 100", services.getTariffName1()[0]);
		assertEquals("2026-01-01 - 2026-02-01", services.getDiscountPeriod1()[0]);
		assertEquals(80, services.getDiscountedInCurrPeriod1()[1], 0);

		// What the info reply holds depends on the service type: link 3001 is type 3 with traffic
		// classes and borders, 3002 lists phone numbers, and 3003 gives only its name and the null
		// parameter.
		UrfaUser5GetServicesInfo ip = servicesInfo(3001);
		assertEquals(3, ip.getServiceType());
		assertEquals(41, ip.getTariffId());
		assertEquals(300, ip.getCost(), 0);
		assertEquals(2, ip.getIptslDownloadedSize());
		assertEquals("Local", ip.getTclassDown1()[1]);
		assertEquals("Night", ip.getTclassOldP1()[1]);
		assertEquals(702, ip.getItemId1()[1]);
		// A mask of -1 is an int with all 32 bits set.
		assertEquals(-1, ip.getMask1()[0]);
		assertEquals("alice-inet2", ip.getLogin1()[1]);
		assertEquals(3, ip.getIptsdBordersSize());
		// The byte counts exceed the int range and are held as longs; 10737418240 is 10 × 2^30.
		assertEquals(10737418240L, ip.getBytes1()[1]);
		assertEquals(2, ip.getGroupType1()[2]);
		assertEquals(1073741824L, ip.getPrepaidP1()[0]);

		UrfaUser5GetServicesInfo phone = servicesInfo(3002);
		assertEquals(2, phone.getTslNumbersSize());
		assertEquals("5550101", phone.getNumber1()[1]);
		assertEquals("alice-fax", phone.getLogin1()[1]);
		assertEquals(802, phone.getItemId1()[1]);
		UrfaUser5GetServicesInfo other = servicesInfo(3003);
		assertEquals("Static IP", other.getServiceName());
		assertEquals(0, other.getNullParam());
	}

	/**
	 * Info for one service link, chosen by its id.
	 */
	private UrfaUser5GetServicesInfo servicesInfo(int slink) throws UrfaException {
		UrfaUser5GetServicesInfo info = new UrfaUser5GetServicesInfo(manager);
		info.setSlinkId(slink);
		info.call();
		return info;
	}

	@Test
	public void messagesOfAPeriodAndAddedOnes() throws Exception {
		UrfaUser5MessagesList list = new UrfaUser5MessagesList(manager);
		list.setTimeStart(t("2026-02-01"));
		list.setTimeEnd(t("2026-04-30"));
		list.call();
		assertEquals(2, list.getMessagesSize());
		assertEquals("Maintenance", list.getSubject1()[0]);
		assertEquals(t("2026-04-01 09:00"), list.getSendDate1()[1]);
		UrfaUser5MimeMessagesList mime = new UrfaUser5MimeMessagesList(manager);
		mime.setTimeStart(t("2026-04-01"));
		mime.setTimeEnd(t("2026-04-30"));
		mime.call();
		assertEquals("<b>Faster</b> plans", mime.getMessage1()[0]);
		assertEquals("text/html", mime.getMime1()[0]);

		// Starting a minute back covers the two messages added below, and the ToNow lists must
		// return exactly those two.
		int start = now() - 60;
		UrfaUser5AddMessage add = new UrfaUser5AddMessage(manager);
		add.setSubject("Question");
		add.setMessage("Why is it slow?");
		add.call();
		UrfaUser5AddMimeMessage addMime = new UrfaUser5AddMimeMessage(manager);
		addMime.setSubject("Page");
		addMime.setMessage("<p>hi</p>");
		addMime.setMime("text/html");
		// The state is read back as 2 from the added MIME message.
		addMime.setState(2);
		addMime.call();
		UrfaUser5MessagesListToNow added = new UrfaUser5MessagesListToNow(manager);
		added.setTimeStart(start);
		added.call();
		assertEquals(2, added.getMessagesSize());
		assertEquals("Why is it slow?", added.getMessage1()[0]);
		UrfaUser5MimeMessagesListToNow addedMime = new UrfaUser5MimeMessagesListToNow(manager);
		addedMime.setTimeStart(start);
		addedMime.call();
		assertEquals("text/html", addedMime.getMime1()[1]);
		assertEquals(2, addedMime.getState1()[1]);
	}

	@Test
	public void lookUpsByNameAndId() throws Exception {
		UrfaUser5GetUserGroupList groups = new UrfaUser5GetUserGroupList(manager);
		groups.call();
		assertArrayEquals(new int[] {61, 62}, groups.getId1());
		UrfaUser5GetGroupIdByName group = new UrfaUser5GetGroupIdByName(manager);
		group.setName("Night owls");
		group.call();
		assertEquals(62, group.getId());
		UrfaUser5GetServiceIdByName service = new UrfaUser5GetServiceIdByName(manager);
		service.setName("Telephony");
		service.call();
		assertEquals(32, service.getId());
		UrfaUser5GetTariffIdByName tariff = new UrfaUser5GetTariffIdByName(manager);
		tariff.setName("Phone basic");
		tariff.call();
		assertEquals(42, tariff.getTid());
		UrfaUser5GetTariffName tariffName = new UrfaUser5GetTariffName(manager);
		tariffName.setTariffId(41);
		tariffName.call();
		assertEquals("Home 100", tariffName.getTariffName());
		UrfaRpcsUser5GetServicesName name = new UrfaRpcsUser5GetServicesName(manager);
		name.setServiceId(33);
		name.call();
		assertEquals(2, name.getServiceType());
		assertEquals("One static address", name.getServiceComment());
		assertEquals(100, name.getPeriodicCost(), 0);
		UrfaUser5GetDiscountPeriodInfo period = new UrfaUser5GetDiscountPeriodInfo(manager);
		period.setId(51);
		period.call();
		assertEquals(t("2026-02-01"), period.getEnd());
		assertEquals(52, period.getNextDiscountPeriodId());
		// 2678400 s is 31 × 86400, a 31-day period.
		assertEquals(2678400, period.getDiscountInterval());

		UrfaUser5GetServiceIdByName unknown = new UrfaUser5GetServiceIdByName(manager);
		unknown.setName("No such service");
		// An unknown name is refused by the server with an exception, not answered with an empty
		// id.
		try {
			unknown.call();
			fail("unknown name found");
		} catch (UrfaInvocationException expected) {
			// refused by the server
		}
	}

	@Test
	public void passwordsChangeOnlyWithTheOldOne() throws Exception {
		// A wrong old password gives 5, a new password that differs from its repeat gives 1, and a
		// correct change gives 0.
		assertEquals(5, changePassword("wrong", "new1", "new1"));
		assertEquals(1, changePassword(PASSWORD, "new1", "new2"));
		assertEquals(0, changePassword(PASSWORD, "new1", "new1"));
		try {
			// After the change the old password no longer logs in, and connect fails with Access
			// rejected; the connect after the catch uses the new one.
			manager.connect("127.0.0.1", server.getPort(), LOGIN, PASSWORD);
			fail("old password accepted");
		} catch (UrfaException e) {
			assertEquals("Access rejected", e.getMessage());
		}
		manager.connect("127.0.0.1", server.getPort(), LOGIN, "new1");

		// Item 701's password changes from inetpass to p2; after that inetpass is wrong and gives
		// 5, while p2 works.
		assertEquals(0, changeServicePassword(701, "inetpass", "p2"));
		assertEquals(5, changeServicePassword(701, "inetpass", "p3"));
		assertEquals(0, changeServicePassword(701, "p2", "p3"));
		try {
			// An item that is not on link 3001 is refused with an exception rather than a status.
			changeServicePassword(799, "x", "y");
			fail("unknown item changed");
		} catch (UrfaInvocationException expected) {
			// refused by the server
		}
	}

	private int changePassword(String old, String pw, String again) throws UrfaException {
		UrfaUser5ChangePassword change = new UrfaUser5ChangePassword(manager);
		change.setOldPassword(old);
		change.setNewPassword(pw);
		change.setNewPasswordRet(again);
		change.call();
		return change.getResult();
	}

	/**
	 * Always targets link 3001 and sends the new password again as its repeat, so only a wrong old
	 * password or an unknown item can fail.
	 */
	private int changeServicePassword(int item, String old, String pw) throws UrfaException {
		UrfaUser5ChangePasswordService change = new UrfaUser5ChangePasswordService(manager);
		change.setSlinkId(3001);
		change.setItemId(item);
		change.setOldPassword(old);
		change.setNewPassword(pw);
		change.setNewPasswordRet(pw);
		change.call();
		return change.getStatus();
	}

	@Test
	public void trafficAndPrepaid() throws Exception {
		UrfaUser5GetPrepaidAndDownloaded pd = new UrfaUser5GetPrepaidAndDownloaded(manager);
		pd.call();
		// The reply gives its own unit, 1048576 bytes per megabyte.
		assertEquals(1048576, pd.getBytesInMbyte());
		assertEquals("Internet 100", pd.getIptrafficServiceName());
		assertEquals(30, pd.getOldTclassIdArray2()[0][1]);
		assertEquals(10485760L, pd.getOldPrepaidArray2()[0][1]);
		assertEquals("Local", pd.getTclassNameArray2()[0][1]);
		// Unused slots are null: the third class name of the first group, and the whole second row
		// of class ids.
		assertNull(pd.getTclassNameArray2()[0][2]);
		assertEquals(314572800L, pd.getDownloadedArray2()[0][0]);
		assertNull(pd.getTclassIdArray2()[1]);

		UrfaUser5GetUnusedPrepaid unused = new UrfaUser5GetUnusedPrepaid(manager);
		unused.call();
		assertEquals(1, unused.getLinksSize());
		assertEquals(2, unused.getPinfoSizeArray1()[0]);
		// prepaid less downloaded, per class, never below 0
		assertEquals(759169024L, unused.getValue2()[0][0]);
		assertEquals(20, unused.getId2()[0][1]);
		assertEquals(0L, unused.getValue2()[0][1]);

		UrfaUser5GetRemainingPrepaidTraffic remaining = new UrfaUser5GetRemainingPrepaidTraffic(manager);
		remaining.call();
		// 759169024 / 1048576 is exactly 724, the same as the remaining megabytes reported here.
		assertEquals(724, remaining.getResult());
		UrfaUser5GetRemainingTraffic traffic = new UrfaUser5GetRemainingTraffic(manager);
		traffic.setUserId(1001);
		traffic.call();
		assertEquals(724, traffic.getTrafficRemainingMb(), 0);
		assertEquals(350, traffic.getTrafficDownloadedMb(), 0);
		UrfaUser5GetRemainingSeconds seconds = new UrfaUser5GetRemainingSeconds(manager);
		seconds.setUserId(1001);
		seconds.call();
		// Remaining and used seconds add up to 23400 + 12600 = 36000, ten hours.
		assertEquals(23400, seconds.getRemainingSeconds());
		assertEquals(12600, seconds.getDownloadedSeconds());
	}
}
