/*
 * Checks that an event with no version compares with a versioned one in both directions without
 * failing, and equals another unversioned event of the same name.
 */
package biz.evtaro.control.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class EventTest {

	@Test
	public void eventWithoutVersionComparesWithoutFailing() {
		Event unversioned = new Event();
		unversioned.setName("ping");
		assertFalse(unversioned.equals(new Event("ping", "1.0")));
		assertFalse(new Event("ping", "1.0").equals(unversioned));
		Event other = new Event();
		other.setName("ping");
		assertEquals(unversioned, other);
	}
}
