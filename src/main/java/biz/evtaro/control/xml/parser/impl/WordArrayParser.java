/*
 * Turns the collected text into a DictionaryWord built from its decimal int value, failing with
 * SAXException "IllegalContent" on empty or non-numeric text; getItemClass reports DictionaryWord
 * as the element class.
 */
package biz.evtaro.control.xml.parser.impl;

import biz.evtaro.control.storage.DictionaryWord;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class WordArrayParser extends ArrayTypeParser{
	@Override
	protected Object parseValueImpl() throws SAXException{
		DictionaryWord value = null;
		if (text == null || text.length() == 0){
			LOG.error("null or empty content cannot be parserd into an word value");
			throw new SAXException("IllegalContent");
		}
		try{
			// Integer.valueOf takes an optional sign but no surrounding whitespace, so " 42" or a
			// value beyond the int range ends in the catch below.
			value = new DictionaryWord(Integer.valueOf(text.toString()).intValue());
		} catch(NumberFormatException e){
			LOG.error("the content cannot be parsed into an word value", e);
			throw new SAXException("IllegalContent");
		}
		return value;
	}
	@Override
	protected Class getItemClass() {
		return DictionaryWord.class;
	}
	@Override
	public TypeParser newInstance() {
		return new WordArrayParser();
	}
	private static final Logger LOG = Logger.getLogger(WordArrayParser.class);
}
