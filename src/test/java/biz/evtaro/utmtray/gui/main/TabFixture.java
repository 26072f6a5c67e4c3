package biz.evtaro.utmtray.gui.main;

import static org.junit.Assert.assertTrue;

import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.control.transport.urfa.BillingFixture;
import biz.evtaro.stubs.billing.BillingServer;
import biz.evtaro.utmtray.gui.model.tab.TabPanelWithTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * The tray program's tabs against the billing stand-in: English texts, UTC as in the data file, the
 * settings store opened as at start-up, Swing work on the event thread, modal dialogs found and closed from the test thread.
 */
public abstract class TabFixture extends BillingFixture {
	static {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Locale.setDefault(new Locale("EN", "EN", "UTF-8"));
		StorageImpl.init();
	}

	@Rule
	public Timeout timeout = Timeout.seconds(90);

	/** Restarts the stand-in on the data file with these lines replaced, and reconnects. */
	protected void restartServer(String... fromTo) throws Exception {
		String data = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
		for (int i = 0; i < fromTo.length; i += 2) {
			data = data.replace(fromTo[i], fromTo[i + 1]);
		}
		server.stop();
		server = new BillingServer(new StringReader(data));
		server.start(0);
		manager.connect("127.0.0.1", server.getPort(), LOGIN, PASSWORD);
	}

	protected static <T> T edt(Callable<T> code) throws Exception {
		FutureTask<T> task = new FutureTask<T>(code);
		SwingUtilities.invokeAndWait(task);
		try {
			return task.get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	/** Code started on the event thread that shows a modal dialog and goes on once it is closed. */
	protected static final class Modal {
		private final CountDownLatch done = new CountDownLatch(1);
		private volatile Throwable failure;
		public final JDialog dialog;

		public Modal(final Runnable code) throws Exception {
			SwingUtilities.invokeLater(() -> {
				try {
					code.run();
				} catch (Throwable t) {
					failure = t;
				} finally {
					done.countDown();
				}
			});
			dialog = awaitDialog();
		}

		private JDialog awaitDialog() throws Exception {
			for (int i = 0; i < 400 && done.getCount() > 0; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						return (JDialog) w;
					}
				}
				Thread.sleep(50);
			}
			throw new AssertionError("no dialog was shown", failure);
		}

		public String text() throws Exception {
			return edt(() -> texts(dialog));
		}

		/** Closes the dialog and waits for the code to end. */
		public void close() throws Exception {
			edt(() -> {
				dialog.dispose();
				return null;
			});
			assertTrue(done.await(20, TimeUnit.SECONDS));
			if (failure != null) {
				throw new AssertionError(failure);
			}
		}
	}

	protected static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				found.add(type.cast(k));
			}
			if (k instanceof Container) {
				found.addAll(all((Container) k, type));
			}
		}
		return found;
	}

	protected static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The texts of the labels and text fields, one a line. */
	protected static String texts(Container c) {
		StringBuilder s = new StringBuilder();
		for (Component k : all(c, Component.class)) {
			if (k instanceof JLabel) {
				s.append(((JLabel) k).getText()).append('\n');
			} else if (k instanceof JTextComponent) {
				s.append(((JTextComponent) k).getText()).append('\n');
			}
		}
		return s.toString();
	}

	/** The rows shown, with the values of these columns. */
	protected static List<List<Object>> rows(final TabPanelWithTable tab, final String... columns) throws Exception {
		return edt(() -> {
			List<List<Object>> rows = new ArrayList<List<Object>>();
			for (Map<String, Object> row : tab.getTableData()) {
				List<Object> values = new ArrayList<Object>();
				for (String c : columns) {
					values.add(row.get(c));
				}
				rows.add(values);
			}
			return rows;
		});
	}

	protected static Date date(String utc) {
		return new Date(t(utc) * 1000L);
	}
}
