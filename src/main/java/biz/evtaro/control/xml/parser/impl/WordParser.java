/*
 * Parses the collected text as a decimal int and returns it wrapped in a new DictionaryWord,
 * throwing SAXException "IllegalContent" for empty, non-numeric or out-of-range text.
 */
package biz.evtaro.control.xml.parser.impl;

import biz.evtaro.control.storage.DictionaryWord;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class WordParser extends SimpleTypeParser {
	@Override
	public TypeParser newInstance() {
		return new WordParser();
	}
	
	@Override
	protected Object parseValue() throws SAXException{
		if (text == null || text.length() == 0){
			log.error("null or empty content cannot be parserd into an integer value");
			throw new SAXException("IllegalContent");
		}
		try{
			value = new DictionaryWord(Integer.valueOf(text.toString()).intValue());
		} catch(NumberFormatException e){
			log.error("the content cannot be parsed into an integer value", e);
			throw new SAXException("IllegalContent");
		}
		return value;
	}
	
	/**
	 * Holds the last parsed word; each parseValue call overwrites it, and newInstance gives a
	 * fresh parser with it still null.
	 */
	private DictionaryWord value = null;
	private static final Logger log = Logger.getLogger(WordParser.class);
}
