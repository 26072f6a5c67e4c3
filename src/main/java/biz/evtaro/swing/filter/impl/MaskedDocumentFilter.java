package biz.evtaro.swing.filter.impl;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets into the document only the characters that each match the mask pattern on their own (the
 * rule of checkValue in the filters); other characters are dropped. Without a mask all pass.
 */
public class MaskedDocumentFilter extends DocumentFilter {

	private Pattern mask;

	public void setMaskPattern(String maskPattern) {
		mask = maskPattern == null ? null : Pattern.compile(maskPattern);
	}

	private String masked(String text) {
		if (mask == null || text == null) return text;
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<text.length(); i++)
			if (mask.matcher(text.subSequence(i, i+1)).matches()) sb.append(text.charAt(i));
		return sb.toString();
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
		super.insertString(fb, offset, masked(text), attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		super.replace(fb, offset, length, masked(text), attrs);
	}
}
