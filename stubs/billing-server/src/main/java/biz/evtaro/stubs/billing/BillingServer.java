/*
 * Stand-in for the billing server that the tray program talks to over URFA: a plain server for one
 * account read from a data file, not a billing system.
 */
package biz.evtaro.stubs.billing;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the billing server that the tray program reaches over URFA. It serves the one
 * account of its data file (see Account) on a loopback port: the login (CHAP challenge, ACCESS_REQUEST
 * checked against login and password, ACCESS_ACCEPT or ACCESS_REJECT; no TLS is offered), then
 * calls: SESSION_CALL naming a function, answered with the same CALL when served or with
 * TERMINATION when not, then the client's DATA values up to its TERMINATION and the reply's DATA
 * values up to the server's TERMINATION, which holds a code when the call was refused.
 *
 * Usage: BillingServer PORT [DATA_FILE] (default stubs/billing-server/account.txt).
 */
public class BillingServer {

	public static final String DEFAULT_DATA = "stubs/billing-server/account.txt";

	private final Account account;
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private ServerSocket server;
	private Thread acceptor;

	public BillingServer(String dataFile) throws IOException {
		this(new InputStreamReader(new FileInputStream(dataFile), UTF_8));
	}

	public BillingServer(Reader data) throws IOException {
		try {
			account = new Account(data);
		} finally {
			data.close();
		}
	}

	/**
	 * Listens on the loopback port (0 for any free one) and serves clients until stop().
	 *
	 * @return the bound port
	 */
	public synchronized int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::accept, "billing-server");
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	public synchronized int getPort() {
		return server == null ? -1 : server.getLocalPort();
	}

	/** Stops listening and drops every client. */
	public synchronized void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException ignored) {
			// already closed
		}
		for (Socket s : clients) {
			close(s);
		}
	}

	private void accept() {
		ServerSocket listener = server;
		while (!listener.isClosed()) {
			try {
				Socket s = listener.accept();
				clients.add(s);
				Thread t = new Thread(() -> serve(s), "billing-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
			// nothing to do
		}
	}

	private void serve(Socket s) {
		Account.Client client = new Account.Client();
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			if (login(in, out)) {
				calls(in, out, client);
			}
		} catch (IOException e) {
			// the client went away or broke the protocol: drop it
		} finally {
			clients.remove(s);
			close(s);
			account.closed(client);
		}
	}

	private boolean login(InputStream in, OutputStream out) throws IOException {
		byte[] challenge = new byte[16];
		new SecureRandom().nextBytes(challenge);
		new Wire(Wire.SESSION_INIT).add(Wire.A_CHAP_CHALLENGE, challenge).write(out);
		Wire request = Wire.read(in);
		byte[] login = request.get(Wire.A_LOGIN), response = request.get(Wire.A_CHAP_RESPONSE);
		boolean ok = request.code == Wire.ACCESS_REQUEST && login != null && response != null
				&& account.login(new String(login), challenge, response);
		new Wire(ok ? Wire.ACCESS_ACCEPT : Wire.ACCESS_REJECT).write(out);
		return ok;
	}

	private void calls(InputStream in, OutputStream out, Account.Client client) throws IOException {
		while (true) {
			Wire p = Wire.read(in);
			byte[] call = p.get(Wire.A_CALL);
			if (p.code != Wire.SESSION_CALL || call == null || call.length != 4) {
				return;
			}
			int code = Wire.i(call);
			if (!account.serves(code)) {
				new Wire(Wire.SESSION_CALL).add(Wire.A_TERMINATION, new byte[0]).write(out);
				continue;
			}
			new Wire(Wire.SESSION_CALL).add(Wire.A_CALL, call).write(out);
			List<byte[]> args = new ArrayList<>();
			do {
				p = Wire.read(in);
				if (p.code != Wire.SESSION_DATA) {
					throw new IOException("data expected");
				}
				for (int k = 0; k < p.types.size(); k++) {
					if (p.types.get(k) == Wire.A_DATA) {
						args.add(p.values.get(k));
					}
				}
			} while (p.get(Wire.A_TERMINATION) == null);
			Account.Out reply = new Account.Out();
			int refusal = 0;
			try {
				account.call(code, new Account.In(args, client), reply);
			} catch (Account.Refused e) {
				refusal = e.code;
				reply.values.clear();
			}
			Wire.sendData(out, reply.values, refusal);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: BillingServer PORT [DATA_FILE]");
			System.exit(2);
		}
		BillingServer server = new BillingServer(args.length > 1 ? args[1] : DEFAULT_DATA);
		int port = server.start(Integer.parseInt(args[0]));
		System.out.println("Billing stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
		server.acceptor.join();
	}
}
