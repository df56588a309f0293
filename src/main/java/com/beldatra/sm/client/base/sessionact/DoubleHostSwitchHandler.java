/*
 * Handles moving a logged-in client between the two addresses of a dual-host server. The static
 * factory builds one shared instance from framework singletons and records the login parameters.
 * It works out the peer address (secondIP) from the configured address pair and the address in
 * use. The connect methods point the RPC layer and the session manager at that peer.
 * startSwitchHost activates the session on the server side, hands a prepared LoginInfo to the
 * login UI and logs out, and isSwitching stays true from then until setSwitchFinish is called.
 */
package com.beldatra.sm.client.base.sessionact;

import com.beldatra.iview.framework.outputmanagement.OutputManager;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.crypt.RSAEncrypt;
import com.beldatra.sm.client.loginui.auth.LogoutDlg;
import com.beldatra.sm.client.loginui.auth.ServerInfo;
import com.beldatra.sm.client.loginui.bglogin.LoginInfo;
import com.beldatra.sm.client.loginui.common.GuiUtilForLoginui;
import com.beldatra.sm.client.loginui.common.LoginUIConstants;
import com.beldatra.sm.client.loginui.config.LoginUIConfig;

import javax.swing.SwingUtilities;

/**
 * <p>功能: 提供双主机相关处理</p>
 * 
 */
public class DoubleHostSwitchHandler extends ActivateSessionHandler
{
	private static final IviewLogger log = IviewLogger.getLogger(DoubleHostSwitchHandler.class);

    private SessionManager sessionManager;
	
	private FrameworkCommandProcessor frameworkCommandProcessor = null;
	private OutputManager outputManager = null;
	private RpcInvoker rpcInvoker = null;
	private LoginUIConfig loginUIConfig = null;
	/**
	 * Filled by setLoginParameters and read by both connect methods; startSwitchHost changes it
	 * and hands this same object to the login UI.
	 */
	private LoginInfo loginInfo = new LoginInfo();
	
	/**
	 * Set by a successful startSwitchHost and cleared only by setSwitchFinish.
	 */
	private boolean isSwitching = false;
	/**
	 * Peer address of the pair; stays null unless setLoginParameters gets a current address and
	 * exactly two configured addresses, and every connect path and isSingleHost treats null as
	 * having no second host.
	 */
	private String secondIP = null;
	
	public DoubleHostSwitchHandler(SessionManager sessionManager,
			                       FrameworkCommandProcessor frameworkCommandProcessor,
			                       OutputManager outputManager, 
								   RpcInvoker rpcInvoker,
								   LoginUIConfig loginUIConfig, 
								   ActivateSessionRpc activateSessionRpc)
	{
		// The RPC object is kept by the parent; getToken reads it back through the inherited
		// activateSessionRpc field.
		super(activateSessionRpc,null);
		this.sessionManager = sessionManager;
		this.frameworkCommandProcessor = frameworkCommandProcessor;
		this.outputManager = outputManager;
		this.rpcInvoker = rpcInvoker;
		this.loginUIConfig = loginUIConfig;
	}
    
    private void setLoginParameters(String curUserName, String serverName, String doubleSeverIP, 
    								 int port, String securityModel, String curConnectServerIP)
    {
    	log.info("curUserName:" + curUserName + " serverName:" + serverName 
    			+ " doubleSeverIP:" + doubleSeverIP + " port:" + port
    			+ " securityModel:" + securityModel + " curConnectServerIP:" + curConnectServerIP);
    	
    	loginInfo.userName = curUserName;
    	loginInfo.customServerName = serverName;
    	loginInfo.serverIP = doubleSeverIP;
    	loginInfo.port = port;
    	loginInfo.securityModel = securityModel;
    	
    	// Without the current address there is nothing to compare against, so secondIP keeps its
    	// old value, which is null for a freshly built instance.
    	if(null == curConnectServerIP)
    	{
    		return;
    	}
    	
    	String[] ipArray = ServerInfo.getIPArray(loginInfo.serverIP);
    	// Picks the address not in use: with a pair {A, B}, current A gives B, while current B, or
    	// an address matching neither, gives A; any other array length leaves secondIP unchanged.
    	if(ipArray.length == 2)
    		secondIP = curConnectServerIP.equals(ipArray[0])?ipArray[1]:ipArray[0];
    	
    	log.info("secondIP:" + secondIP);
    }
	
	public void setSessionManager(SessionManager sessionManager)
	{
		this.sessionManager = sessionManager;
	}
	
	/**
	 * Tries up to three times to reach secondIP, returning true on the first attempt that gets
	 * both a naming address and the RSA public key. If the guard fails it returns false at once;
	 * if every attempt fails it posts a failure message, opens the logout dialog and returns
	 * false.
	 */
	public boolean connectSecondHostForTimeout()
	{
		String port = Integer.toString(loginInfo.port);
		if(frameworkCommandProcessor.isLogin() && 
			loginUIConfig.isMSupportSecondaryServer() && null != secondIP)
		{
			// continue inside a do-while jumps to the while test, so with repeat at 3 the test
			// passes after attempts one and two and fails after the third: three attempts in all.
			int repeat = 3;
			do
			{
                try
                {
                    // The third argument is true only when the security model is exactly
                    // sslservermode.
                    String namingAddress = rpcInvoker.initConnectionParam(secondIP, port, loginInfo.securityModel.equals("sslservermode") ? true : false);
                    if ((namingAddress == null) || !RSAEncrypt.getInstance().initRSAPublickey())
                    {
                        try
                        {
                            // The pause follows only a null naming address or failed key setup; an
                            // exception skips it and goes straight to the next attempt.
                            Thread.sleep(1000 * 10); // 10秒钟一次
                        }
                        catch (InterruptedException e)
                        {
                            log.error("", e);
                        }
                        continue;
                    }
                    
                    // The session manager moves to the peer only after the connection parameters
                    // and key succeed, so a failed attempt leaves it on the old host.
                    sessionManager.setServerName(loginInfo.customServerName);
                    sessionManager.setServerIP(secondIP);
                    sessionManager.setShowServerIP(secondIP);
                    sessionManager.setServerPort(port);
                    
                    String succeededMsg = GuiUtilForBase
                            .bundleString(ResCenter.getInstance()
                                    .getString("Login_Comm_Connect_Succeeded"), secondIP);
                    addMessage(succeededMsg);
                    
                    return true;
                }
                catch(Exception e)
                {
                    log.error("", e);
                }
			}while(--repeat > 0);
			
			// 连接失败
			String failedMsg = GuiUtilForBase.bundleString(ResCenter.getInstance()
					.getString("Login_Comm_Connect_Failed"), secondIP);
			addMessage(failedMsg);
			
			LogoutDlg.show("Reach_Reconnect_Wait_Time");
		}else
		{
			return false;
		}
		
		return false;
	}
	 
	/**
	 * Makes a single attempt at secondIP, with no RSA key setup and no retry. A null naming
	 * address returns false with no message, while an exception posts the failure message before
	 * returning false.
	 */
	public boolean connectSecondHostForLogin() 
	{
		String port = Integer.toString(loginInfo.port);
		if(loginUIConfig.isMSupportSecondaryServer() && null != secondIP)
		{
			try
			{
				String namingAddress = rpcInvoker.initConnectionParam(secondIP, port, loginInfo.securityModel.equals("sslservermode") ? true : false);
				if(namingAddress == null)
				{
					return false;
				}
				
				sessionManager.setServerName(loginInfo.customServerName);
				sessionManager.setServerIP(secondIP);
				sessionManager.setShowServerIP(secondIP);
				sessionManager.setServerPort(port);
				
				String succeededMsg = GuiUtilForBase.bundleString(ResCenter.getInstance()
						.getString("Login_Comm_Connect_Succeeded"), secondIP);
				addMessage(succeededMsg);
				return true;
			}
			catch(Exception e)
			{
				log.error("", e);
				//连接失败
				String failedMsg = GuiUtilForBase.bundleString(ResCenter.getInstance()
						.getString("Login_Comm_Connect_Failed"), secondIP);
				addMessage(failedMsg);
				return false;
			}
		}else
		{
			return false;
		}
	}

	/**
	 * Posts the message on the Swing event thread and logs any exception from the output manager
	 * there instead of letting it reach the event thread.
	 */
	private void addMessage(final String msg)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					outputManager.addMessage(msg);
				}catch(Exception e)
				{
					log.error("catch exception:", e);
				}
			}
		});
	}

	/**
	 * Does anything only when the parent's activateSession returns true; otherwise nothing changes
	 * and false is returned.
	 */
	public boolean startSwitchHost()
	{
		//向平台发送服务端激活并同步的流程
		if(super.activateSession())
		{
			isSwitching = true;
			
			// Only the user name and imtInfo are cleared; the server name, address, port and
			// security model stored by setLoginParameters stay in the object handed to the login
			// UI.
			loginInfo.userName = null;
			loginInfo.imtInfo = null;
			loginInfo.authMode = sessionManager.getLoginAuthMode();

			// The user type comes from the local session when one exists; otherwise REMOTE_AUTH,
			// REMOTE_LOCAL and SWITCH_REMOTE_AUTH give 1 and every other auth mode gives 0.
			if(null != sessionManager.getCurrentSessionByLocal())
			{
				loginInfo.authUserType = sessionManager.getCurrentSessionByLocal().getUserAuthType();
			}else
			{
				if(LoginUIConstants.LoginAuthMode.REMOTE_AUTH.ordinal() == loginInfo.authMode ||
				   LoginUIConstants.LoginAuthMode.REMOTE_LOCAL.ordinal() == loginInfo.authMode ||
				   LoginUIConstants.LoginAuthMode.SWITCH_REMOTE_AUTH.ordinal() == loginInfo.authMode)
					loginInfo.authUserType = 1;
				else
					loginInfo.authUserType = 0;
			}
			
			// The shared login UI state and the exit flag are set before logoutDirectly is called,
			// so they are already in place when logout begins.
			GuiUtilForLoginui.bSwitchLogin = true;
			GuiUtilForLoginui.setLoginInfo(loginInfo);

			String succeededMsg = GuiUtilForBase.bundleString(ResCenter.getInstance()
					.getString("Login_Comm_Connect_Succeeded"), secondIP);
			addMessage(succeededMsg);
			
			GuiUtilForBase.setToBeingExit();
			frameworkCommandProcessor.logoutDirectly();
			
			return true;
		}

		return false;
	}
	
	public boolean isSwitching()
	{
		return isSwitching;
	}
	
	public void setSwitchFinish()
	{
		isSwitching = false;
	}
	
	public byte[] getToken()
	{
		return activateSessionRpc.getToken();
	}

	/**
	 * Holds the handler from the latest createDoudleHostSwitchHandler call;
	 * getResumeTimeoutHandler returns null until that has run, and each later call replaces it.
	 */
	public static DoubleHostSwitchHandler instance = null;
    public static DoubleHostSwitchHandler getResumeTimeoutHandler()
    {
        return instance;
    }
    
    public static DoubleHostSwitchHandler createDoudleHostSwitchHandler(
    		SessionManager sessionManager,
			String serverName,
			String doubleSeverIP,
			String userName,
			int port,
			String securityModel)
    {
        // The ActivateSessionRpc takes the session manager's security token as it is now, and the
        // server IP read from the same manager decides secondIP.
        instance = new DoubleHostSwitchHandler(sessionManager,
        		                               FrameworkCommandProcessor.getInstance(),
        		                               FrameworkUtilities.getOutputManager(), 
        		                               RpcInvoker.getInstance(),
        		                               LoginUIConfig.getInstance(),
        		                               new ActivateSessionRpc(sessionManager.getSecurityToken()));
        instance.setLoginParameters(userName, serverName, doubleSeverIP, port, securityModel,
        		                     sessionManager.getServerIP());
        return instance;
    }

	/**
	 * True when any condition guarding connectSecondHostForTimeout fails: not logged in, no
	 * secondary server support, or no peer address.
	 */
	public boolean isSingleHost()
	{
		return (!frameworkCommandProcessor.isLogin()) || 
		       (!loginUIConfig.isMSupportSecondaryServer()) ||
		       (null == secondIP);
	}
}
