package com.beldatra.sm.client.loginui.component;

import com.beldatra.sm.client.loginui.common.GuiUtilForLoginui;

import javax.swing.JTextField;

/**
 * A text field whose tool tip tells the range of numbers it takes.
 */
public class ToolTipsTextField extends JTextField
{
	private static final long serialVersionUID = 1L;

	public ToolTipsTextField()
	{
		super();
	}

	/**
	 * Sets the tool tip to "Enter a number from min to max.".
	 */
	public void setToolTipText(int min, int max)
	{
		setToolTipText(GuiUtilForLoginui.getMergeString("ToolTips_Range", String.valueOf(min),
				String.valueOf(max)));
	}
}
