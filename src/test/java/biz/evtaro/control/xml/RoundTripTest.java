/*
 * Checks both XML transaction formats end to end. A serializer writes transactions into bytes with
 * a zero between documents, and the parser of the same namespace version reads them back, passing
 * each transaction to one listener and each broken document to another. listen routes both
 * listeners into the shared parsed and errors lists, stream builds the input, and
 * assertValuesSurvive compares every parameter of sample after the trip. Other cases check that a
 * trailing zero adds no empty document, that a broken document between good ones is the only one
 * lost, and that a transaction holding an empty collection writes nothing.
 */
package biz.evtaro.control.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.handler.TransactionListenerException;
import biz.evtaro.control.storage.DictionaryWord;
import biz.evtaro.control.xml.parser.AbstractXMLParser;
import biz.evtaro.control.xml.parser.XMLParserException;
import biz.evtaro.control.xml.parser.XMLParserExceptionListener;
import biz.evtaro.control.xml.parser.impl.AnotherTransactionStreamParser_v2;
import biz.evtaro.control.xml.parser.impl.TransactionStreamParser;
import biz.evtaro.control.xml.serializer.TransactionStreamSerializer;
import biz.evtaro.control.xml.serializer.impl.TransactionStreamSerializerImpl;
import biz.evtaro.control.xml.serializer.impl.TransactionStreamSerializerImpl_v2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/** Transactions written by a serializer and read back by the parser of the same namespace version. */
public class RoundTripTest {

	/**
	 * Filled by the listeners set in listen. JUnit makes a new instance for each test, so both
	 * lists start empty; assertBrokenDocumentReported still clears them because it runs twice in
	 * one test.
	 */
	private final List<Transaction> parsed = new ArrayList<Transaction>();
	private final List<XMLParserException> errors = new ArrayList<XMLParserException>();

	/**
	 * Sets 14 parameters, the count assertValuesSurvive checks: text with edge spaces, markup
	 * characters and Cyrillic, scalars, primitive and boxed arrays, a List, dictionary words, an
	 * empty array and a Date. The second event has no parameters, to check an empty event.
	 */
	private static Transaction sample() {
		Event e = new Event("app:sub:values", "1.5");
		e.setParameter("s", " Привет <a> & b ");
		e.setParameter("i", -7);
		e.setParameter("l", 1L << 40);
		e.setParameter("d", 2.5);
		e.setParameter("w", new DictionaryWord(0x00020005));
		e.setParameter("is", new int[] {1, -2});
		e.setParameter("boxed", new Integer[] {3, 4});
		e.setParameter("ls", new long[] {5L, 1L << 33});
		e.setParameter("ds", new double[] {0.5, -1e10});
		e.setParameter("ss", new String[] {"x<y", " "});
		e.setParameter("list", Arrays.asList("p", "q"));
		e.setParameter("ws", new DictionaryWord[] {new DictionaryWord(1), new DictionaryWord(2)});
		e.setParameter("none", new int[0]);
		// 1500000000999 ms has 999 ms beyond whole seconds, so the expected 1500000000L shows that
		// the fraction is dropped.
		e.setParameter("date", new Date(1500000000999L));
		Transaction t = new Transaction();
		t.setHeader("H1", "v1");
		t.setHeader("route", "a/b c \"q\" & <x>");
		t.addEvent(e);
		t.addEvent(new Event("ping", "2.0"));
		return t;
	}

	/**
	 * Returns the same parser, so the call can be chained straight into parse.
	 */
	private AbstractXMLParser listen(AbstractXMLParser parser) {
		parser.setTransactionListener(new TransactionListener() {
			public void onTransaction(Transaction transaction) {
				parsed.add(transaction);
			}
		});
		parser.setExceptionListener(new XMLParserExceptionListener() {
			public void onException(XMLParserException e) {
				errors.add(e);
			}
		});
		return parser;
	}

	/**
	 * One document per transaction, separated by zero bytes; the stream ends after the last
	 * document (for the 1.0 parser a zero before the end would read as one more, empty document).
	 */
	private static byte[] stream(TransactionStreamSerializer serializer, Transaction... transactions)
			throws TransactionListenerException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializer.setOutputStream(out);
		for (Transaction t : transactions) {
			// A zero goes only between documents: for two transactions the bytes are document, 0,
			// document.
			if (out.size() > 0) {
				out.write(0);
			}
			serializer.onTransaction(t);
		}
		return out.toByteArray();
	}

	@Test
	public void streamEndingOnItsZeroHoldsNoEmptyDocument() throws Exception {
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		in.write(stream(new TransactionStreamSerializerImpl_v2(), sample()));
		// Adds the zero the writer leaves out; the v2 parser must take it as the end of the
		// stream, giving one transaction and no error.
		in.write(0);
		listen(new AnotherTransactionStreamParser_v2()).parse(new ByteArrayInputStream(in.toByteArray()));
		assertEquals(errors.toString(), 0, errors.size());
		assertEquals(1, parsed.size());
	}

	private void assertValuesSurvive(TransactionStreamSerializer serializer, AbstractXMLParser parser)
			throws Exception {
		// clone gives a fresh serializer of the same kind, as the connection manager uses it
		TransactionStreamSerializer copy = (TransactionStreamSerializer) serializer.clone();
		assertEquals(serializer.getClass(), copy.getClass());
		// Two transactions are written so that the one checked below comes after a separator.
		listen(parser).parse(new ByteArrayInputStream(stream(copy, sample(), sample())));
		assertEquals(errors.toString(), 0, errors.size());
		assertEquals(2, parsed.size());

		Transaction t = parsed.get(1);
		assertEquals(2, t.getHeaderSize());
		assertEquals("v1", t.getHeader("H1"));
		assertEquals("a/b c \"q\" & <x>", t.getHeader("route"));
		Iterator<Event> events = t.getEventIterator();
		Event e = events.next();
		assertEquals("app:sub:values", e.getName());
		assertEquals("1.5", e.getVersion());
		assertEquals(" Привет <a> & b ", e.getParameter("s"));
		assertEquals(-7, e.getParameter("i"));
		assertEquals(1L << 40, e.getParameter("l"));
		assertEquals(2.5, e.getParameter("d"));
		assertEquals(0x00020005, ((DictionaryWord) e.getParameter("w")).id);
		assertArrayEquals(new int[] {1, -2}, (int[]) e.getParameter("is"));
		// The boxed Integer[] comes back as int[]; likewise the List below comes back as String[].
		assertArrayEquals(new int[] {3, 4}, (int[]) e.getParameter("boxed"));
		assertArrayEquals(new long[] {5L, 1L << 33}, (long[]) e.getParameter("ls"));
		assertArrayEquals(new double[] {0.5, -1e10}, (double[]) e.getParameter("ds"), 0);
		assertArrayEquals(new String[] {"x<y", " "}, (String[]) e.getParameter("ss"));
		assertArrayEquals(new String[] {"p", "q"}, (String[]) e.getParameter("list"));
		DictionaryWord[] words = (DictionaryWord[]) e.getParameter("ws");
		assertEquals(2, words.length);
		assertEquals(2, words[1].id);
		assertEquals(0, ((int[]) e.getParameter("none")).length);
		// a Date goes as whole seconds of type long
		assertEquals(1500000000L, e.getParameter("date"));
		// Exactly the 14 parameters sample set, none added or lost.
		assertEquals(14, e.getParameters().size());

		Event ping = events.next();
		assertEquals("ping", ping.getName());
		assertEquals("2.0", ping.getVersion());
		assertTrue(ping.getParameters().isEmpty());
	}

	@Test
	public void everyValueTypeSurvivesVersion1() throws Exception {
		assertValuesSurvive(new TransactionStreamSerializerImpl(), new TransactionStreamParser());
	}

	@Test
	public void everyValueTypeSurvivesVersion2() throws Exception {
		assertValuesSurvive(new TransactionStreamSerializerImpl_v2(), new AnotherTransactionStreamParser_v2());
	}

	private void assertBrokenDocumentReported(TransactionStreamSerializer serializer, AbstractXMLParser parser,
			String broken) throws Exception {
		// The input is good, 0, broken, 0, good: the parser must report the middle document once
		// and still deliver both good ones.
		byte[] good = stream(serializer, sample());
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		in.write(good);
		in.write(0);
		in.write(broken.getBytes(StandardCharsets.UTF_8));
		in.write(0);
		in.write(good);
		// Both lists are cleared, or the first run's results would count again in the second run
		// of this test.
		parsed.clear();
		errors.clear();
		listen(parser).parse(new ByteArrayInputStream(in.toByteArray()));
		assertEquals(2, parsed.size());
		assertEquals(1, errors.size());
	}

	@Test
	public void brokenDocumentReachesExceptionListener() throws Exception {
		// The version 1 text lacks its closing transaction tag; the version 2 text is well-formed
		// XML, so its error must come from the content, not from the XML syntax.
		assertBrokenDocumentReported(new TransactionStreamSerializerImpl(), new TransactionStreamParser(),
				"<transaction xmlns=\"http://www.evtaro.ru/transaction/1.0\"><e><p type=\"int\">1</p></e>");
		assertBrokenDocumentReported(new TransactionStreamSerializerImpl_v2(), new AnotherTransactionStreamParser_v2(),
				"<transaction xmlns=\"http://www.evtaro.ru/transaction/2.0\"><events><e><p type=\"int\"> 1</p>"
						+ "</e></events></transaction>");
	}

	@Test
	public void unserializableTransactionWritesNothing() {
		Event e = new Event("app:bad", "1.0");
		// An empty collection gives no element type to write, so onTransaction must throw before
		// any byte reaches the stream, for both serializer versions.
		e.setParameter("empty", Collections.emptyList());
		Transaction t = new Transaction();
		t.addEvent(e);
		for (TransactionStreamSerializer s : new TransactionStreamSerializer[] {new TransactionStreamSerializerImpl(),
				new TransactionStreamSerializerImpl_v2()}) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			s.setOutputStream(out);
			try {
				s.onTransaction(t);
				fail("an empty collection has no type");
			} catch (TransactionListenerException expected) {
				assertEquals(0, out.size());
			}
		}
	}
}
