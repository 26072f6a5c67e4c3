/*
 * Checks that the roll pane hides and shows its content through its button, a title click or
 * setRolled. Each change updates the button icon, sets the pane's GridBag weight in its parent,
 * and notifies action listeners. Both tests run wholly on the EDT without showing a window.
 */
package biz.evtaro.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class RollPaneTest {

	@Test
	public void rollsAndUnrollsItsContentAndTellsListeners() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JLabel content = new JLabel("content");
			// The last argument makes the pane start rolled, as the next asserts confirm.
			RollPane pane = new RollPane("Filter", content, true);
			JPanel parent = new JPanel(new GridBagLayout());
			// The vertical weight of 3.0 is what rolling takes away and unrolling gives back.
			parent.add(pane, new GridBagConstraints(0, 0, 1, 1, 1.0, 3.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));
			// A one-element array lets the lambda count events.
			int[] heard = new int[1];
			pane.addActionListener(e -> heard[0]++);
			assertTrue(pane.isRolled());
			assertFalse(content.isVisible());

			pane.getButton().doClick();
			assertFalse(pane.isRolled());
			assertTrue(content.isVisible());
			assertEquals(RollPane.subIcon, pane.getButton().getIcon());
			assertEquals(1, heard[0]);

			// a click on the title rolls it up again and takes its weight away in the parent
			pane.getLabel().dispatchEvent(new MouseEvent(pane.getLabel(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			assertTrue(pane.isRolled());
			assertEquals(RollPane.addIcon, pane.getButton().getIcon());
			assertEquals(0.0, ((GridBagLayout) parent.getLayout()).getConstraints(pane).weighty, 0);
			pane.setRolled(false);
			assertEquals(3.0, ((GridBagLayout) parent.getLayout()).getConstraints(pane).weighty, 0);
			// The button click, the title click and setRolled(false) each notify once, for a total
			// of three.
			assertEquals(3, heard[0]);
		});
	}

	@Test
	public void paneWithoutContentCanBeShownAndGetsItLater() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			RollPane pane = new RollPane();
			JPanel parent = new JPanel(new GridBagLayout());
			parent.add(pane);
			// A pane built without content starts unrolled. Content set later is then hidden by
			// rolling.
			assertFalse(pane.isRolled());
			JLabel content = new JLabel("content");
			pane.setComponent(content);
			pane.setRolled(true);
			assertFalse(content.isVisible());
		});
	}
}
