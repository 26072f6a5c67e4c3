/*
 * Stand-in for the billing server that the tray program talks to over URFA: a plain server for one
 * account read from a data file, not a billing system.
 */
package biz.evtaro.stubs.billing;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the billing server's account and its URFA functions (part of the billing stand-in).
 * It serves one account from a plain data file, kept in memory and never written back: "key =
 * value" lines hold single values, "kind | field | ..." lines hold records (the file's comments
 * name the fields). Times are "yyyy-MM-dd HH:mm" in UTC or seconds since 1970; addresses are
 * dotted. Report functions return the records whose date lies in [TimeStart, TimeEnd]. A refused
 * call ends with one of the codes below in its TERMINATION; ChangePassword and
 * ChangePasswordService answer 0 when the password was changed, else such a code.
 */
final class Account {
	static final int BAD_ARGUMENTS = 1, NOT_FOUND = 2, BAD_CARD = 3, CARD_USED = 4, WRONG_PASSWORD = 5;

	static final class Refused extends Exception {
		final int code;

		Refused(int code) {
			super("refused with code " + code);
			this.code = code;
		}
	}

	interface Function {
		void call(In in, Out out) throws Refused;
	}

	/** One client's connection: whether SwitchInternetOnDisconnect asked for the Internet off at its close. */
	static final class Client {
		boolean switchOff;
	}

	/** The values a client sent, read in order, and that client. */
	static final class In {
		private final Deque<byte[]> values;
		final Client client;

		In(List<byte[]> values, Client client) {
			this.values = new ArrayDeque<>(values);
			this.client = client;
		}

		private ByteBuffer next(int len) throws Refused {
			byte[] b = values.poll();
			if (b == null || (len >= 0 && b.length != len)) {
				throw new Refused(BAD_ARGUMENTS);
			}
			return ByteBuffer.wrap(b);
		}

		int i() throws Refused {
			return next(4).getInt();
		}

		double d() throws Refused {
			return next(8).getDouble();
		}

		String s() throws Refused {
			return new String(next(-1).array(), UTF_8);
		}
	}

	/** The values of a reply, in order. */
	static final class Out {
		final List<byte[]> values = new ArrayList<>();

		Out i(int v) {
			values.add(ByteBuffer.allocate(4).putInt(v).array());
			return this;
		}

		Out l(long v) {
			values.add(ByteBuffer.allocate(8).putLong(v).array());
			return this;
		}

		Out d(double v) {
			values.add(ByteBuffer.allocate(8).putDouble(v).array());
			return this;
		}

		Out s(String v) {
			values.add(v.getBytes(UTF_8));
			return this;
		}
	}

	/** The fields of one record, after its kind. */
	static final class Rec {
		final String[] f;

		Rec(String... f) {
			this.f = f;
		}

		String s(int k) {
			return f[k];
		}

		int i(int k) {
			return Integer.parseInt(f[k]);
		}

		long l(int k) {
			return Long.parseLong(f[k]);
		}

		double d(int k) {
			return Double.parseDouble(f[k]);
		}

		int t(int k) {
			return Account.time(f[k]);
		}

		int ip(int k) {
			return Account.ip(f[k]);
		}
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static int time(String s) {
		if (s.matches("-?\\d+")) {
			return Integer.parseInt(s);
		}
		return (int) LocalDateTime.parse(s, TIME).toEpochSecond(ZoneOffset.UTC);
	}

	static int ip(String s) {
		int v = 0;
		for (String part : s.split("\\.")) {
			v = (v << 8) | Integer.parseInt(part);
		}
		return v;
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private final Map<String, String> values = new HashMap<>();
	private final Map<String, List<Rec>> records = new HashMap<>();
	private final Set<Integer> usedCards = new HashSet<>();
	private final Map<Integer, Function> functions = new HashMap<>();

	Account(Reader data) throws IOException {
		BufferedReader in = new BufferedReader(data);
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			int bar = line.indexOf('|'), eq = line.indexOf('=');
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			} else if (bar >= 0 && (eq < 0 || bar < eq)) {
				String[] f = line.split("\\|", -1);
				for (int k = 0; k < f.length; k++) {
					f[k] = f[k].trim();
				}
				all(f[0]).add(new Rec(Arrays.copyOfRange(f, 1, f.length)));
			} else if (eq > 0) {
				values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			} else {
				throw new IOException("Bad line in the data file: " + line);
			}
		}
		define();
	}

	String value(String key) {
		String v = values.get(key);
		return v == null ? "" : v;
	}

	private int vi(String key) {
		return Integer.parseInt(value(key));
	}

	private List<Rec> all(String kind) {
		return records.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/** The records of a kind whose field k equals the given id. */
	private List<Rec> of(String kind, int k, int id) {
		List<Rec> list = new ArrayList<>();
		for (Rec r : all(kind)) {
			if (r.i(k) == id) {
				list.add(r);
			}
		}
		return list;
	}

	/** The records of a kind whose time field k lies in [start, end]. */
	private List<Rec> during(String kind, int k, int start, int end) {
		List<Rec> list = new ArrayList<>();
		for (Rec r : all(kind)) {
			if (r.t(k) >= start && r.t(k) <= end) {
				list.add(r);
			}
		}
		return list;
	}

	private Rec find(String kind, int k, String value) throws Refused {
		for (Rec r : all(kind)) {
			if (r.s(k).equals(value)) {
				return r;
			}
		}
		throw new Refused(NOT_FOUND);
	}

	private Rec find(String kind, int id) throws Refused {
		return find(kind, 0, Integer.toString(id));
	}

	private Rec basicAccount() throws Refused {
		return find("account", vi("basic_account"));
	}

	private String tclassName(int id) throws Refused {
		return find("tclass", id).s(1);
	}

	private void checkUser(int userId) throws Refused {
		if (userId != vi("user_id")) {
			throw new Refused(NOT_FOUND);
		}
	}

	/** Whether the login and the CHAP response (MD5 of challenge and password) match the account. */
	synchronized boolean login(String login, byte[] challenge, byte[] response) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(challenge);
			md5.update(value("password").getBytes());
			return login.equals(value("login")) && MessageDigest.isEqual(md5.digest(), response);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	boolean serves(int code) {
		return functions.containsKey(code);
	}

	synchronized void call(int code, In in, Out out) throws Refused {
		functions.get(code).call(in, out);
	}

	/** A client's connection has closed: the Internet goes off if that client asked for it. */
	synchronized void closed(Client client) {
		if (client.switchOff) {
			values.put("int_status", "0");
		}
	}

	private long sum(List<Rec> list, int k) {
		long s = 0;
		for (Rec r : list) {
			s += r.l(k);
		}
		return s;
	}

	/** Prepaid bytes of a service link still unused: prepaid less downloaded, per traffic class. */
	private Map<Integer, Long> unused(int slink) {
		Map<Integer, Long> left = new LinkedHashMap<>();
		for (Rec p : of("prepaid", 0, slink)) {
			long down = 0;
			for (Rec d : of("downloaded", 0, slink)) {
				down += d.i(1) == p.i(1) ? d.l(2) : 0;
			}
			left.put(p.i(1), Math.max(0, p.l(2) - down));
		}
		return left;
	}

	private List<Rec> ipServices() {
		return of("service", 2, 3);
	}

	private void messages(Out out, int start, int end, boolean mime) {
		List<Rec> list = during("message", 0, start, end);
		out.i(list.size());
		for (Rec m : list) {
			out.i(m.t(0)).i(m.t(1)).s(m.s(2)).s(m.s(3));
			if (mime) {
				out.s(m.s(4)).i(m.i(5));
			}
		}
	}

	/** 0 when the old password matches and both new ones agree, else the refusal code. */
	private static int passwordChange(String current, String old, String pw, String again) {
		if (!current.equals(old)) {
			return WRONG_PASSWORD;
		}
		return pw.isEmpty() || !pw.equals(again) ? BAD_ARGUMENTS : 0;
	}

	private static String date(int time) {
		return LocalDateTime.ofEpochSecond(time, 0, ZoneOffset.UTC).toLocalDate().toString();
	}

	/** One sublist of GetPrepaidAndDownloaded: flag 1 and an entry per record, then flag 0. */
	private void flagged(Out out, List<Rec> list) throws Refused {
		for (Rec r : list) {
			out.i(1).i(r.i(1)).s(tclassName(r.i(1))).l(r.l(2));
		}
		out.i(0);
	}

	/** Traffic per traffic class, in class order. */
	private Map<Integer, List<Rec>> byClass(List<Rec> traffic) {
		Map<Integer, List<Rec>> map = new TreeMap<>();
		for (Rec r : traffic) {
			map.computeIfAbsent(r.i(2), k -> new ArrayList<>()).add(r);
		}
		return map;
	}

	private double dsum(List<Rec> list, int k) {
		double s = 0;
		for (Rec r : list) {
			s += r.d(k);
		}
		return s;
	}

	private void fn(int code, Function f) {
		functions.put(code, f);
	}

	private void define() {
		fn(-69, (in, out) -> out.s(value("core_version")));
		fn(-16390, (in, out) -> {
			Rec acc = basicAccount();
			out.i(vi("user_id")).s(value("login")).i(acc.i(0)).d(acc.d(1)).d(acc.d(2)).i(vi("is_blocked"))
					.i(time(value("create_date"))).i(time(value("last_change_date"))).i(vi("who_create"))
					.i(vi("who_change")).i(vi("is_juridical")).s(value("full_name")).s(value("juridical_address"))
					.s(value("actual_address")).s(value("work_telephone")).s(value("home_telephone"))
					.s(value("mobile_telephone")).s(value("web_page")).s(value("icq_number")).s(value("tax_number"))
					.s(value("kpp_number")).i(vi("bank_id")).s(value("bank_account")).i(vi("int_status"))
					.d(Double.parseDouble(value("vat_rate")));
		});
		fn(-16422, (in, out) -> out.i(vi("int_status")).d(basicAccount().d(1)));
		fn(-16469, (in, out) -> {
			out.i(all("account").size());
			for (Rec a : all("account")) {
				out.i(a.i(0)).d(a.d(1)).d(a.d(2));
			}
		});
		fn(-16391, (in, out) -> {
			int status = in.i();
			if (status != 0 && status != 1) {
				throw new Refused(BAD_ARGUMENTS);
			}
			values.put("int_status", Integer.toString(status));
		});
		fn(-16432, (in, out) -> in.client.switchOff = in.i() != 0);
		fn(-16418, (in, out) -> out.s(value("full_name")).s(value("actual_address")).s(value("juridical_address"))
				.i(vi("basic_account")).s(value("recv_name")).s(value("recv_inn")).s(value("recv_bank_account"))
				.s(value("recv_bank_name")).s(value("recv_bank_city")).s(value("recv_bank_bic"))
				.s(value("recv_bank_ks")));
		fn(-16412, (in, out) -> {
			out.i(all("group").size());
			for (Rec g : all("group")) {
				out.i(g.i(0));
			}
		});
		fn(-16411, (in, out) -> out.i(find("group", 1, in.s()).i(0)));
		fn(-16414, (in, out) -> out.i(find("service", 3, in.s()).i(1)));
		fn(-16410, (in, out) -> out.i(find("tariff", 1, in.s()).i(0)));
		fn(-16441, (in, out) -> out.s(find("tariff", in.i()).s(1)));
		fn(-16427, (in, out) -> {
			Rec s = find("service", 1, Integer.toString(in.i()));
			out.i(s.i(2)).i(s.i(1)).s(s.s(3)).s(s.s(4)).d(s.d(7));
		});
		fn(-16430, (in, out) -> {
			Rec p = find("period", in.i());
			out.i(p.i(0)).i(p.t(1)).i(p.t(2));
			for (int k = 3; k <= 8; k++) {
				out.i(p.i(k));
			}
		});
		fn(-16439, (in, out) -> {
			out.i(all("currency").size());
			for (Rec c : all("currency")) {
				out.i(c.i(0)).s(c.s(1)).s(c.s(2)).d(c.d(3)).d(c.d(4));
			}
		});
		fn(-16442, (in, out) -> {
			out.i(all("tray").size());
			for (Rec t : all("tray")) {
				out.s(t.s(0)).s(t.s(1));
			}
		});

		// payments and cards
		fn(-16402, (in, out) -> {
			int start = in.i(), end = in.i(), account = vi("basic_account");
			List<Rec> list = new ArrayList<>();
			for (Rec p : during("payment", 1, start, end)) {
				if (p.i(0) == account) {
					list.add(p);
				}
			}
			out.i(account).i(list.size());
			for (Rec p : list) {
				out.i(p.t(1)).i(p.t(2)).d(p.d(3)).d(p.d(4)).i(p.i(5)).i(p.i(6)).s(p.s(7)).s(p.s(8));
			}
		});
		fn(-16901, (in, out) -> {
			Rec account = find("account", in.i());
			int id = in.i();
			String secret = in.s();
			Rec card;
			try {
				card = find("card", id);
			} catch (Refused e) {
				throw new Refused(BAD_CARD);
			}
			if (!card.s(1).equals(secret)) {
				throw new Refused(BAD_CARD);
			}
			if (!usedCards.add(id)) {
				throw new Refused(CARD_USED);
			}
			account.f[1] = Double.toString(account.d(1) + card.d(2));
			String now = Integer.toString(now());
			all("payment").add(new Rec(account.s(0), now, now, card.s(2), card.s(2), value("card_currency"),
					value("card_method_id"), value("card_method"), "Card " + id));
		});
		fn(-16425, (in, out) -> {
			List<Rec> list = all("tpayment");
			out.i(list.isEmpty() ? 0 : 1);
			if (!list.isEmpty()) {
				Rec t = list.get(0);
				out.i(t.t(0)).i(t.t(1)).i(t.t(2)).d(t.d(3)).d(t.d(4));
			}
		});

		// reports
		fn(-16401, (in, out) -> {
			int start = in.i(), end = in.i();
			List<Rec> charges = during("charge", 1, start, end);
			out.i(all("account").size());
			for (Rec a : all("account")) {
				List<Rec> list = new ArrayList<>();
				for (Rec c : charges) {
					if (c.i(0) == a.i(0)) {
						list.add(c);
					}
				}
				out.i(list.size());
				for (Rec c : list) {
					out.i(c.i(0)).i(c.t(1)).d(c.d(2)).d(c.d(3)).s(c.s(4)).i(c.i(5)).s(c.s(6));
				}
			}
		});
		fn(-16537, (in, out) -> {
			int start = in.i(), end = in.i();
			List<Rec> calls = during("call", 1, start, end);
			out.i(all("account").size());
			for (Rec a : all("account")) {
				List<Rec> list = new ArrayList<>();
				for (Rec c : calls) {
					if (c.i(0) == a.i(0)) {
						list.add(c);
					}
				}
				out.i(list.size());
				for (Rec c : list) {
					out.i(c.t(1)).i(c.t(1) + c.i(2)).i(c.i(2)).s(c.s(3)).s(c.s(4)).s(c.s(5)).d(c.d(6));
				}
			}
		});
		fn(-16407, (in, out) -> {
			List<Rec> list = during("session", 3, in.i(), in.i());
			out.i(list.size());
			for (Rec s : list) {
				out.i(s.i(0)).i(s.i(1)).i(s.i(2)).i(s.t(3)).i(s.t(4)).i(s.ip(5)).i(s.i(6)).s(s.s(7)).i(s.i(8))
						.s(s.s(9)).i(s.i(10)).i(s.i(11)).i(s.ip(12)).s(s.s(13)).i(s.i(14));
				for (int k = 15; k <= 19; k++) {
					out.l(s.l(k));
				}
				List<Rec> costs = of("session_cost", 0, s.i(0));
				out.i(costs.size());
				for (Rec c : costs) {
					out.i(c.i(1)).i(c.i(2)).l(c.l(3)).d(c.d(4)).d(c.d(5));
				}
			}
		});
		fn(-16403, (in, out) -> {
			List<Rec> list = during("block", 1, in.i(), in.i());
			out.i(list.size());
			for (Rec b : list) {
				out.i(b.i(0)).i(b.t(1)).i(b.t(2)).i(b.i(3)).i(b.i(4)).s(b.s(5));
			}
		});
		fn(-16393, (in, out) -> {
			Map<Integer, List<Rec>> classes = byClass(during("traffic", 0, in.i(), in.i()));
			out.i(0).d(Double.parseDouble(value("bytes_in_kbyte"))).i(classes.size());
			for (Map.Entry<Integer, List<Rec>> e : classes.entrySet()) {
				Rec tclass = find("tclass", e.getKey());
				out.i(e.getKey()).s(tclass.s(1)).l(sum(e.getValue(), 3)).d(tclass.d(2)).d(dsum(e.getValue(), 4))
						.d(dsum(e.getValue(), 5));
			}
		});
		fn(-16400, (in, out) -> {
			List<Rec> traffic = during("traffic", 0, in.i(), in.i());
			in.i();
			Map<Integer, List<Rec>> days = new TreeMap<>();
			for (Rec r : traffic) {
				days.computeIfAbsent(r.t(0) - Math.floorMod(r.t(0), 86400), k -> new ArrayList<>()).add(r);
			}
			out.i(0).i(0).d(Double.parseDouble(value("bytes_in_kbyte"))).i(days.size());
			for (Map.Entry<Integer, List<Rec>> day : days.entrySet()) {
				Map<Integer, List<Rec>> classes = byClass(day.getValue());
				out.i(day.getKey()).i(classes.size());
				for (Map.Entry<Integer, List<Rec>> e : classes.entrySet()) {
					Rec tclass = find("tclass", e.getKey());
					out.i(e.getKey()).s(tclass.s(1)).l(sum(e.getValue(), 3)).d(tclass.d(2)).d(dsum(e.getValue(), 4));
				}
			}
		});
		fn(-16408, (in, out) -> {
			Map<Integer, List<Rec>> ips = new LinkedHashMap<>();
			for (Rec r : during("traffic", 0, in.i(), in.i())) {
				ips.computeIfAbsent(r.ip(1), k -> new ArrayList<>()).add(r);
			}
			out.i(0).i(0).d(Double.parseDouble(value("bytes_in_kbyte"))).i(ips.size());
			for (Map.Entry<Integer, List<Rec>> ip : ips.entrySet()) {
				Map<Integer, List<Rec>> classes = byClass(ip.getValue());
				out.i(ip.getKey()).i(classes.size());
				for (Map.Entry<Integer, List<Rec>> e : classes.entrySet()) {
					out.i(e.getKey()).s(tclassName(e.getKey())).l(sum(e.getValue(), 3));
				}
			}
		});
		fn(-16433, (in, out) -> {
			int limit = in.i();
			List<Rec> list = during("flow", 0, in.i(), in.i());
			if (limit > 0 && list.size() > limit) {
				list = list.subList(0, limit);
			}
			out.i(list.size());
			for (Rec f : list) {
				out.i(f.t(0)).i(f.i(1)).s(find("service", 0, f.s(1)).s(3)).i(f.i(2)).i(f.i(3)).s(tclassName(f.i(3)))
						.i(f.ip(4)).i(f.ip(5));
				for (int k = 6; k <= 12; k++) {
					out.i(f.i(k));
				}
			}
		});

		// services and traffic
		fn(-16419, (in, out) -> {
			out.i(all("service").size());
			for (Rec s : all("service")) {
				Rec period = find("period", s.i(6));
				out.i(s.i(0)).i(s.i(1)).i(s.i(2)).s(s.s(3)).s(find("tariff", s.i(5)).s(1))
						.s(date(period.t(1)) + " - " + date(period.t(2))).d(s.d(7)).d(s.d(8));
			}
		});
		fn(-16420, (in, out) -> {
			Rec s = find("service", in.i());
			int slink = s.i(0), type = s.i(2);
			out.i(type).i(s.i(1)).s(s.s(3)).i(s.i(5)).d(s.d(8)).d(s.d(7));
			if (type == 3) {
				out.i(vi("bytes_in_mbyte"));
				for (String kind : new String[] {"downloaded", "old_prepaid"}) {
					List<Rec> list = of(kind, 0, slink);
					out.i(list.size());
					for (Rec r : list) {
						out.s(tclassName(r.i(1))).l(r.l(2));
					}
				}
				List<Rec> ips = of("service_ip", 0, slink);
				out.i(ips.size());
				for (Rec r : ips) {
					out.i(r.i(1)).i(r.ip(2)).i(r.ip(3)).s(r.s(4));
				}
				List<Rec> borders = of("border", 0, slink);
				out.i(borders.size());
				for (Rec r : borders) {
					out.s(tclassName(r.i(1))).l(r.l(2)).d(r.d(3)).i(r.i(4));
				}
				List<Rec> prepaid = of("prepaid", 0, slink);
				out.i(prepaid.size());
				for (Rec r : prepaid) {
					out.s(tclassName(r.i(1))).l(r.l(2));
				}
			} else if (type == 6) {
				List<Rec> numbers = of("service_phone", 0, slink);
				out.i(numbers.size());
				for (Rec r : numbers) {
					out.s(r.s(2)).s(r.s(3)).s(r.s(4)).i(r.i(1));
				}
			} else {
				out.i(0);
			}
		});
		fn(-16423, (in, out) -> {
			out.i(vi("bytes_in_mbyte"));
			for (Rec s : ipServices()) {
				out.i(1).s(s.s(3));
				flagged(out, of("old_prepaid", 0, s.i(0)));
				flagged(out, of("prepaid", 0, s.i(0)));
				flagged(out, of("downloaded", 0, s.i(0)));
			}
			out.i(0);
		});
		fn(-21762, (in, out) -> {
			out.i(vi("bytes_in_mbyte")).i(ipServices().size());
			for (Rec s : ipServices()) {
				Map<Integer, Long> left = unused(s.i(0));
				out.i(left.size());
				for (Map.Entry<Integer, Long> e : left.entrySet()) {
					out.i(e.getKey()).l(e.getValue());
				}
			}
		});
		fn(-16440, (in, out) -> {
			long left = 0;
			for (Rec s : ipServices()) {
				for (long v : unused(s.i(0)).values()) {
					left += v;
				}
			}
			out.i((int) (left / vi("bytes_in_mbyte")));
		});
		fn(-8230, (in, out) -> {
			checkUser(in.i());
			long left = 0, down = 0;
			for (Rec s : ipServices()) {
				for (long v : unused(s.i(0)).values()) {
					left += v;
				}
				down += sum(of("downloaded", 0, s.i(0)), 2);
			}
			double mb = vi("bytes_in_mbyte");
			out.d(left / mb).d(down / mb);
		});
		fn(-8231, (in, out) -> {
			checkUser(in.i());
			int used = (int) sum(all("session"), 19);
			out.i(Math.max(0, vi("prepaid_seconds") - used)).i(used);
		});
		fn(-16421, (in, out) -> {
			int slink = in.i(), item = in.i();
			String old = in.s(), pw = in.s(), again = in.s();
			for (String kind : new String[] {"service_ip", "service_phone"}) {
				for (Rec r : of(kind, 0, slink)) {
					if (r.i(1) == item) {
						int result = passwordChange(r.s(5), old, pw, again);
						r.f[5] = result == 0 ? pw : r.s(5);
						out.i(result);
						return;
					}
				}
			}
			throw new Refused(NOT_FOUND);
		});
		fn(-16417, (in, out) -> {
			String old = in.s(), pw = in.s(), again = in.s();
			int result = passwordChange(value("password"), old, pw, again);
			if (result == 0) {
				values.put("password", pw);
			}
			out.i(result);
		});

		// messages
		fn(-16404, (in, out) -> messages(out, in.i(), in.i(), false));
		fn(-16434, (in, out) -> messages(out, in.i(), in.i(), true));
		fn(-16424, (in, out) -> {
			int start = in.i(), now = now();
			messages(out.i(now), start, now, false);
		});
		fn(-16435, (in, out) -> {
			int start = in.i(), now = now();
			messages(out.i(now), start, now, true);
		});
		fn(-16405, (in, out) -> {
			String now = Integer.toString(now());
			all("message").add(new Rec(now, now, in.s(), in.s(), "text/plain", "0"));
		});
		fn(-16436, (in, out) -> {
			String now = Integer.toString(now());
			all("message").add(new Rec(now, now, in.s(), in.s(), in.s(), Integer.toString(in.i())));
		});

		// a report posted by a terminal: user, session start, card number, count, entries of service id, name,
		// time, universal flag, cost, price and warehouse id; once all are read, each entry's price is charged
		// to the basic account at the session start, with the card number as comment
		fn(-8234, (in, out) -> {
			checkUser(in.i());
			String start = Integer.toString(in.i()), card = in.s();
			int count = in.i();
			List<Rec> charges = new ArrayList<>();
			for (int k = 0; k < count; k++) {
				in.i();
				String name = in.s();
				in.d();
				in.i();
				in.d();
				String price = Double.toString(in.d());
				in.i();
				charges.add(new Rec(value("basic_account"), start, price, price, name, "0", card));
			}
			Rec account = basicAccount();
			for (Rec c : charges) {
				account.f[1] = Double.toString(account.d(1) - c.d(2));
			}
			all("charge").addAll(charges);
		});
	}
}
