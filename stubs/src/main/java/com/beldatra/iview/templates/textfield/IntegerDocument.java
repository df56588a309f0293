// Stand-in for the host client framework's digits-only text document with an upper bound.
package com.beldatra.iview.templates.textfield;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Accepts only digits, and only while the number stays within max; min is the caller's to check. */
public class IntegerDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;
	private final int max;

	public IntegerDocument(int min, int max) {
		this.max = max;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null || str.isEmpty()) {
			return;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return;
			}
		}
		String next = new StringBuilder(getText(0, getLength())).insert(offs, str).toString();
		try {
			if (Long.parseLong(next) > max) {
				return;
			}
		} catch (NumberFormatException e) {
			return;
		}
		super.insertString(offs, str, a);
	}
}
