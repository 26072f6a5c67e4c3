/*
 * Checks the name and parse helpers of Utils case by case: service type and status names and their
 * round trip, block type flags turned into text, and IPv4 addresses converted between dotted text
 * and a packed int. Every expected name is English text, so the class fixes the default locale
 * once, before the storage is initialised.
 */
package biz.evtaro.utmtray.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import biz.evtaro.control.storage.impl.StorageImpl;

import java.util.Locale;

import org.junit.Test;

/** The names and parsers of Utils that the tabs show their values through. */
public class UtilsTest {
	static {
		Locale.setDefault(new Locale("EN", "EN", "UTF-8"));
		StorageImpl.init();
	}

	@Test
	public void serviceTypeAndStatusNamesAndTheirParse() {
		String[] types = {"One time", "Periodic", "IP traffic", "Hotspot", "Dial-up", "Telephony"};
		// Codes 1 to 6 map to the array at index st - 1 and parse back to the same code; for
		// example, 3 gives "IP traffic" and "IP traffic" gives 3.
		for (int st = 1; st <= 6; st++) {
			assertEquals(types[st - 1], Utils.getName(st));
			assertEquals(st, Utils.parse(types[st - 1]));
		}
		// 0x11 and 0x14 have names but do not parse back, as the checks below show; 0 and 7 fall
		// on the fallback name.
		assertEquals("Cancel payment", Utils.getName(0x11));
		assertEquals("Balance rollover", Utils.getName(0x14));
		assertEquals("Unknown service type", Utils.getName(0));
		assertEquals("Unknown service type", Utils.getName(7));
		// card names, other case and unknown text are no service type
		assertEquals(0, Utils.parse("Cancel payment"));
		assertEquals(0, Utils.parse("periodic"));
		assertEquals(0, Utils.parse("Unknown service type"));

		assertEquals("Common service", Utils.getStatus(0));
		assertEquals("Fictive service", Utils.getStatus(1));
		assertEquals("In tariff plan", Utils.getStatus(2));
		assertEquals("Unknown service status", Utils.getStatus(3));
	}

	@Test
	public void blockTypeNames() {
		// 0 alone is No and 0x0100 is plain Yes. Adding 0x0200 marks RRF and adding 0x0400 marks
		// RPR, and 0x0777 still reads as both. Values without the 0x0100 bit, such as 0x0011,
		// 0x0600 or 0x2000, read as a non admin block.
		assertEquals("No", Utils.getBlockTypeName(0));
		assertEquals("Yes", Utils.getBlockTypeName(0x0100));
		assertEquals("Yes (RRF)", Utils.getBlockTypeName(0x0300));
		assertEquals("Yes (RPR)", Utils.getBlockTypeName(0x0500));
		assertEquals("Yes (RRF and RPR)", Utils.getBlockTypeName(0x0700));
		assertEquals("Yes (RRF and RPR)", Utils.getBlockTypeName(0x0777));
		assertEquals("Yes (non admin block)", Utils.getBlockTypeName(0x0011));
		assertEquals("Yes (non admin block)", Utils.getBlockTypeName(0x0600));
		assertEquals("Yes (non admin block)", Utils.getBlockTypeName(0x2000));
	}

	@Test
	public void ipAddressesParseAndPrint() throws Exception {
		// 0x0A00000F packs 10, 0, 0 and 15 one octet per byte, high octet first. A trailing "
		// (NET)" is ignored when parsing.
		assertEquals(0x0A00000F, Utils.parse_ip("10.0.0.15"));
		assertEquals("10.0.0.15", Utils.ip_toString(0x0A00000F));
		// 0xC0A80102 is negative as an int, so its high octet must still print as 192 rather than
		// as a signed value.
		assertEquals(0xC0A80102, Utils.parse_ip("192.168.1.2 (NET)"));
		assertEquals("192.168.1.2", Utils.ip_toString(0xC0A80102));
		assertEquals("255.255.255.255", Utils.ip_toString(Utils.parse_ip("255.255.255.255")));
		assertEquals("0.0.0.0", Utils.ip_toString(0));
		// octets are decoded as Java integers: hex and octal too
		assertEquals("10.8.0.1", Utils.ip_toString(Utils.parse_ip("0x0A.010.0.1")));
		assertEquals(-1, Utils.parse_ip(""));
		assertEquals(-1, Utils.parse_ip(null));
		for (String bad : new String[] {"10", "10.0.0", ".1.2.3", "1..2.3", "1.2.3.", "1.2.3. (NET)", "1.2.3.4.5",
				"a.1.1.1", "1.2.3.x", "256.1.1.1", "1.256.1.1", "1.1.256.1", "1.1.1.256", "-1.2.3.4"}) {
			try {
				Utils.parse_ip(bad);
				fail(bad + " parsed");
			} catch (Exception e) {
				// Only a rejection whose message starts with "Source addres" counts as expected;
				// any other exception is rethrown and fails the test.
				if (!e.getMessage().startsWith("Source addres")) {
					throw e;
				}
			}
		}
	}
}
