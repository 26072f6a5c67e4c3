package biz.evtaro.examples;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.handler.TransactionListenerException;
import biz.evtaro.control.storage.DictionaryWord;
import biz.evtaro.control.storage.ScheduledTransaction;
import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.storage.impl.ScheduleExecutorImpl;
import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.control.transport.impl.ConnectionImpl;
import biz.evtaro.control.transport.impl.ConnectionManagerImpl;
import biz.evtaro.control.transport.ssl.SSLManager;
import biz.evtaro.control.xml.parser.impl.AnotherTransactionStreamParser_v2;
import biz.evtaro.control.xml.serializer.impl.TransactionStreamSerializerImpl_v2;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Talks to a control service through the connection manager: connects with an evtaro:sys:connect
 * event, sends one transaction, schedules another a few seconds ahead through a
 * ScheduleExecutorImpl, prints every transaction that comes back, and disconnects.
 *
 * Arguments: [host [port [client key store [password]]]], by default 127.0.0.1, 11760,
 * stubs/control-service/client.p12 and evtaro. The key store holds the client's key and the
 * server certificate it trusts.
 */
public class ControlExample {

	private final ConnectionManagerImpl manager = new ConnectionManagerImpl();
	/** What the manager hands on: replies from the service and its own connection events. */
	private final BlockingQueue<Transaction> received = new LinkedBlockingQueue<Transaction>();

	public ControlExample(SSLManager sslManager) {
		manager.setConnectionPrototype(new ConnectionImpl());
		manager.setAbstractXMLParserPrototype(new AnotherTransactionStreamParser_v2());
		manager.setTransactionStreamSerializerPrototype(new TransactionStreamSerializerImpl_v2());
		manager.setSSLManager(sslManager);
		manager.setTransactionListener(new TransactionListener() {
			public void onTransaction(Transaction transaction) {
				received.add(transaction);
			}
		});
	}

	public void connect(String host, int port, String login) throws TransactionListenerException {
		Event connect = new Event("evtaro:sys:connect", "1.0");
		connect.setParameter("server_host", host);
		connect.setParameter("server_port", port);
		connect.setParameter("login", login);
		send(connect);
	}

	public void disconnect(String host, int port) throws TransactionListenerException {
		Event disconnect = new Event("evtaro:sys:disconnect", "1.0");
		disconnect.setParameter("server_host", host);
		disconnect.setParameter("server_port", port);
		send(disconnect);
	}

	public void send(Event event) throws TransactionListenerException {
		Transaction transaction = new Transaction();
		transaction.addEvent(event);
		send(transaction);
	}

	public void send(Transaction transaction) throws TransactionListenerException {
		manager.onTransaction(transaction);
	}

	/** @return the next transaction received, or null when none came within the time */
	public Transaction receive(long timeoutMillis) throws InterruptedException {
		return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Stores the transaction in the settings store, due daily at the time of day of when, and starts
	 * a ScheduleExecutorImpl over the store on a thread, which sends it through the manager.
	 *
	 * @return the executor's thread; interrupt it to stop
	 */
	public Thread schedule(Transaction transaction, Date when) {
		Calendar c = Calendar.getInstance();
		c.setTime(when);
		String crontab = "at " + c.get(Calendar.SECOND) + "s " + c.get(Calendar.MINUTE) + "m "
				+ c.get(Calendar.HOUR_OF_DAY) + "h";
		StorageImpl.init();
		Storage storage = StorageImpl.getInstance();
		storage.add(new ScheduledTransaction(transaction, crontab));
		storage.commit();
		Thread executor = new Thread(new ScheduleExecutorImpl(new TransactionListener() {
			public void onTransaction(Transaction due) throws TransactionListenerException {
				System.out.println("scheduled transaction due, sending it at " + new Date());
				send(due);
			}
		}, storage), "schedule executor");
		executor.setDaemon(true);
		executor.start();
		return executor;
	}

	/** A transaction with a header and parameters of several types. */
	public static Transaction sampleTransaction() {
		Event event = new Event("evtaro:example:echo", "2.0");
		event.setParameter("text", "Hello <control> & service");
		event.setParameter("count", 3);
		event.setParameter("bytes", 5000000000L);
		event.setParameter("ratio", 0.75);
		event.setParameter("sent", new Date());
		event.setParameter("state", new DictionaryWord(0x01F40001));
		event.setParameter("ports", new int[] {80, 443});
		event.setParameter("names", new String[] {"alpha", "beta"});
		Transaction transaction = new Transaction();
		transaction.setHeader("id", "example-1");
		transaction.addEvent(event);
		return transaction;
	}

	public static void print(Transaction transaction) {
		StringBuilder text = new StringBuilder("transaction");
		for (Iterator<String> h = transaction.getHeaderIterator(); h.hasNext();) {
			String key = h.next();
			text.append(' ').append(key).append('=').append(transaction.getHeader(key));
		}
		for (Iterator<Event> e = transaction.getEventIterator(); e.hasNext();) {
			Event event = e.next();
			text.append("\n  event ").append(event.getName()).append(" [").append(event.getVersion()).append(']');
			for (Map.Entry<String, Object> p : event.getParameters().entrySet()) {
				Object value = p.getValue();
				text.append("\n    ").append(p.getKey()).append(" (").append(value.getClass().getSimpleName())
						.append(") = ").append(toText(value));
			}
		}
		System.out.println(text);
	}

	private static String toText(Object value) {
		if (!value.getClass().isArray()) {
			return value instanceof DictionaryWord ? "word " + ((DictionaryWord) value).id : String.valueOf(value);
		}
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < Array.getLength(value); i++) {
			text.append(i == 0 ? "" : ", ").append(toText(Array.get(value, i)));
		}
		return text.append(']').toString();
	}

	/** Prints the next transaction received, waiting at most the given time. */
	public void printNext(long timeoutMillis) throws InterruptedException {
		Transaction t = receive(timeoutMillis);
		if (t != null) {
			print(t);
		} else {
			System.out.println("nothing received");
		}
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);

		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 11760;
		String keyStore = args.length > 2 ? args[2] : "stubs/control-service/client.p12";
		String password = args.length > 3 ? args[3] : "evtaro";

		ControlExample example = new ControlExample(new SSLManager(keyStore, password, keyStore, password));

		System.out.println("connecting to " + host + ":" + port);
		example.connect(host, port, "example");
		// modified_connection: state 1 from the service, or state 0 with an error_code
		example.printNext(5000);

		Transaction sent = sampleTransaction();
		System.out.println("sending:");
		print(sent);
		example.send(sent);
		System.out.println("received:");
		example.printNext(5000);

		Event reminder = new Event("evtaro:example:reminder", "1.0");
		reminder.setParameter("text", "sent by the schedule executor");
		Transaction scheduled = new Transaction();
		scheduled.addEvent(reminder);
		Date due = new Date(System.currentTimeMillis() + 3000);
		System.out.println("scheduling for " + due + ":");
		print(scheduled);
		Thread executor = example.schedule(scheduled, due);
		System.out.println("received:");
		example.printNext(10000);
		executor.interrupt();

		System.out.println("disconnecting");
		example.disconnect(host, port);
		example.printNext(1000);
	}
}
