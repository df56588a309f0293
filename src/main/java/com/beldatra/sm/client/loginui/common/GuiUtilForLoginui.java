package com.beldatra.sm.client.loginui.common;

import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.bglogin.LoginInfo;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Shared state and GUI helpers of the login UI.
 */
public final class GuiUtilForLoginui
{
	private static final IviewLogger log = SMTraceProxy.getLogger(GuiUtilForLoginui.class);

	/** The login UI's text bundle: loginui/Res.properties. */
	private static final ResourceBundle RES = ResourceBundle.getBundle("loginui.Res");

	/** Characters a user name may hold when the name check is on (besides letters and digits). */
	private static final String NAME_CHARS = "_-.@";

	/**
	 * Set, together with setLoginInfo, before a logout that must log in again at once with the
	 * published login info (switch server, double-host switch). The login dialog clears it.
	 */
	public static volatile boolean bSwitchLogin = false;

	/** Set while a logout or the exit is under way; cleared when the login dialog shows again. */
	public static volatile boolean bExit = false;

	/** Set when the session has been logged out; cleared by the next successful login. */
	public static volatile boolean isLogout = false;

	private static volatile LoginInfo loginInfo = null;

	private GuiUtilForLoginui()
	{
	}

	public static void setLoginInfo(LoginInfo info)
	{
		loginInfo = info;
	}

	public static LoginInfo getLoginInfo()
	{
		return loginInfo;
	}

	/**
	 * The text of a key of the login UI's bundle; the key itself when it is missing.
	 */
	public static String getString(String key)
	{
		try
		{
			return RES.getString(key);
		}
		catch (MissingResourceException e)
		{
			log.error("missing resource key: " + key);
			return key;
		}
	}

	public static String getMergeString(String key, Object... args)
	{
		return MessageFormat.format(getString(key), args);
	}

	/**
	 * Fills {0} of the pattern with the argument.
	 */
	public static String bundleString(String pattern, String arg0)
	{
		return new MessageFormat(pattern).format(new Object[] { arg0 });
	}

	/**
	 * Limits the field to maxLength characters; with checkChars only letters, digits and
	 * "_-.@" are accepted. The text already in the field is kept.
	 */
	public static void initValidNameTextField(JTextField field, int maxLength, boolean checkChars)
	{
		setDocument(field, new LimitedDocument(maxLength, null, checkChars));
	}

	/**
	 * Limits the field to maxLength characters and rejects the characters in invalidChars
	 * ("" rejects none). The text already in the field is kept (a password field is emptied).
	 */
	public static void initValidTextField(JTextField field, int maxLength, String invalidChars)
	{
		setDocument(field, new LimitedDocument(maxLength, invalidChars, false));
	}

	private static void setDocument(JTextField field, LimitedDocument document)
	{
		// A password field's content is not copied into a String; it starts empty.
		if (field instanceof JPasswordField)
		{
			field.setDocument(document);
			return;
		}
		String text = field.getText();
		field.setDocument(document);
		field.setText(text);
	}

	/**
	 * A document with a length limit and an optional character check.
	 */
	static class LimitedDocument extends PlainDocument
	{
		private static final long serialVersionUID = 1L;

		private final int maxLength;

		private final String invalidChars;

		private final boolean nameCharsOnly;

		LimitedDocument(int maxLength, String invalidChars, boolean nameCharsOnly)
		{
			this.maxLength = maxLength;
			this.invalidChars = invalidChars == null ? "" : invalidChars;
			this.nameCharsOnly = nameCharsOnly;
		}

		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
		{
			if (str == null || str.isEmpty())
			{
				return;
			}
			for (int i = 0; i < str.length(); i++)
			{
				char c = str.charAt(i);
				if (invalidChars.indexOf(c) >= 0
						|| (nameCharsOnly && !Character.isLetterOrDigit(c) && NAME_CHARS.indexOf(c) < 0))
				{
					return;
				}
			}
			if (maxLength > 0 && getLength() + str.length() > maxLength)
			{
				return;
			}
			super.insertString(offs, str, a);
		}
	}
}
