package com.beldatra.sm.client.loginui.common.model;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPasswordField;

/**
 * A password field that listens to its own focus: the content is selected when the field gains
 * the focus, so typing replaces it, and the selection is dropped when it loses the focus.
 * Subclasses extend focusGained/focusLost and call super.
 */
public class SMPasswordFieldEx extends JPasswordField implements FocusListener
{
	private static final long serialVersionUID = 1L;

	public SMPasswordFieldEx()
	{
		super();
		addFocusListener(this);
	}

	public void focusGained(FocusEvent e)
	{
		if (!e.isTemporary())
		{
			selectAll();
		}
	}

	public void focusLost(FocusEvent e)
	{
		if (!e.isTemporary())
		{
			select(0, 0);
		}
	}
}
