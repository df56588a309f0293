// Stand-in for the host client framework's text document that accepts only given characters, up to a length.
package com.beldatra.iview.templates.textfield;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ValidCharDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;
	private final int maxLength;
	private final String validChars;

	/** validChars null or empty allows every character. */
	public ValidCharDocument(int maxLength, String validChars) {
		this.maxLength = maxLength;
		this.validChars = validChars;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null || str.isEmpty() || getLength() + str.length() > maxLength) {
			return;
		}
		if (validChars != null && !validChars.isEmpty()) {
			for (int i = 0; i < str.length(); i++) {
				if (validChars.indexOf(str.charAt(i)) < 0) {
					return;
				}
			}
		}
		super.insertString(offs, str, a);
	}
}
