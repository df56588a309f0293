package com.beldatra.sm.client.base.common;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of a password field that takes at most maxLength characters; an insert that would go
 * beyond it is refused as a whole.
 */
public class ValidUserPasswordDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private final int maxLength;

	public ValidUserPasswordDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		if (getLength() + str.length() > maxLength) {
			return;
		}
		super.insertString(offs, str, a);
	}
}
