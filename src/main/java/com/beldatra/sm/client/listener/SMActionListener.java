package com.beldatra.sm.client.listener;

import com.beldatra.iview.util.OptionPane;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.GuiUtilForLoginui;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener that runs actionProcess and, when it fails, logs the error and shows it in
 * an error dialog over the owner.
 */
public abstract class SMActionListener implements ActionListener
{
	private static final IviewLogger log = SMTraceProxy.getLogger(SMActionListener.class);

	protected final Component owner;

	public SMActionListener(Component owner)
	{
		this.owner = owner;
	}

	public abstract void actionProcess(ActionEvent e) throws Exception;

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			actionProcess(e);
		}
		catch (Exception ex)
		{
			log.error("SMActionListener | actionProcess with error.", ex);
			String detail = ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage();
			OptionPane.showErrorDialog(owner, GuiUtilForLoginui.getMergeString("Action_Failed", detail));
		}
	}
}
