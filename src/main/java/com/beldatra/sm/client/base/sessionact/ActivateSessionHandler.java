/*
 * Reactivates the server session through ActivateSessionRpc when the socket client resumes,
 * retrying on exceptions and showing a logout dialog when activation fails.
 * createAndRegisterActivateSessionHandler builds the shared instance from a token and registers it
 * as the socket resume action and as the handler for event "99:1". That event sets bStopResume,
 * which ends a running retry loop at its next check, and then tries activation once.
 */
package com.beldatra.sm.client.base.sessionact;

import com.beldatra.base.rpc.nio.SocketClient;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcRequest;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.crypt.RSAEncrypt;
import com.beldatra.sm.client.base.event.EventRegisterFactory;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.auth.LogoutDlg;

public class ActivateSessionHandler implements SocketClient.IResumeAction, IEventHandler
{	
    
    private final static IviewLogger log = IviewLogger.getLogger(ActivateSessionHandler.class);
    /**
     * Starting count of the retry loop: with the default wait of 10000 ms, a server that keeps
     * throwing is tried up to 15 times, with a sleep after each, about 150 seconds before giving
     * up.
     */
    public final static int REPEAT_TIME = 15;
	private final static int WAITSOMETIME = 10000;
	/**
	 * stop resume
	 */
	private boolean bStopResume = false;
	/**
	 * activate session rpc
	 */
	protected ActivateSessionRpc activateSessionRpc = null;
	/**
	 * wait to activate
	 */
	private int waitTime = WAITSOMETIME;
	
	/**
	 * has RSA encryption
	 */
	private RSAEncrypt rsaEncrypt = null;
	
	/**
	 * 
	 * Constructor of ActivateSessionHandler class.<br>
	 */
	public ActivateSessionHandler(ActivateSessionRpc activateSessionRpc,RSAEncrypt rsaEncrypt)
	{
		this.activateSessionRpc = activateSessionRpc;
		this.rsaEncrypt = rsaEncrypt;
	}
	
	public void setStopResume()
	{
		bStopResume = true;
	}
	
	/**
	 * 
	 * activate session.
	 */
	public boolean activateSession()
	{
		log.info("begin");
		
		long t = System.currentTimeMillis();
		
		// Cleared on entry so a stop request from an earlier run does not cancel this one.
		bStopResume = false;
		
		GuiUtilForBase.isbExit();
		
		boolean bInvoked = false;
		int repeatInvoke = REPEAT_TIME;
		while (true)
		{
			
			// if in logout,need without resume
			if (bStopResume)
			{
				log.info("stop resume."+"cost:" + (System.currentTimeMillis() - t) + " repeatInvoke:" + (REPEAT_TIME - repeatInvoke));
				return false;
			}
			
			try
			{
				boolean ret = activateSessionRpc.invoke();
				
				
				log.info("result:" + ret + " cost:" + (System.currentTimeMillis() - t) + " repeatInvoke:" + (REPEAT_TIME - repeatInvoke));
				
				// A false result, as for an invalid token, is final and gets no retry; only
				// exceptions are retried.
				if(!ret)
				{
					LogoutDlg.show("Connection_Invalid");
				}
				//login successful, init RSA public key
				if (ret && null!=rsaEncrypt)
				{
					rsaEncrypt.initRSAPublickey();
				}				
				return ret;
			}
			catch (Exception e1)
			{
				log.error("",e1);
	            //if in logout,need without resume
				if (bStopResume)
				{
					log.info("stop resume."+"cost:" + (System.currentTimeMillis() - t) + " repeatInvoke:" + (REPEAT_TIME - repeatInvoke));
					return false;
				}
				
				repeatInvoke--;
				try
				{
					// An interrupt is only logged; the loop then carries on as after a full sleep.
					Thread.sleep(waitTime);
				}
				catch (InterruptedException e)
				{
					log.error("",e);
				}
				
				if (!bInvoked && repeatInvoke > 0)
				{
					continue;
				}
				
				log.info("end."+"cost:" + (System.currentTimeMillis() - t) + " repeatInvoke:" + (REPEAT_TIME - repeatInvoke));
				
				LogoutDlg.show("Connection_Invalid");
				return false;//连不上SM了
			}
		}
	}
	
	public void setWaitTime(int waitTime)
	{
		this.waitTime = waitTime;
	}

	/**
	 * A single attempt with no retry and no dialog; exceptions are logged and count as failure.
	 */
	public boolean activateSessionOnce()
	{
		log.info("handle security restart, and active session begin.");
		boolean isActivate = false;
		try
		{
		    isActivate = activateSessionRpc.invoke();
		}
		catch (Exception e)
		{
			log.error("",e);
		}
		log.info("handle security restart, and active session end"+".active "+(isActivate?"successful":"failure"));
		return isActivate;
	}


	private static ActivateSessionHandler instance = null;
	/**
	 * Returns null until createAndRegisterActivateSessionHandler has run; each later call of it
	 * replaces the instance.
	 */
	public static ActivateSessionHandler getActivateSessionHandler(){
		return instance;
	}
	public static ActivateSessionHandler createAndRegisterActivateSessionHandler(byte[] token){
		instance = new ActivateSessionHandler(new ActivateSessionRpc(token),RSAEncrypt.getInstance());
		RpcRequest.getSocketClient().setResumeAction(instance);
		EventRegisterFactory.create().register(
				"99:1", instance);
		return instance;
	}

	@Override
	public boolean handle(RpcEvent event)
	{		
		// Stopping first keeps a running activateSession loop from retrying after this attempt.
		this.setStopResume();
		if(!this.activateSessionOnce())
		{
			LogoutDlg.show("Connection_Invalid");
		}
		return false;
	}
}
