package biz.evtaro.utmtray.utils;

import static org.junit.Assert.assertEquals;

import biz.evtaro.utmtray.gui.main.TabFixture;
import biz.evtaro.utmtray.gui.main.connect.ConnectionTab;

import javax.swing.JComponent;
import javax.swing.JSpinner;

import org.junit.Test;

/** The status checker against the billing stand-in, with stored settings that the Connection tab does not write. */
public class StatusCheckerTest extends TabFixture {

	@Test
	public void aBadRateOrThresholdKeepsTheCheckerGoingAtItsDefaultRate() throws Exception {
		String[][] settings = {{"400.5", "5"}, {"", "abc"}, {"", "-5"}, {"", "0"}};
		for (String[] s : settings) {
			Utils.writeValueToPerst("BalanceWarning", s[0]);
			Utils.writeValueToPerst("RefreshRate", s[1]);
			StatusChecker checker = new StatusChecker();
			checker.setDaemon(true);
			checker.start();
			// after its first refresh it sleeps, and stays asleep: it has neither died nor polls without pause
			for (int i = 0; i < 100 && checker.getState() != Thread.State.TIMED_WAITING; i++) {
				Thread.sleep(50);
			}
			for (int i = 0; i < 20; i++) {
				assertEquals(s[0] + " / " + s[1], Thread.State.TIMED_WAITING, checker.getState());
				Thread.sleep(50);
			}
		}
		Utils.writeValueToPerst("RefreshRate", "abc");
		ConnectionTab tab = edt(ConnectionTab::new);
		JComponent panel = edt(tab::getPanel);
		assertEquals(3, all(panel, JSpinner.class).get(0).getValue());
	}
}
