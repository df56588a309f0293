/*
 * Keeps the client-side state of one logged-in session in a lazily created singleton. That state
 * includes the server address, security token, SessionInfo, UserInfo, password status and cached
 * rights; login or getLoginInfo fill it, and getters fall back to RPC calls through getRpcInvoker
 * when a cache is empty. initRpcNamingAddress connects to a server first. login then
 * authenticates, runs password-status and account-expiry checks through Swing dialogs, handles
 * license and session-limit outcomes by calling itself again, and installs the token in CommHandle
 * and RpcInvoker. registerEvent wires server notification handlers, including two inner classes
 * for mode switches and kick-outs; most getters turn RpcErrorSecurity into
 * GuiUtilForBase.handleInvalidTokenException and return a default value.
 */
package com.beldatra.sm.client.base.auth;

import com.beldatra.base.rpc.InternalErrorUtil;
import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.RpcError;
import com.beldatra.external.dsf.base.rpc.RpcErrorSecurity;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.external.sm.client.base.common.model.BaseInfo;
import com.beldatra.external.sm.client.base.common.model.Right;
import com.beldatra.external.sm.client.base.common.model.StaticRight;
import com.beldatra.external.sm.client.base.common.model.UserInfo;
import com.beldatra.external.sm.client.base.product.interfaces.IOperation;
import com.beldatra.iview.clientutil.ClientUtilModule;
import com.beldatra.iview.communicate.CommHandle;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.format.TimeDateFormatUtil;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.lm.client.LicenseManager;
import com.beldatra.lm.client.LicenseUtil;
import com.beldatra.lm.client.UpdateLicenseManager;
import com.beldatra.sm.client.base.SessionService;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.LoginUserInfo;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.common.SmAppError;
import com.beldatra.sm.client.base.common.model.AuthConfInfo;
import com.beldatra.sm.client.base.common.model.CAUServerInfo;
import com.beldatra.sm.client.base.common.model.LawInfo;
import com.beldatra.sm.client.base.common.model.LoginRecInfo;
import com.beldatra.sm.client.base.common.model.SessionInfo;
import com.beldatra.sm.client.base.config.SecurityConfig;
import com.beldatra.sm.client.base.crypt.RSAEncrypt;
import com.beldatra.sm.client.base.event.EventConstants;
import com.beldatra.sm.client.base.event.EventRegisterFactory;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.base.event.handle.ACLChangedEventHandler;
import com.beldatra.sm.client.base.event.handle.AccChangeHandler;
import com.beldatra.sm.client.base.event.handle.AuthModeChangedEvent;
import com.beldatra.sm.client.base.event.handle.CurrentUserAccoutValidityChangedEventHandler;
import com.beldatra.sm.client.base.event.handle.GroupDevAccChangedEventHandler;
import com.beldatra.sm.client.base.event.handle.GroupDeviceSetAccChanged;
import com.beldatra.sm.client.base.event.handle.SMServiceUPHandler;
import com.beldatra.sm.client.base.event.handle.SecurityPolicyChangedEventHandler;
import com.beldatra.sm.client.base.event.handle.Set2SetRightChangedEventHandler;
import com.beldatra.sm.client.base.event.handle.StaticRightUpdateEventHandle;
import com.beldatra.sm.client.base.event.handle.TransferDataChangedEventHandler;
import com.beldatra.sm.client.base.event.handle.UserAutoLockEventHandler;
import com.beldatra.sm.client.base.event.handle.UserBelongGroupChangedEventHandler;
import com.beldatra.sm.client.base.event.handle.UserDeletedNotifyProductEventHandler;
import com.beldatra.sm.client.base.event.handle.UserPwdChangedEventHandler;
import com.beldatra.sm.client.base.event.handle.UserReceiveMessageEventHandler;
import com.beldatra.sm.client.base.hedexhelp.HedexHelpImpl;
import com.beldatra.sm.client.base.product.interfaces.ILogin;
import com.beldatra.sm.client.base.sessionact.ActivateSessionHandler;
import com.beldatra.sm.client.base.sound.LoginFailSoundManager;
import com.beldatra.sm.client.loginui.LoginUIBaseModule;
import com.beldatra.sm.client.loginui.auth.ServerInfo;
import com.beldatra.sm.client.loginui.cmlinelogin.MainProxy;
import com.beldatra.sm.client.loginui.common.GlobalUtil;
import com.beldatra.sm.client.loginui.common.LoginUIConstants;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.common.SecurityRedLineUtil;
import com.beldatra.sm.client.loginui.config.LoginUIConfig;
import com.beldatra.sm.client.loginui.switchlogin.SwitchLogin;

import java.net.BindException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * 每次login成功之后，这里需要做的事情是记录当前的SessionInfo， UserInfo 和 serverip等信息 同时提供一些cache的数据 ，
 * 相对比较静态的信息，比如本用户属于那个group的需要提供一个只读访问 注意,依赖于session的方法，在主动destroy
 * session或者session超时时自动destroy之后,将不再可用 判断用户密码状态(如果license即将过期，密码将过期或者过期了等) 比较静态,
 * 除非用户主动去修改过,在cache修改过的东西
 */
public class SessionManager {
	private static final IviewLogger log = SMTraceProxy.getLogger(SessionManager.class);

	/**
	 * Number of ';'-separated items a server token must split into before login and getLoginInfo
	 * take item 2 as commTerminalIP and log item 4; any other count only logs an error.
	 */
	private static final int TOKEN_ITEMS = 7;

	/**
	 * Values of the loginCase entry switched on in login; a value outside these three is treated
	 * like success.
	 */
	private static final int LOGIN_STATUS_SUCCESS = 0;
	private static final int LOGIN_STATUS_INVALID_LICENSE = 1;
	private static final int LOGIN_STATUS_MAXLINK = 2;

	/**
	 * Raw token from the server; set by login or getLoginInfo and handed to CommHandle and
	 * RpcInvoker as the current session.
	 */
	private byte[] securityToken = null;
	private SessionInfo curSession = null;
	private String login_userName = null;// 该name在登录后设置，根据改名称设置userInfo
	private UserInfo curUserInfo = null;
	private String curIPAddress = null;
	private String curTerminalID = null;
	private String serverIP = null;
	private String showServerIP = null;
	private String serverPort = null;
	private String serverName = null;
	private String adminUserName = null;
	// 获取管理员组而不是管理员的名字
	private String adminGroupName = null;

	private boolean loginFinished = false;

	private String namingAddress = null;

	private GuiUtilForBase guiUtil;
	/**
	 * Once filled it has two slots: index 0 holds the password expiry days, index 1 the status
	 * code switched on by handlePwdChange. It starts empty, which getPasswordStatus treats as the
	 * signal to fetch from the server.
	 */
	private int[] pwdStatusInfo = new int[0];
	private ResCenter resCenter;
	private boolean enableSSL = false;

	private RpcInvoker rpcInvoker;

	/**
	 * Shared fallback returned by getRpcInvoker whenever no invoker has been injected through
	 * setRpcInvoker.
	 */
	private static final RpcInvoker DEFAULT_RPC_INVOKER = new RpcInvoker();

	private LoginUserInfo loginUserInfo = null;

	/**
	 * Consecutive login or unlock failures counted by soundAlarm; reset to zero after a successful
	 * login or unlock.
	 */
	private int loginFailCounter;

	/**
	 * Set only by getServerAuthConf; getLoginMode, canSycnRemoteUserGroup, enableUserManager and
	 * isLocalLoginMode dereference it, so getServerAuthConf must be called before them.
	 */
	private AuthConfInfo serverAuthInfo;

	/**
	 * Taken from item 2 of the parsed token; keeps its previous value when the token does not
	 * split into TOKEN_ITEMS items.
	 */
	private String commTerminalIP = "";

	private boolean isIPassMode = false;
	
	/**
	 * True when the SessionInfo of the last login reports the user auth type
	 * REMOTE_AUTHHENTICATION.
	 */
	private boolean isRemoteLoginSuccess = false;

	private static int REMOTE_AUTHHENTICATION = 1;

	private static SessionManager instance = null;

	/**
	 * Results of handlePwdChange; checkPWDStatus stops the login only on CHANGE_PWD_FAIL.
	 */
	private static final int NOTNEED_CHANGE_PWD = 0;
	private static final int CHANGE_PWD_SUCC = 1;
	private static final int CHANGE_PWD_FAIL = 2;

	/**
	 * get the instance of SessionManager
	 * 
	 * @return the SessionManager
	 */
	public static SessionManager getInstance() {
		// Created on first use. After clearInstance the next call builds a fresh object, so every
		// cached session field starts again from its default.
		if (null == instance) {
			instance = new SessionManager(GuiUtilForBase.getInstance(), ResCenter.getInstance());
		}

		return instance;
	}

	/**
	 * clear SessionManager instance
	 * 
	 */
	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Only getInstance constructs it, passing the shared GUI helper and resource center.
	 */
	private SessionManager(GuiUtilForBase guiUtil, ResCenter resCenter) {
		this.guiUtil = guiUtil;
		this.resCenter = resCenter;
	}

	/**
	 * register all notify event in this class.
	 * 
	 */
	public void registerEvent() {
		// The handlers below capture getCurUser() and getCurSessionID() at registration time, so
		// this must run after login has stored the user and session; called earlier, those lookups
		// go to the server or yield null or 0. Some keys, such as "2:25" and "1:6", receive more
		// than one handler; how repeated keys are dispatched is up to EventRegisterFactory.
		EventRegisterFactory.create().register("2:7", new SystemModeSwitchEventHandler());
		EventRegisterFactory.create().register("2:25", new UserBeKickedOutEventHandler());

		EventRegisterFactory.create().register("3:8", new UserBelongGroupChangedEventHandler(getCurUser()));

		EventRegisterFactory.create().register("3:6", new GroupDevAccChangedEventHandler(getCurUser(), new RpcInvoker()));

		EventRegisterFactory.create().register("3:5", new GroupDeviceSetAccChanged());

		EventRegisterFactory.create().register("3:2", new GroupDevAccChangedEventHandler(getCurUser(), new RpcInvoker()));

		EventRegisterFactory.create().register("1:16",
				new Set2SetRightChangedEventHandler(GuiUtilForBase.getInstance(), getCurUser(), new RpcInvoker()));

		EventRegisterFactory.create().register("1:20",
				new Set2SetRightChangedEventHandler(GuiUtilForBase.getInstance(), getCurUser(), new RpcInvoker()));

		EventRegisterFactory.create().register("2:25",
				new CurrentUserAccoutValidityChangedEventHandler(getCurUser(), ResCenter.getInstance(), GuiUtilForBase.getInstance()));

		EventRegisterFactory.create().register("3:23", new StaticRightUpdateEventHandle());

		// Receive message to current user;
		EventRegisterFactory.create().register("2:23", new UserReceiveMessageEventHandler(getCurSessionID()));

		EventRegisterFactory.create().register("1:7", new UserDeletedNotifyProductEventHandler());

		EventRegisterFactory.create().register("99:1", new SMServiceUPHandler());
		EventRegisterFactory.create().register("3:27", new AuthModeChangedEvent());
		
		EventRegisterFactory.create().register("1:6", new UserAutoLockEventHandler());
		EventRegisterFactory.create().register("1:6", new SecurityPolicyChangedEventHandler());

		EventRegisterFactory.create().register("2:22", UserPwdChangedEventHandler.getInstance());
		
		EventRegisterFactory.create().register("2:11", UserPwdChangedEventHandler.getInstance());
		EventRegisterFactory.create().register("1:27", TransferDataChangedEventHandler.getInstance());
		
		// ACL变化通知事件
		EventRegisterFactory.create().register("2:25", ACLChangedEventHandler.getInstance());
	}

	/**
	 * Reacts to system-mode notifications from other sessions. A maintenance description starts a
	 * countdown with the seconds in the Additional field, and a cancel description stops it.
	 * Returns false only when reading the message or updating the UI throws, for example when
	 * Description is missing.
	 */
	private class SystemModeSwitchEventHandler implements IEventHandler {
		public boolean handle(RpcEvent event) {
			RpcMessage message = event.getMessage();

			try {
				int sessionID = message.getInt("SessionID");// 获取message的sessionid
				int curClientSessionID = getCurSessionID();
				String description = message.getString("Description");// 获取事件内容

				log.info("SecurityEventProcessor | sessionInfoModeSwitch | security event desc = " + description);

				// Events that carry this client's own session ID are ignored, so the session that
				// switched the mode gets no countdown.
				if (sessionID != curClientSessionID) {
					if (description.equals(EventConstants.Maintenance_Mode)) {
						int waitSeconds = message.getInt("Additional");// 获取倒计时的秒数
						log.info("SecurityEventProcessor | sessionInfoModeSwitch | changing single mode. Countdown = " + waitSeconds);
						guiUtil.handleModeSwitchEx(waitSeconds);
					} else if (description.equals(EventConstants.Cancel_Mode)) {
						guiUtil.cancelModeSwitchEx();
					}
				}
				return true;
			} catch (Exception e) {
				log.error("SecurityEventProcessor | sessionInfoModeSwitch with error. ", e);
				return false;
			}
		}
	}

	/**
	 * Handles logout notifications, but only for the two descriptions below and only when
	 * logoutSessionID equals the session ID held by SessionService. Every other event is
	 * acknowledged with true and no action.
	 */
	private class UserBeKickedOutEventHandler implements IEventHandler {
		private static final String SM_LOGOUT_KICK_OUT_BY_OTHER_USER = "SM_LOGOUT_KICK_OUT_BY_OTHER_USER";
		private static final String SM_LOGOUT_NOT_IN_DURATION = "SM_LOGOUT_NOT_IN_DURATION";

		public boolean handle(RpcEvent event) {
			RpcMessage message = event.getMessage();

			if (SM_LOGOUT_KICK_OUT_BY_OTHER_USER.equals(message.getString("Description"))
					|| SM_LOGOUT_NOT_IN_DURATION.equals(message.getString("Description"))) {
				try {
					log.info("SecurityEventProcessor | sessionInfoKickOut | Kick out by others. ");
					int sessionID = message.getInt("logoutSessionID");// 获取session id

					if (sessionID == SessionService.getInstance().getCurSessionID()) {
						log.info("SecurityEventProcessor | sessionInfoKickOut | My user account is set invalid.");

						// A kick-out by another user shows that user's name; the out-of-duration
						// case shows a message stamped with the current time converted by
						// TimeDateFormatUtil.
						if ("SM_LOGOUT_KICK_OUT_BY_OTHER_USER".equals(message.getString("Description"))) {
							String exeUserName = message.getString("exeUserName");
							guiUtil.handleKickoutConditionEx(exeUserName);
						} else {
							String errorDescription = ResCenter.getInstance().getMergeString("userForceQuit",
									new String[] { TimeDateFormatUtil.convertFromUTC(System.currentTimeMillis()) });

							GuiUtilForBase.handleKickout(errorDescription);
						}
					}

				} catch (Exception e) {
					log.error("SecurityEventProcessor | sessionInfoKickOut with error.", e);
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Writes the same field as setServerIP; getCurIPName and getServerIP both read it.
	 */
	public void setCurIPName(String curIPName) {

		this.serverIP = curIPName;
	}

	public String getCurIPName() {
		return serverIP;
	}

	/**
	 * Reads the static flag in GuiUtilForBase; the loginFinished field of this class is not
	 * consulted.
	 */
	public boolean isLoginFinished() {
		return GuiUtilForBase.isLoginFinished;
	}
	
	public boolean isRemoteLoginSuccess(){
		return isRemoteLoginSuccess;
	}

	public String getServerIP() {

		return serverIP;
	}

	/**
	 * Display copy of the server address; initRpcNamingAddress sets it together with serverIP.
	 */
	public String getShowServerIP() {
		return showServerIP;
	}
	public void setShowServerIP(String showServerIP) {
		this.showServerIP=showServerIP;
	}
	public String getServerPort() {
		return serverPort;
	}

	public String getCommTerminalIP() {
		return this.commTerminalIP;
	}

	/**
	 * Tries each candidate address in order until one yields a naming address and the RSA public
	 * key loads, posting progress to the output window. serverIP and showServerIP are overwritten
	 * before each attempt, so after the loop they name the last address tried. serverPort and
	 * enableSSL are stored first and kept whatever the outcome.
	 */
	public String initRpcNamingAddress(String dsServerIP, String dsServerPort, boolean isSupportSSL) throws Exception {
		this.serverPort = dsServerPort;

		enableSSL = isSupportSSL;

		// construct server IP list
		Vector<String> ipVector = this.getServerList(dsServerIP);

		Iterator<String> ipIterator = ipVector.iterator();

		// authenticate ip one by one.
		while (ipIterator.hasNext()) {
			String strIp = ipIterator.next();
			log.trace("IP: " + strIp);
			this.serverIP = strIp;
			this.showServerIP =strIp;
			// send connecting messages to LonginUI
			try {
				String connectingMsg = GuiUtilForBase.bundleString(ResCenter.RES.getString("Login_Comm_Connecting"), strIp);
				addMessage(connectingMsg);

				// A null naming address or a failed RSA key setup moves on to the next address
				// without throwing.
				namingAddress = this.getRpcInvoker().initConnectionParam(strIp,dsServerPort, isSupportSSL);
				if (namingAddress != null) {
					if (RSAEncrypt.getInstance().initRSAPublickey()) {
						String succeededMsg = GuiUtilForBase.bundleString(
								ResCenter.RES.getString("Login_Comm_Connect_Succeeded"), strIp);

						addMessage(succeededMsg);
						break;
					}
				}
			} catch (Exception e) {
				log.error("", e);

				// send connection fail message to UI
				String failedMsg = GuiUtilForBase.bundleString(ResCenter.RES.getString("Login_Comm_Connect_Failed"), strIp);

				addMessage(failedMsg);
				// While further addresses remain, an exception is swallowed and the next address
				// is tried. It is rethrown on the last address, or at once when its cause is a
				// BindException. Example: with two addresses, a timeout on the first leads to the
				// second; if that one also throws, its exception reaches the caller.
				if (!ipIterator.hasNext() || e.getCause() instanceof BindException) {
					// notify client ip init error
					throw e;
				}
			}
		}
		// With a null dsServerIP the list is empty, the loop never runs, and the previously stored
		// namingAddress is returned unchanged.
		log.info("SessionManager | initRpcNamingAddress |" + namingAddress);
		return namingAddress;

	}

	/**
	 * Builds the ordered address list. With secondary servers enabled and at least two entries,
	 * connect sequence 1 puts the second address first, so {A, B} becomes [B, A]; any other
	 * sequence keeps [A, B]. Otherwise only the first address is used, and a null argument gives
	 * an empty list.
	 */
	private Vector<String> getServerList(String dsServerIP) {
		Vector<String> ipVector = new Vector<String>();
		if(dsServerIP==null){
			return ipVector;
		}
		String[] ipArray = ServerInfo.getIPArray(dsServerIP);

		if (LoginUIConfig.getInstance().isMSupportSecondaryServer() && ipArray.length >= 2) {
			if (LoginUIConfig.getInstance().getConnectSequence() == 1) {
				ipVector.clear();
				ipVector.add(ipArray[1]);
				ipVector.add(ipArray[0]);
			} else {
				ipVector.clear();
				ipVector.add(ipArray[0]);
				ipVector.add(ipArray[1]);

			}
		} else {
			ipVector.clear();
			ipVector.add(ipArray[0]);
		}
		return ipVector;
	}

	/**
	 * Posts the text to the framework output manager on the Swing event thread, so it can be
	 * called from the connecting thread; failures are logged and not propagated.
	 */
	private void addMessage(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					log.info(msg);
					FrameworkUtilities.getOutputManager().addMessage(msg);

				} catch (Exception e) {
					log.error("catch exception:");
					log.error(e, e);
				}

			}
		});
	}

	/**
	 * Fills the session state from a login that already produced a token, asking the server for
	 * the remaining login data instead of authenticating again. Unlike login, it runs no password
	 * or account checks. It takes the auth mode from SwitchLogin's login arguments, writes the
	 * user name back there, and stamps that auth user type onto the SessionInfo.
	 */
	public boolean getLoginInfo(byte[] token, String terminal) throws Exception {
		Map<String, Object> loginResult = this.getRpcInvoker().getLoginInfo();

		// start heart beat thread.
		HeartBeatManager.getInstance().start();
		// These three values are cached; once loginSuccful is set below, isSystemRestricted and
		// getBackendCurrentData return them without further RPC calls.
		currentSysModel = ((Integer) loginResult.get("SystemMode")).intValue();

		isRestrict = ((Boolean) loginResult.get("isRestrict")).booleanValue();

		backendCurrentData = ((Long) loginResult.get("backendCurrentData")).longValue();

		pwdStatusInfo = new int[2];
		pwdStatusInfo[0] = ((Integer) loginResult.get("PasswordExpiryDays")).intValue();
		pwdStatusInfo[1] = ((Integer) loginResult.get("pwdStatus")).intValue();
		securityToken = token;

		// parse the securitytoken from server.
		String[] items = GlobalUtil.dealSplitToGlobal(new String(token), ";");
		if (items.length != TOKEN_ITEMS) {
			log.error("token parse error.");
		} else {
			this.commTerminalIP = items[2];
			log.info("login successful:" + items[4]);
		}

		// The token is installed in CommHandle and RpcInvoker before initalLoginUserInfo and
		// isIPassModel make their RPC calls below.
		CommHandle.setCurrentSession(securityToken);
		RpcInvoker.getInstance().setCurrentSession(securityToken);
		curSession = (SessionInfo) loginResult.get("SessionInfo");
		curUserInfo = (UserInfo) loginResult.get("UserInfo");
		// login_userName comes from the server's UserInfo here, not from a caller argument.
		login_userName = curUserInfo.getUserName();
		curTerminalID = terminal;

		loginSuccful = true;

		this.initalLoginUserInfo();

		HedexHelpImpl.getInstance().addHedexHelpListeners();
		HedexHelpImpl.getInstance().setUserName(curUserInfo.getUserName());

		isIPassMode = this.isIPassModel();
		SwitchLogin.getInstance().getLoginArguments().userName = curUserInfo.getUserName();		
		authMode = SwitchLogin.getInstance().getLoginArguments().authMode;
		curSession.setUserAuthType(SwitchLogin.getInstance().getLoginArguments().authUserType);
		return true;
	}

	/**
	 * Returns the license module from the module manager, loading it by class name when it is not
	 * present yet; login calls it only for that loading side effect.
	 */
	public LicenseManager getLicenseManager() {
		ModuleManager moduleMgr = MainProxy.getInstance().getModuleManager();
		LicenseManager licenseModule = (LicenseManager) moduleMgr.getLocalModule(LicenseManager.getLicenseModuleName());
		if (licenseModule == null) {
			licenseModule = (LicenseManager) FrameworkUtilities.loadModule("com.beldatra.lm.client.LicenseManager",
					moduleMgr);
		}

		return licenseModule;
	}

	/**
	 * Post-authentication checks run by login, in this order: password status, connection setup
	 * for product threads, account expiry, login user info, then license right and IPass mode. A
	 * false result makes login log out and return null. That happens when the password change
	 * fails, the account has expired, or the last block throws.
	 */
	private boolean checkPWDStatus() throws Exception {
		// login is ok let's check the password status.
		if (handlePwdChange(pwdStatusInfo[1]) == CHANGE_PWD_FAIL) {
			return false;
		}

		// install for thread not NULL when do something involved product
		// connection handled.
		ClientUtilModule.postInitConnectionParam();

		if (!checkAccount()) {
			return false;
		}
		// get login user info for SessionManager to check user.(admin group)
		this.initalLoginUserInfo();

		// compute has right for license.
		try {
			UpdateLicenseManager.getInstance().setCurUserName(this.getCurUserName());
			this.setHasRightForLicense();

			// judge if it is a ipass model.
			this.loadIPassMode();

			return true;

		} catch (Exception ex) {
			log.error("", ex);
		}

		return false;
	}

	// check the account status and operators.
	private boolean checkAccount() {
		int days = -1;
		boolean isValid = true;
		String msg = "";
		days = this.checkAccountValidity();

		log.info("SecurityModule | checkAccountValidity() | Expiry day is " + days);
		switch (days) {
		case 0:
			msg = ResCenter.RES.getString("AccountWillExpireInfoNow");
			break;
		case 10000:
			break;
		case 10002:
			msg = ResCenter.RES.getString("Accountexpiried");
			isValid = false;
			break;
		default:
			msg = GuiUtilForBase.bundleString(ResCenter.RES.getString("AccountWillExpireInfo"), Integer.toString(days));
		}

		if (msg.length() > 0) {
			OptionPaneProxy4SmBase.showWarningDlgOnlyOneBtn(FrameworkUtilities.getMainFrame(), msg);
		}

		return isValid;
	}

	/**
	 * Creates the product login class named in SecurityConfig by reflection, through its
	 * no-argument constructor. Returns null when no class is configured or when loading,
	 * construction or the ILogin cast fails.
	 */
	public ILogin getProductILgoinInterface() {
		try {
			String productClassName = SecurityConfig.getInstance().getProductLoginClassPath();
			if (null == productClassName || productClassName.isEmpty()) {
				return null;
			}
			Class productClass = Class.forName(productClassName);
			return (ILogin) productClass.getConstructor().newInstance();
		} catch (Exception e) {
			log.error("SecurityBaseModuleImpl | getProductILgoinInterface with error.", e);
		}

		return null;
	}

	/**
	 * Switches on the server's password status code. 0 and 3 only offer an optional change, 1
	 * forces a first-time change, and 2 forces a change of an expired password. 4 tells the user
	 * the expired password cannot be changed, then logs out and exits. Unknown codes and any
	 * exception count as NOTNEED_CHANGE_PWD, so they never block the login.
	 */
	private int handlePwdChange(int imtInfoStatus) {
		try {
			switch (imtInfoStatus) {
			case 0:
				willExpireHint();
				return NOTNEED_CHANGE_PWD;
			case 1:
				return mustChangePassword() ? CHANGE_PWD_SUCC : CHANGE_PWD_FAIL;
			case 2:
				return expiredChangePassword() ? CHANGE_PWD_SUCC : CHANGE_PWD_FAIL;
			case 3:
				this.willExpireHint();
				return NOTNEED_CHANGE_PWD;
			case 4:
				// invokeAndWait throws an Error when called on the event dispatch thread. The
				// dialog is therefore shown directly there and posted with invokeAndWait from any
				// other thread. Either way the call returns only after the dialog closes.
				if (true == SwingUtilities.isEventDispatchThread()) {
					OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), ResCenter.RES
							.getString("PasswordExpired_CannotChange"));
				} else {
					// Some timer or other non-GUI thread have errors
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								OptionPaneProxy4SmBase
										.showInformationDlg(
												FrameworkUtilities.getMainFrame(),
												ResCenter.RES
														.getString("PasswordExpired_CannotChange"));
							}
						});
					} catch (Exception e) {
						log.error("", e);
					}
				}
				// Logout and exit follow the dialog; if exit returns, the method still returns
				// NOTNEED_CHANGE_PWD.
				logout();
				GuiUtilForBase.exit();
				return NOTNEED_CHANGE_PWD;
			default:
				return NOTNEED_CHANGE_PWD;
			}
		} catch (Exception ex) {
			log.error("SecurityBaseModuleImpl | handlePwdChange | getPasswordStatus with error.", ex);
			return NOTNEED_CHANGE_PWD;
		}
	}

	/**
	 * Offers an optional password change based on pwdStatusInfo[0]. A positive count other than
	 * 1000, such as 5, uses the will-expire message with "5" inserted, and 0 uses the expires-now
	 * message. Negative values and 1000 only log.
	 */
	private void willExpireHint() {
		int expiryDays = getInstance().getPasswordExpiryDays();
		String msg = null;

		if (0 < expiryDays && expiryDays != 1000) {
			msg = GuiUtilForBase.bundleString(ResCenter.RES.getString("PassWordWillExpireInformation"), expiryDays + "");
		} else if (0 == expiryDays) {
			msg = ResCenter.RES.getString("PassWordWillExpireInfoNow");
		} else {
			log.info("willExpireHint | expiryDays is " + expiryDays);
		}

		if (null == msg || "".equals(msg.trim())) {
			return;
		}

		// Same thread rule as in handlePwdChange: a direct call on the event thread, a blocking
		// invokeAndWait anywhere else.
		if (true == SwingUtilities.isEventDispatchThread()) {
			showMessageThenChangePx(msg);
		} else {
			final String finalMsg = msg;

			// Some timer or other non-GUI thread have errors
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						showMessageThenChangePx(finalMsg);

					}

				});
			} catch (Exception e) {
				log.error("", e);
			}
		}
	}

	/**
	 * Does nothing after a security service exception or when the confirm dialog returns anything
	 * but 0. Otherwise it opens a non-forced ChangePasswordDlg for the current user and shows it
	 * only if the dialog's initialisation succeeded.
	 */
	private void showMessageThenChangePx(String msg) {
		if (GuiUtilForBase.isSecurityServiceException()) {
			return;
		}
		if (0 != OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(FrameworkUtilities.getMainFrame(), msg)) {
			return;
		}

		// open a dialog for changing password.
		ChangePasswordDlg imfInfoDialog = new ChangePasswordDlg(true, BaseConstants.UserPassword.USERPASSWORD_CHANGE, getInstance()
				.getCurUser(), GuiUtilForBase.getInstance(), ResCenter.getInstance(), getInstance(),
				this.getOperationIntf(), this.getProductILgoinInterface());
		if (imfInfoDialog.getInitResult()) {
			GuiUtilForBase.displayCentered(imfInfoDialog);
			imfInfoDialog.validate();
		}
	}

	/*
	 * 手动修改密码
	 */
	public boolean changePassword() {
		// login exception,get right from server failure,
		if (GuiUtilForBase.isSecurityServiceException()) {
			return false;
		}
		// open a dialog for changing password.
		ChangePasswordDlg imtInfoDialog = new ChangePasswordDlg(false, BaseConstants.UserPassword.USERPASSWORD_CHANGE, getInstance()
				.getCurUser(), GuiUtilForBase.getInstance(), ResCenter.getInstance(), getInstance(),
				this.getOperationIntf(), this.getProductILgoinInterface());

		// The dialog is displayed only when it initialised; the return value is the dialog's own
		// changed flag, read after displayCentered.
		if (imtInfoDialog.getInitResult()) {
			GuiUtilForBase.displayCentered(imtInfoDialog);
		}

		return imtInfoDialog.isBPasswordChanged();
	}

	/**
	 * Always returns null here, so every ChangePasswordDlg built by this class receives a null
	 * IOperation.
	 */
	public IOperation getOperationIntf() {
		return null;
	}

	/**
	 * Forced first-time change. Returns true, which handlePwdChange maps to CHANGE_PWD_SUCC, when
	 * there is no current user or when posting to the event thread throws. Only a declined warning
	 * or an unchanged password from the dialog returns false and stops the login.
	 */
	public boolean mustChangePassword() {
		// modify the password by compulsion
		if (getInstance().getCurUser() != null) {
			ChangePasswordRunnable runnable = new ChangePasswordRunnable();
			try {
				if (SwingUtilities.isEventDispatchThread()) {
					return this.modifyPassword();
				}
				SwingUtilities.invokeAndWait(runnable);
				return runnable.result;
			} catch (Exception e) {
				log.error("", e);
				return true;
			}
		}
		return true;
	}

	/**
	 * Carries modifyPassword's result back from the event thread; the field is read only after
	 * invokeAndWait has returned, which is after run has finished.
	 */
	class ChangePasswordRunnable implements Runnable {
		boolean result;

		public void run() {
			result = SessionManager.this.modifyPassword();
		}
	}

	/**
	 * Declining the warning returns false without opening the dialog; otherwise a forced
	 * must-change dialog opens and its changed flag is returned.
	 */
	private boolean modifyPassword() {
		String str = ResCenter.RES.getString("LoginForFirstTimeHint");
		// warn before forcing the first-time login password change; the
		// focus is on cancel.

		if (0 != OptionPaneProxy4SmBase.showWarnDlgFocOnCancel(FrameworkUtilities.getMainFrame(), str)) {
			return false;
		}
		ChangePasswordDlg imtInfoDialog = new ChangePasswordDlg(true, BaseConstants.UserPassword.USERPASSWORD_MUSTBECHANGED, getInstance()
				.getCurUser(), GuiUtilForBase.getInstance(), ResCenter.getInstance(), getInstance(),
				this.getOperationIntf(), this.getProductILgoinInterface());

		if (imtInfoDialog.getInitResult()) {
			GuiUtilForBase.displayCentered(imtInfoDialog);
			imtInfoDialog.validate();
		}
		return imtInfoDialog.isBPasswordChanged();
	}

	/**
	 * 
	 * Force to change the password after the password has expired.
	 * */
	private boolean expiredChangePassword() {

		// The expiry notice is shown before the security-service-exception check, so it appears
		// even when no change dialog follows.
		if (true == SwingUtilities.isEventDispatchThread()) {
			OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), ResCenter.RES
					.getString("passwordexpiried"));
		} else {
			// Some timer or other non-GUI thread have errors
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), ResCenter.RES
								.getString("passwordexpiried"));
					}
				});
			} catch (Exception e) {
				log.error("", e);
			}
		}
		// login exception,get right from server failure,
		if (GuiUtilForBase.isSecurityServiceException()) {
			return false;
		}
		// open a dialog for changing password.
		ChangePasswordDlg imtInfoDialog = new ChangePasswordDlg(true, BaseConstants.UserPassword.USERPASSWORD_EXPIRIED, getInstance()
				.getCurUser(), GuiUtilForBase.getInstance(), ResCenter.getInstance(), getInstance(),
				this.getOperationIntf(), this.getProductILgoinInterface());

		if (imtInfoDialog.getInitResult()) {
			GuiUtilForBase.displayCentered(imtInfoDialog);
		}

		return imtInfoDialog.isBPasswordChanged();
	}

	/**
	 * Replacement credential bytes used by the retry calls in login; reset to null at the start of
	 * each login and passed to clearArray in its finally block.
	 */
	private byte[] modifyImtInfo = null;

	public void setModifyImtInfo(byte[] imtInfo) {
		// Stores a copy, so later changes to the caller's array do not affect it; a null argument
		// throws NullPointerException from Arrays.copyOf.
		modifyImtInfo = Arrays.copyOf(imtInfo, imtInfo.length);
	}

	/**
	 * Set true when checkPWDStatus fails during login and the session is logged out; reset to
	 * false at the start of each login.
	 */
	private boolean isLogout;

	public boolean isLogout() {
		return isLogout;
	}

	/**
	 * Authenticates by password or by ST depending on isStLogin, runs checkPWDStatus, then
	 * switches on loginCase. Success stores the token and session data. An invalid license may
	 * update the license and retry, and a session limit lets the user choose sessions to end in
	 * LoginUserInfoDlg and retry. Returns the token, or null when the post-login checks fail. Both
	 * credential arrays reach SecurityRedLineUtil.clearArray in the finally block on every exit.
	 */
	public byte[] login(String userName, byte[] imfInfo, String terminal, int clientType, boolean isStLogin)
			throws Exception {
		try {
			modifyImtInfo = null;
			isLogout = false;
			// Called for its side effect of loading the license module; the return value is not
			// used.
			getLicenseManager();
			UpdateLicenseManager.getInstance().setCurUserName(userName);
			login_userName = userName;
			curTerminalID = terminal;
			log.info("username = " + userName + " terminal = " + terminal+",clientType="+clientType);

			Map<String, Object> loginResult = null;
			try {
				if(isStLogin){
					loginResult = getLoginByStResult(userName, imfInfo, terminal,clientType);
				}else{
					loginResult = getLoginResult(userName, imfInfo, terminal,clientType);	
				}				
				// The heart beat starts and the failure counter clears as soon as the server
				// accepts the credentials, before any password or loginCase check.
				isRemoteLoginSuccess = ((SessionInfo) loginResult.get("SessionInfo")).getUserAuthType() == REMOTE_AUTHHENTICATION;
				// start heart beat thread.
				HeartBeatManager.getInstance().start();
				// clear login fail counter
				clearLoginFailCounter();

				// get login user info for SessionManager to check user.(admin
				// group)
				curUserInfo = (UserInfo) loginResult.get("UserInfo");

				pwdStatusInfo = new int[2];
				pwdStatusInfo[0] = ((Integer) loginResult.get("PasswordExpiryDays")).intValue();
				pwdStatusInfo[1] = ((Integer) loginResult.get("pwdStatus")).intValue();

				// Runs before the token from this result is stored in securityToken and handed to
				// CommHandle below.
				if (!this.checkPWDStatus()) {
					isLogout = true;

					// On failure the heart beat and delay manager are stopped and the session is
					// logged out; null is returned whether or not that cleanup throws.
					try {
						HeartBeatManager.getInstance().stop();
						LoginUIBaseModule.getLoginUIBaseModuleRef().getDelayMgr().clear();
						getInstance().logout();
						return null;
					} catch (Exception er) {
						log.error("", er);
					}
					return null;
				}
			} catch (AppError e) {
				log.error("", e);

				// Each failed attempt counts toward the login-failure sound threshold from
				// SecurityConfig.
				soundAlarmWithLoginFailed();

				if (e.is("SM_LOGIN_FAILURE")) {
					// Types 10 and 9 get internal code 201392178 plus the type, so 10 becomes
					// 201392188 and 9 becomes 201392187. Only type 10 also starts a license update
					// without a dialog.
					int type = Integer.parseInt(e.getDetail("type"));
					if (type == 10) {
						e.setInternalErrorCode(201392178 + type);
						e.setInternalErrorDesc("Login failed due to invalid license. errorID=" + type + ".");
						InternalErrorUtil.printInternalError("Security", e);
						UpdateLicenseManager.getInstance().updateLicenseWithNoDialog(false);
					}else if (type == 9) {
						e.setInternalErrorCode(201392178 + type);
						e.setInternalErrorDesc("Login failed due to max session limitation in license. errorID=" + type + ".");
						InternalErrorUtil.printInternalError("Security", e);
					}
				}
				// Every application error ends the login, not only SM_LOGIN_FAILURE.
				throw e;
			}

			securityToken = (byte[]) loginResult.get("token");

			// Going through toString and valueOf accepts the entry whether the server sent it as a
			// number or as text.
			int loginCase = Integer.valueOf(loginResult
					.get("loginCase").toString());// 获取loginCase

			switch (loginCase) {
			case LOGIN_STATUS_SUCCESS:
				break;
			case LOGIN_STATUS_INVALID_LICENSE:
				// True is passed on as isHaveRight to the license update. A successful update
				// retries as a password login (isStLogin false), using the bytes set through
				// setModifyImtInfo if any. Otherwise an SM_LOGIN_FAILURE with type 10 is thrown.
				boolean isSuccess = handleLicCheckNUpdateErr(true);

				if (isSuccess) {
					return login(userName, this.modifyImtInfo == null ? imfInfo : this.modifyImtInfo, terminal,
							clientType,false);
				}

				// login failed.throw exception.
				AppError appError = new AppError("SM_LOGIN_FAILURE");

				appError.addDetail("type", String.valueOf(10));
				appError.addDetail("errorCode", String.valueOf(7));
				appError.addDetail("authMode", String.valueOf(LoginUIConstants.LoginAuthMode.LOCAL_AUTH.ordinal()));
				throw appError;

			case LOGIN_STATUS_MAXLINK:
				// The dialog is shown only when it has session data. A timeout throws
				// SM_TOKEN_EXPIRED, and confirm value 0 retries with the same login kind. Values 1
				// and 2 add a detail to the session-limit error. Any other value, or no data at
				// all, throws that error with only the details added by throwMaxSessionAppError.
				LoginUserInfoDlg dlg = this.getLoginUserInfoDlg();
				log.error("LoginUserInfoDlg has no data.so can't kick out other session.");
				AppError appError1 = new AppError("SM_LOGIN_FAILURE");

				if (dlg.hasModelData()) {
					dlg.setVisible(true);// set the dialog visible.

					if (dlg.isSessionTimeout()) {
						log.info("LoginUserInfoDlg has no data.so can't kick out other session.");
						AppError appError2 = new AppError("SM_TOKEN_EXPIRED");
						appError2.addDetail("errorCode", String.valueOf(91));

						throw appError2;
					} else if (dlg.getIsConfirm() == 0) {
						return login(userName, this.modifyImtInfo == null ? imfInfo : this.modifyImtInfo, terminal,
								clientType,isStLogin);
					} else if (dlg.getIsConfirm() == 1) {
						appError1.addDetail("isadminkickoutfail", "true");
					} else if (dlg.getIsConfirm() == 2) {
						appError1.addDetail("showErrorMsg", "false");
					}
				}
				// throwMaxSessionAppError always throws, so this case never falls through to
				// default.
				throwMaxSessionAppError(appError1);

			default:
				break;
			}

			// parse the securitytoken from server.
			String tokenStr = new String(securityToken);
			String[] items = GlobalUtil.dealSplitToGlobal(tokenStr, ";");
			if (items.length != TOKEN_ITEMS) {
				log.error("token parse error.");
			} else {
				this.commTerminalIP = items[2];
				log.info("login successful:" + items[4]);
			}

			CommHandle.setCurrentSession(securityToken);

			RpcInvoker.getInstance().setCurrentSession(securityToken);

			curSession = (SessionInfo) loginResult.get("SessionInfo");
			currentSysModel = ((Integer) loginResult.get("SystemMode")).intValue();

			isRestrict = ((Boolean) loginResult.get("isRestrict")).booleanValue();

			backendCurrentData = ((Long) loginResult.get("backendCurrentData")).longValue();

			authMode = ((Integer) loginResult.get("authMode")).intValue();
			// The server can only switch the login user name display off; a missing entry or true
			// leaves LoginUIConfig unchanged.
			Object obj=loginResult.get("isShowLoginUserName");
			if(null!=obj){
				boolean isShow =((Boolean)obj).booleanValue();
				if(!isShow){
					LoginUIConfig.getInstance().setIsShowLoginUserName(isShow);
				}				
			}
			// From here on, isSystemRestricted and getBackendCurrentData answer from the values
			// cached above.
			loginSuccful = true;

			UpdateLicenseManager.getInstance().setSystemRestrictMode(isRestrict);

			HedexHelpImpl.getInstance().addHedexHelpListeners();
			HedexHelpImpl.getInstance().setUserName(userName);

			return this.securityToken;
		} finally {
			SecurityRedLineUtil.clearArray(modifyImtInfo);
			SecurityRedLineUtil.clearArray(imfInfo);
		}
	}

	/**
	 * Adds type 9, errorCode 7 and the local auth mode ordinal to the given error and throws it;
	 * it never returns normally.
	 */
	protected void throwMaxSessionAppError(AppError appError) throws AppError {
		appError.addDetail("type", String.valueOf(9));
		appError.addDetail("errorCode", String.valueOf(7));
		appError.addDetail("authMode", String
				.valueOf(LoginUIConstants.LoginAuthMode.LOCAL_AUTH.ordinal()));

		throw appError;
	}

	/**
	 * Grants the license right to members of the admin or security-manager group; does nothing
	 * until loginUserInfo has been loaded.
	 */
	public void setHasRightForLicense() {
		if (loginUserInfo == null) {
			return;
		}

		UpdateLicenseManager.getInstance().setHasRight(loginUserInfo.isAdminGroup() || loginUserInfo.isSMGroup());
	}

	/**
	 * Loads the login user info on the first request; can still return null when no current user
	 * is known or the RPC fails.
	 */
	public LoginUserInfo getLoginUserInfo() {
		if (null == loginUserInfo) {
			log.info("Invoking getLoginUserInfo to get userInfo");
			// get login user info for SessionManager to check user.(admin
			// group)
			this.initalLoginUserInfo();
		}
		return loginUserInfo;
	}

	/**
	 * Asks the license service for a check result whose first element is a code. Code 1 returns
	 * true at once. Codes 0, 2, 3 and 4 pick the message, with 2 and 3 inserting the second
	 * element when present. Missing, unparsable or other codes keep the default update message. If
	 * the user confirms, the license is updated without a dialog and that outcome returned;
	 * otherwise false. Example: {"3", "x"} shows the load-library message with "x".
	 */
	protected boolean handleLicCheckNUpdateErr(boolean isHaveRight) {
		String[] checkResult = null;
		try {
			checkResult = com.beldatra.lm.client.RpcInvoker.getInstance().checkLicenseEx();
		} catch (Exception e1) {
			log.error("checkLicenseEx error...", e1);
		}

		int errorCode = 0;

		String errorMsg = LicenseUtil.getResCenter().getString("Licence_Update");

		if (null != checkResult && checkResult.length >= 1) {
			try {
				errorCode = Integer.parseInt(checkResult[0]);
			} catch (Exception e) {
				log.error("checkLicenseEx error...", e);
			}

			if (errorCode == 1) {
				return true;
			} else if (errorCode == 0) {
				errorMsg = LicenseUtil.getResCenter().getString("Licence_Update");
			} else if (errorCode == 2) {
				errorMsg = GuiUtilForBase.bundleString(
						LicenseUtil.getResCenter().getString("Init_License_Check_Lib_ERROR"),
						checkResult.length >= 2 ? checkResult[1] : "");
			} else if (errorCode == 3) {// invalid lisence lib
				errorMsg = GuiUtilForBase.bundleString(LicenseUtil.getResCenter().getString("Init_License_Load_Lib_ERROR"),
						checkResult.length >= 2 ? checkResult[1] : "");
			} else if (errorCode == 4) {// license database error
				errorMsg = LicenseUtil.getResCenter().getString("Init_License_DB_ERROR");
			}
		}

		if (0 == OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(FrameworkUtilities.getMainFrame(), errorMsg)) {
			return UpdateLicenseManager.getInstance().updateLicenseWithNoDialog(isHaveRight);
		}

		return false;
	}

	private boolean loginSuccful = false;
	private boolean isRestrict = false;
	/**
	 * Stays -1 until login or getLoginInfo sets it; getLoginAuthMode returns it as is.
	 */
	private int authMode = -1;

	/**
	 * After a successful login the cached flag is returned; before that the server is asked. An
	 * invalid-token error is reported through GuiUtilForBase, and every failure yields false.
	 */
	public boolean isSystemRestricted() {
		try {
			if (loginSuccful) {
				return isRestrict;
			}
			return RpcInvoker.getInstance().isSystemRestricted();
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {

		}
		return false;
	}

	public int getLoginAuthMode() {
		return this.authMode;
	}

	/**
	 * Stops and discards the account-change timer before telling the server, then removes the help
	 * listeners. An AppError from the server logout is rethrown, and the listener removal is
	 * skipped in that case.
	 */
	public void logout() throws Exception {
		try {
			//停掉定时器
			AccChangeHandler.getInstance().DelAccChangeTimer();
			AccChangeHandler.clearInstance();
			
			this.getRpcInvoker().logout();

			HedexHelpImpl.getInstance().removeSelectionListener();

		} catch (AppError e) {
			throw e;
		}
	}

	public LawInfo getLawInfo() throws Exception {
		try {
			return this.getRpcInvoker().getLawInfo();
		} catch (AppError e) {
			throw e;
		}
	}

	public CheckVersionInfo getServerVersion() throws Exception {
		try {
			return this.getRpcInvoker().getServerVersion();
		} catch (AppError e) {
			throw e;
		}
	}

	public byte[] getSecurityToken() {
		return this.securityToken;
	}

	/**
	 * Fetched from the server only while nothing is cached; login and getLoginInfo replace it
	 * directly.
	 */
	public SessionInfo getCurrentSession() throws Exception {
		if (null == curSession) {
			curSession = this.getRpcInvoker().getCurrentSession();
		}
		return curSession;
	}

	public SessionInfo getCurrentSessionByLocal() {
		return curSession;
	}

	/**
	 * Returns 0 when the session cannot be obtained, after reporting an invalid token or logging
	 * the error.
	 */
	public int getCurSessionID() {
		try {
			return getCurrentSession().getSessionID();
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {
			log.error("SessionManager | getCurSessionID | getSessionID with error.", ex);
		}

		return 0;
	}

	/**
	 * Setting -1 makes the next getSystemMode call ask the server again.
	 */
	public void resetCurrentSysModel() {
		currentSysModel = -1;
	}

	private int currentSysModel = -1;

	/**
	 * -1 marks an empty cache. If the server call fails the value stays -1 and the next call
	 * retries.
	 */
	public int getSystemMode() {
		if (currentSysModel == -1) {
			try {
				currentSysModel = this.getRpcInvoker().getSystemMode();
			} catch (RpcErrorSecurity e) {
				GuiUtilForBase.handleInvalidTokenException(e.getMessage());
			} catch (Exception e) {
				log.info("get system mode error.", e);
			}
		}
		return currentSysModel;
	}

	/**
	 * Cached login history, sorted by start time with a shell sort once
	 * it has been loaded from the server.
	 * */
	private LoginRecInfo[] recInfos = null;

	/**
	 * Fetched and sorted only on the first call. Later calls return the same cached array, so
	 * server changes are not seen until a new instance is created.
	 */
	public LoginRecInfo[] getLoginHistory() throws Exception {
		try {
			if (null == recInfos) {
				recInfos = this.getRpcInvoker().getLoginHistory();
				// now starTime is the key value for sorting
				shellSort(recInfos);
			}
			return recInfos;
		} catch (AppError e) {
			throw e;
		}
	}

	/**
	 * In-place shell sort, ascending by getStartTime, using the gap sequence 1, 4, 13, 40 and so
	 * on. Example: for 10 records the gap grows from 1 to 4 and stops because 4 > 10/3; passes
	 * then run with gaps 4 and 1. The >= comparison also shifts records with equal start times, so
	 * their relative order can change.
	 */
	public void shellSort(LoginRecInfo[] theArray) {
		int inner = 0, outer = 0;
		int length = theArray.length;
		int h = 1;
		LoginRecInfo temp = null;
		while (h <= length / 3) {
			h = h * 3 + 1;
		}
		while (h > 0) {
			for (outer = h; outer < length; outer++) {
				temp = theArray[outer];
				inner = outer;
				// Shifts larger records one gap to the right until temp's slot is found; the inner
				// > h - 1 test keeps inner - h from going negative.
				while (inner > h - 1 && theArray[inner - h].getStartTime() >= temp.getStartTime()) {
					theArray[inner] = theArray[inner - h];
					inner -= h;
				}
				theArray[inner] = temp;
			}
			h = (h - 1) / 3;
		}
	}

	public CAUServerInfo getUpgradeInfo() throws Exception {
		try {
			return this.getRpcInvoker().getCAUServerInfo();
		} catch (AppError e) {
			throw e;
		}
	}

	/**
	 * Reads the cached login user info without loading it, so initalLoginUserInfo must already
	 * have run; otherwise this throws NullPointerException.
	 */
	public String getCurUserName() {
		return loginUserInfo.getCurUser().name; 
	}

	public boolean isAdminGroupUser(String userName) {
		try {
			return this.getRpcInvoker().isAdminGroupUser(userName);
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {
			log.error("SessionManager | isAdminGroupUser | get result with error.", ex);
		}

		return false;
	}

	/**
	 * Loads the login user info only when curUserInfo is set; otherwise loginUserInfo is left
	 * unchanged. A SmAppError replaces it with the fallback from setLoginErrorDefaultValue, and
	 * other failures leave it as it was.
	 */
	public void initalLoginUserInfo() {
		try {
			if(curUserInfo!=null){
				loginUserInfo = this.getRpcInvoker().getLoginUserInfo(curUserInfo);
			}
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (SmAppError smapp) {
			/*
			 * SmAppError will occure when memu right part and get any data from
			 * tables throw exception.if this happened,we should disable all the
			 * menu except the logout and exit menu to permit the user exit and
			 * see what's happened.
			 */
			log.error("SessionManager | initalLoginUserInfo | initalLoginUserInfo with error.", smapp);
			setLoginErrorDefaultValue(smapp);
		} catch (Exception ex) {
			log.error("SessionManager | getLoginUserInfo | get result with error.", ex);
		}
	}

	/**
	 * Always installs a fresh LoginUserInfo. Only for the SM_DATABASE_FAILURE and SM_DB_ERROR
	 * names are the user, false role flags and empty right maps set on it; other names leave the
	 * object's own defaults.
	 */
	private void setLoginErrorDefaultValue(SmAppError smapp) {

		loginUserInfo = new LoginUserInfo();
		HashMap<String, StaticRight> emptyStaticRightMap = new HashMap<String, StaticRight>();
		List<Map<String, Right>> emptyUserAppRightMap = new ArrayList<Map<String, Right>>();
		if ("SM_DATABASE_FAILURE".equalsIgnoreCase(smapp.getName()) || "SM_DB_ERROR".equalsIgnoreCase(smapp.getName())) {
			log.error("SessionManager | setLoginErrorDefaultValue | Database error, all menu will be disabled.");

			// copy security DA UserInfo.
			loginUserInfo.setCurUser(curUserInfo);
			loginUserInfo.setAdmin(false);
			loginUserInfo.setAdminGroup(false);
			loginUserInfo.setSMGroup(false);
			loginUserInfo.setSSAUser(false);
			loginUserInfo.setIsUserNameSensitive(false);
			loginUserInfo.setUserAppRightMap(emptyUserAppRightMap);
			loginUserInfo.setHasAllAppOperationSet(false);
			loginUserInfo.setHasSmAppOperationSetRight(false);

			// staticAppRight
			loginUserInfo.setStaticRightMap(emptyStaticRightMap);
		}
	}

	/**
	 * judge if current username is in admin user group.
	 * 
	 * @return true in administrator group ,else false
	 */
	public boolean isAdminUserGroup() {

		// Reads the cached flag and needs loginUserInfo to be loaded; the same holds for the other
		// cached-flag getters further down.
		return loginUserInfo.isAdminGroup();
	}

	public boolean isUserNameSensitive() {
		return loginUserInfo.isUserNameSensitive();
	}

	// 解锁登录IMPT
	public boolean unlockTerminal(String unlockUserName, byte[] transferedImtInfo, GuiUtilForBase guiUtil) {

		// Asks the server to unlock with the given credentials; the guiUtil parameter shadows the
		// field. Every failure returns false after UI handling. Security errors that split into
		// two parts go to token handling, other security or connection errors offer to exit, and
		// login failures show a specific message. transferedImtInfo reaches clearArray on every
		// exit.
		try {
			boolean result = this.getRpcInvoker().unlockTerminal(unlockUserName, transferedImtInfo);

			// clear login fail counter
			clearLoginFailCounter();

			return result;
		} catch (RpcErrorSecurity e) {
			String error[] = GlobalUtil.dealSplitToGlobal(e.getMessage(), ":");
			if (error != null && error.length == 2) {
				// Example: "9:3" splits into two parts and goes to handlerUnknownToken; "9:4" also
				// has two parts but goes to handleInvalidTokenException; a message that does not
				// split into two parts shows the exit prompt.
				if ("9:3".equals(e.getMessage())) {
					handlerUnknownToken();
					return false;
				} else {
					GuiUtilForBase.handleInvalidTokenException(e.getMessage());
					return false;
				}
			} else {
				if (0 != OptionPaneProxy4SmBase.showWarnDlgFocOnCancel(FrameworkUtilities.getMainFrame(),
						resCenter.getString("FailureType_Unlock_Corba_Err"))) {
					return false;
				}
				// exit is called only when the warning dialog returns 0.
				GuiUtilForBase.exit();

				return false;
			}
		} catch (RpcError rpcError) {
			// connection lost.
			if (0 != OptionPaneProxy4SmBase.showWarnDlgFocOnCancel(FrameworkUtilities.getMainFrame(),
					resCenter.getString("FailureType_Unlock_Corba_Err"))) {
				return false;
			}
			GuiUtilForBase.exit();

			return false;
		}

		catch (AppError ex) {
			// Unlock failures share the counter with login failures but use the threshold from
			// getAllowUnlockFailedSetting.
			soundAlarm(SecurityConfig.getInstance().getAllowUnlockFailedSetting(), "UNLOCK_FAILED_WARNING");

			String loginError = "";
			if (ex.is("SM_LOGIN_FAILURE")) {
				int errorID = Integer.parseInt(ex.getDetail("type"));
				ex.setInternalErrorDesc("unlock failed. errorID= " + errorID + ".");

				InternalErrorUtil.printInternalError("Security", ex);
				// Types 0 and 1 use the pre-lock warning from getBeforLockedInfo, falling back to
				// the unknown-user text when that gives null; other types use the shared table in
				// getLoginError.
				if (errorID == 0 || errorID == 1) {
					String lockedInfo = getBeforLockedInfo(ex);
					if (lockedInfo == null) {
						// username error
						loginError = resCenter.getString("UnlockFailureType_UNKNOWN_USER");
					} else {
						// password error
						loginError = lockedInfo;
					}
				} else {
					loginError = getLoginError(resCenter, unlockUserName, ex);
				}

				LoginUIBaseModule.getLoginUIBaseModuleRef().getDelayMgr().dealWithLoginOrUnlockException();

				// An empty or blank message falls back to the generic failure text.
				if (loginError == null || "".equals(loginError.trim())) {
					log.error("unlockTerminal still error!!!!" + errorID);
					loginError = resCenter.getString("TSRESULT_FAILED_txt");
				}

				GuiUtilForBase.showHintMessageWithInvokeLater(loginError);

				return false;

			} else {
				log.error("Unlock error ", ex);
				if (0 != OptionPaneProxy4SmBase.showWarnDlgFocOnCancel(FrameworkUtilities.getMainFrame(),
						resCenter.getString("FailureType_Unlock_Corba_Err"))) {
					return false;
				}

				GuiUtilForBase.exit();
				return false;
			}

		} catch (Exception e) {
			log.error("Unlock error ", e);

			// This exact message skips guiUtil's exception handler and goes straight to the exit
			// prompt.
			if ("socket not connected.".equals(e.getMessage())) {
				// the connection to the security service is lost.
				log.info("socket not connected.");
				handlerConnectionExcp();
				return false;
			}

			// The exit prompt appears only when handleExceptionEx reports that it did not handle
			// the exception.
			if (!guiUtil.handleExceptionEx(e)) {
				log.error("SessionManager | unlockTerminal with error.", e);
				handlerConnectionExcp();
			}

			return false;
		} finally {
			SecurityRedLineUtil.clearArray(transferedImtInfo);
		}

	}

	/**
	 * Exits the client only when the warning dialog returns 0.
	 */
	private void handlerConnectionExcp() {
		if (0 == OptionPaneProxy4SmBase.showWarnDlgFocOnCancel(FrameworkUtilities.getMainFrame(),
				resCenter.getString("FailureType_Unlock_Corba_Err"))) {
			// System will exit in this case
			GuiUtilForBase.exit();
		}
	}

	/**
	 * Tries a one-time session reactivation first and shows only a hint when it succeeds; without
	 * a handler, or if reactivation fails, the unknown-token handling runs.
	 */
	private void handlerUnknownToken() {
		ActivateSessionHandler handler = ActivateSessionHandler.getActivateSessionHandler();
		if (null != handler && handler.activateSessionOnce()) {
			GuiUtilForBase.showHintMessageWithInvokeLater(ResCenter.RES.getString("corbaerror"));
			return;
		}
		GuiUtilForBase.handleUnKnownToken(true);
	}

	/**
	 * Increments the failure counter and plays the sound once the count reaches the threshold, and
	 * again on every further failure until the counter is cleared. Example: with threshold 3, the
	 * sound plays on the third and fourth failure.
	 */
	private void soundAlarm(int times, String key) {
		try {
			loginFailCounter++;
			if (loginFailCounter >= times) {
				LoginFailSoundManager.getInstance().play(key);
			}
		} catch (Exception e) {
			log.error("", e);
		}
	}

	private void clearLoginFailCounter() {
		loginFailCounter = 0;

	}

	/**
	 * set a proper login error type and messages.
	 * 
	 * @param resCenter
	 *            Resource Center.
	 * @param userName
	 *            the user name.
	 * @param fe
	 *            the login error
	 * @return a proper error message.
	 */
	public String getLoginError(ResCenter resCenter, String userName, AppError fe) {
		// The type detail indexes errorMessage, whose 23 keys cover types 0 to 22; a missing or
		// non-numeric type throws NumberFormatException. Three types get special handling first.
		// Any type outside 0 to 22 is logged and gets the generic failure text.
		int errorID = Integer.parseInt(fe.getDetail("type"));
		String[] errorMessage = { "FailureType_UNKNOWN_USER", "FailureType_INVALID_PASSWORD", "FailureType_INVALID_LOGINDURATION",
				"FailureType_INVALID_TERMINAL", "UnlockFailureType_UNKNOWN_USER", "FailureType_PASSWORD_EXPIRED",
				"FailureType_OVER_MAX_FAILLOGIN2", "FailureType_LOGIN_AGAIN", "FailureType_OVER_MAXSESSION",
				"FailureType_OVER_MAXLINK", "FailureType_INVALID_LICENSE", "FailureType_SINGLE_USER_MODE3",
				"FailureType_ILLEGAL_NORTHBOUND_LOGIN", "FailureType_ILLEGAL_INTERNAL_LOGIN", "FailureType_USER_LOCKED",
				"FailureType_REMOTE_TERMINAL_LOGIN_AGAIN", "errmiterrtxt0", "System_Init_State_Error", "Agent_Server_Login_Fail",
				"OVER_GROUP_MAX_SESSION_LIMITED", "ClientTypeNotExits",
				"FailureType_USER_BEEN_DELETED","FailureType_OVER_MAX_CLIENTTYPE_LINK" };

		if (errorID == BaseConstants.FailureType._INVALID_TERMINAL) {
			return resCenter.getString(errorMessage[errorID]);
		} else if (errorID == BaseConstants.FailureType._OVER_MAX_FAILLOGIN) {
			// The reason detail has the form "count:minutes". Minutes above 1 insert the number
			// into this type's key, and -1 selects the permanent-lock text. Any other value, such
			// as 1 or 0, uses FailureType_OVER_MAX_FAILLOGIN1. A missing or malformed reason falls
			// through to the table lookup below.
			String reason = fe.getDetail("reason");

			if (reason != null) {
				String[] reasonSplit = GlobalUtil.dealSplitToGlobal(reason, ":");
				if (reasonSplit != null && reasonSplit.length == 2) {
					int minutes = Integer.parseInt(reasonSplit[1]);
					if (minutes > 1)
						return resCenter.getMergeString(errorMessage[errorID], new String[] { Integer.toString(minutes) });
					else if (minutes == -1)
						return resCenter.getString("FailureType_OVER_MAX_FAILLOGIN_FOREVER");
					return resCenter.getMergeString("FailureType_OVER_MAX_FAILLOGIN1", new String[] { Integer
							.toString(minutes) });
				}
			}
		} else if (errorID == BaseConstants.FailureType._SINGLE_USER_MODE) {

			// With flag "1" the message names the user holding single-user mode, adding the IP
			// when userIP is non-empty; any other flag gives the generic single-user text.
			boolean flag = "1".equals(fe.getDetail("flag")) ? true : false;

			if (flag) {
				String userIP = fe.getDetail("userIP");
				String uname = fe.getDetail("username");
				if ("".equals(userIP))
					return resCenter.getMergeString(errorMessage[errorID], new String[] { uname });
				else {
					return resCenter.getMergeString("FailureType_SINGLE_USER_MODE1", new String[] { uname, userIP });
				}
			} else
				return resCenter.getString("FailureType_SINGLE_USER_MODE2");
		}
		if (errorID >= 0 && errorID <= 22) {
			return resCenter.getString(errorMessage[errorID]);
		}
		log.error("getLoginError====" + errorID);
		return resCenter.getString("TSRESULT_FAILED_txt");
	}

	/**
	 * Cached after the first successful lookup; if the lookup fails the value stays null and later
	 * calls try again.
	 */
	public String getCurIPAddress() {
		if (curIPAddress == null) {
			try {
				curIPAddress = InetAddress.getLocalHost().getHostAddress();
			} catch (Exception ex) {
				log.error("SessionManager | getCurIPAddress | getHostAddress with error.", ex);
			}
		}
		return curIPAddress;
	}

	public String getCurTerminalID() {
		return this.curTerminalID;
	}

	/**
	 * Fetched by login_userName only while nothing is cached; returns null when the lookup fails.
	 */
	public UserInfo getCurUser() {

		if (curUserInfo == null) {
			try {
				curUserInfo = this.getRpcInvoker().getUserInfo(login_userName);
			} catch (RpcErrorSecurity app) {
				GuiUtilForBase.handleInvalidTokenException(app.getMessage());
			} catch (Exception ex) {
				log.error("SessionManager | getCurUser | getUserInfo with error.", ex);
			}
		}

		return curUserInfo;
	}

	public void setCurUser (UserInfo info){
		this.curUserInfo = info;
	}
	private long backendCurrentData = 0;

	/**
	 * Server time in milliseconds, cached after a successful login and otherwise fetched, with 0
	 * on failure; checkAccountValidity uses it as the current time.
	 */
	public long getBackendCurrentData() {
		try {
			if (loginSuccful) {
				return backendCurrentData;
			}
			return this.getRpcInvoker().getBackendCurrentData();
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {

		}

		return 0;
	}

	/**
	 * check account validity.
	 * 
	 * @return the remaining days of the account, 10000 if ten or more days
	 *         remain or the check fails, 10002 if the account has expired
	 */
	public int checkAccountValidity() {
		// Combines the date of endloginDurationDate with the time of day of endloginDurationTime
		// into one instant. It then measures the remaining span from the server time in whole
		// days, rounded up. Example: 1.5 days left gives 1 plus a remainder, so 2; exactly 0 ms
		// left gives 0. Any exception, such as no current user, returns 10000.
		try {
			Calendar endLoginDurationDate = new GregorianCalendar();
			endLoginDurationDate.setTime(curUserInfo.endloginDurationDate.getTime());
			Calendar endLoginDurationTime = new GregorianCalendar();
			endLoginDurationTime.setTime(curUserInfo.endloginDurationTime.getTime());
			int year = endLoginDurationDate.get(Calendar.YEAR);
			int months = endLoginDurationDate.get(Calendar.MONTH);
			int date = endLoginDurationDate.get(Calendar.DATE);

			int hourse = endLoginDurationTime.get(Calendar.HOUR_OF_DAY);
			int minutes = endLoginDurationTime.get(Calendar.MINUTE);
			int seconds = endLoginDurationTime.get(Calendar.SECOND);

			Calendar lastLoginTime = new GregorianCalendar();
			// The calendar starts at the current instant, so fields not set here, such as
			// milliseconds, keep their current values.
			lastLoginTime.set(year, months, date, hourse, minutes, seconds);
			long lastLoginDateTime = lastLoginTime.getTime().getTime();

			long currentTime = this.getBackendCurrentData();
			long betweenTime = lastLoginDateTime - currentTime;

			int miniSecondOfDate = 24 * 60 * 60 * 1000;

			int age = -1;
			// A negative difference leaves age at -1, which is reported as expired.
			if (betweenTime >= 0) {
				age = (int) (betweenTime / miniSecondOfDate);

				if ((betweenTime % miniSecondOfDate) > 0) {
					age += 1;
				}
			}

			// live time is less than zero mean already expire.
			if (age < 0) {
				return 10002;
			} else if (age >= 10) {
				return 10000;
			}

			return age;

		} catch (Exception e) {
			log.error("SessionManager | checkAccountValidity with error.", e);
		}
		return 10000;
	}

	/**
	 * Fetches the status pair only while pwdStatusInfo is empty and returns index 1. Any failure
	 * returns -1, after reporting an invalid token if that was the cause.
	 */
	public int getPasswordStatus() throws Exception {

		try {
			if (pwdStatusInfo.length == 0) {
				pwdStatusInfo = this.getRpcInvoker().isPWDMustChanged(login_userName);
				return pwdStatusInfo[1];
			} else {
				return pwdStatusInfo[1];
			}
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {
		}

		return -1;
	}

	/**
	 * Reads index 0 directly, so login, getLoginInfo or getPasswordStatus must have filled
	 * pwdStatusInfo first; the initial empty array has no index 0.
	 */
	public int getPasswordExpiryDays() {
		return pwdStatusInfo[0];
	}

	/**
	 * Sends the change with the stored terminal ID. Returns true unless the RPC throws, which
	 * propagates; the byte arrays are not cleared here.
	 */
	public boolean changePassword(String userName, byte[] oldImtInfo, byte[] newImtInfo) throws Exception {

		this.getRpcInvoker().modifyPassword(userName, curTerminalID, oldImtInfo, newImtInfo);
		return true;

	}

	/**
	 * Resets the password of login_userName. Errors are logged or reported, never thrown, and the
	 * byte array reaches clearArray on every exit.
	 */
	public void setCurrentUserPassword(byte[] imtInfo) {
		try {
			this.getRpcInvoker().resetPassword(login_userName, imtInfo);
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {
			log.error("", ex);
		} 
		finally {
			SecurityRedLineUtil.clearArray(imtInfo);
		}
	}

	/**
	 * Answers from the cached login info when the name matches the logged-in user; otherwise asks
	 * the server. Returns false on any failure.
	 */
	public boolean isAdminUser(String userName) {
		boolean isAminUser = false;
		try {
			if (loginUserInfo != null && userName.equals(loginUserInfo.getCurUser().name)) {
				isAminUser = loginUserInfo.isAdmin();
			} else {
				isAminUser = this.getRpcInvoker().isAdminUser(userName);
			}
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {
			log.error("SessionManager | isAdminUser | get result with error.", ex);
		}
		return isAminUser;
	}
	
	/**
	 * 批量判断用户是否为管理员，一次调用isAdminUsers()接口
	 */
	public boolean[] isAdminUsers(String[] userNameArray) {
		// Uses one RPC for all names. A null or empty input returns an empty array; on failure the
		// pre-sized array of false values, one per name, is returned.
		if(null == userNameArray || userNameArray.length == 0 ){
			log.error("userName is null" + userNameArray);
			return new boolean[0];
		}
		boolean[] isAdminUsers = new boolean[userNameArray.length];
		try {
			isAdminUsers = this.getRpcInvoker().isAdminUsers(userNameArray);
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {
			log.error("get result with error.", ex);
		}
		return isAdminUsers;
	}

	public boolean isSecurityMgrGroupUser() {

		return loginUserInfo.isSMGroup();

	}

	// For basic app operation set right.
	public boolean hasSmAppOperationSetRight() {
		return loginUserInfo.hasSmAppOperationSetRight();
	}

	/**
	 * True only for a UserInfo whose id equals the current user's id while the cached
	 * operation-set right is held; any other BaseInfo gives false.
	 */
	public boolean hasSmAppOperationSetRightAndCurUser(BaseInfo info) {
		if (info instanceof UserInfo) {
			return hasSmAppOperationSetRight() && ((UserInfo) info).id == this.getCurUser().id;
		}
		return false;
	}

	/*
	 * 这个方法不走缓存
	 */
	public boolean isSecurityMgrGroupUserWithoutTry() throws Exception {

		// Uses curUserInfo.id; exceptions propagate to the caller.
		return this.getRpcInvoker().isSecurityMgrGroupUser(curUserInfo.id);

	}

	public boolean isSecurityMgrGroup(String userGroupName) {
		boolean isSecurityMgrGroup = false;

		try {
			// This method will call the server by rpc service.
			isSecurityMgrGroup = this.getRpcInvoker().isSecurityMgrGroup(userGroupName);
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {
			log.error("SessionManager | isSecurityMgrGroup | get result with error.", ex);
		}

		return isSecurityMgrGroup;
	}

	/**
	 * Uses the cached flag only when the id is the logged-in user's; otherwise it asks the server.
	 * Returns false on any failure.
	 */
	public boolean isSecurityMgrGroup(int userid) {
		boolean isSecurityMgrGroup = false;
		try {
		// 判断当前用户是不是要判断的用户
		if (loginUserInfo != null && loginUserInfo.getCurUser().getId() == userid) {
				// Current user's security manager right has been cached
				isSecurityMgrGroup = loginUserInfo.isSMGroup();
			} else {
				// This method will call the server by rpc service.
				isSecurityMgrGroup = this.getRpcInvoker().isSecurityMgrGroupUser(userid);
			}
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {
			log.error("SessionManager | isSecurityMgrGroup | get result with error.", ex);
		}

		return isSecurityMgrGroup;
	}

	/**
	 * Returns the cached right list for the logged-in user and fetches it for anyone else; returns
	 * null on any failure.
	 */
	public List<Map<String, Right>> getAllAppRightByUserID(int userID) {
		try {
			if (loginUserInfo != null && loginUserInfo.getCurUser().getId() == userID) {
				// Current user's right has been cached.
				return loginUserInfo.getUserAppRightMap();
			} else {
				// This method will call the server by rpc service.
				return this.getRpcInvoker().getAllAppRightByUserID(userID);
			}
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {
		}

		return null;
	}

	/**
	 * Determine if a user has operation set right in all installed application.
	 * @param userID the user ID
	 * @return True if the user has operation set right in all installed
	 *         application, otherwise false.
	 */
	public boolean hasAllAppOperationSetByUserID(int userID) {
		try {
			if (loginUserInfo != null && loginUserInfo.getCurUser().getId() == userID) {
				// Current user's operation set right has been cached.
				return loginUserInfo.isHasAllAppOperationSet();
			} else {
				// This method will call the server by rpc service.
				return this.getRpcInvoker().hasAllAppOperationSetByUserID(userID);
			}
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {

		}

		return false;
	}

	/**
	 * Any loaded loginUserInfo answers from its own map whichever user is meant; the server is
	 * asked only before it is loaded. Returns null on failure.
	 */
	public Map<String, StaticRight> getStaticRight() {
		try {
			if (loginUserInfo != null) {
				// Current user's right has been cached.
				return loginUserInfo.getStaticRightMap();
			} else {
				// This method will call the server by rpc service.
				return this.getRpcInvoker().getStaticRight();
			}
		} catch (RpcErrorSecurity app) {
			GuiUtilForBase.handleInvalidTokenException(app.getMessage());
		} catch (Exception ex) {
		}

		return null;
	}

	/**
	 * Decides from curUserInfo's user type, not from the cached admin flag that
	 * isAdminUser(String) uses.
	 */
	public boolean isAdminUser() {
		return curUserInfo.userType == BaseConstants.UserType.SUPER;
	}

	/**
	 * Cached after the first non-null answer, so a null from the server means the next call asks
	 * again; exceptions are not caught here.
	 */
	public String getAdminUserName() {
		if (null == adminUserName) {
			adminUserName = this.getRpcInvoker().getAdminUserName();
		}
		return adminUserName;
	}

	public String getAdminGroupName() {
		if (null == adminGroupName) {
			adminGroupName = this.getRpcInvoker().getAdminGroupName();
		}
		return adminGroupName;
	}

	public void setRpcInvoker(RpcInvoker invoker) {
		rpcInvoker = invoker;
	}

	/**
	 * An injected invoker takes precedence; setting it back to null returns to the shared default.
	 */
	private RpcInvoker getRpcInvoker() {
		return null == rpcInvoker ? DEFAULT_RPC_INVOKER : rpcInvoker;
	}

	public boolean isAdminGroup(String usergroupname) {
		return this.getRpcInvoker().isAdminGroup(usergroupname);
	}

	/**
	 * Overwrites the SSL flag that initRpcNamingAddress also sets; getCurServerMode reads it.
	 */
	public void setCurServerMode(boolean _curMode) {
		enableSSL = _curMode;
	}

	public boolean getCurServerMode() {
		return enableSSL;
	}

	public void setServerIP(String ip) {
		this.serverIP = ip;
	}

	public void setServerPort(String port) {
		this.serverPort = port;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return this.serverName;
	}

	/**
	 * Parses a "times:minutes" reason and builds a warning only when times is 1. For example,
	 * "1:5" gives BeforeAccountLocking2 with 5, "1:-1" the permanent text, and "1:1"
	 * BeforeAccountLocking1. Any other times value, or a missing or malformed reason, returns
	 * null, which unlockTerminal shows as unknown user.
	 */
	private String getBeforLockedInfo(AppError ex) {

		String reason = ex.getDetail("reason");
		String loginError = null;

		if (reason != null) {
			String[] reasonSplit = GlobalUtil.dealSplitToGlobal(reason, ":");
			if (reasonSplit != null && reasonSplit.length == 2) {
				int times = Integer.parseInt(reasonSplit[0]);
				if (times == 1) {
					int minutes = Integer.parseInt(reasonSplit[1]);
					if (minutes > 1)
						loginError = resCenter.getMergeString("BeforeAccountLocking2", new String[] { Integer
								.toString(minutes) });
					else if (minutes == -1)
						loginError = resCenter.getString("BeforeAccountLocking_FOREVER");
					else
						loginError = resCenter.getMergeString("BeforeAccountLocking1", new String[] { Integer
								.toString(minutes) });
				}
			}
		}

		return loginError;
	}

	/**
	 * Refreshes serverAuthInfo on every call; on failure a default AuthConfInfo is stored, so the
	 * mode getters below still have an object to read.
	 */
	public AuthConfInfo getServerAuthConf() {

		try {
			serverAuthInfo = getRpcInvoker().getServerAuthConf();
		} catch (Exception e) {
			serverAuthInfo = new AuthConfInfo();
			log.error("", e);
		}
		return this.serverAuthInfo;
	}

	public int getLoginMode() {
		return serverAuthInfo.getLoginMode();
	}

	public boolean canSycnRemoteUserGroup() {
		return serverAuthInfo.getSycnRemoteUserGroup();
	}

	public boolean enableUserManager() {
		return serverAuthInfo.enableUserManager();
	}

	public boolean isLocalLoginMode() {
		return serverAuthInfo.isLocalLoginMode();
	}

	public void setCurUserName(String userName) {
		this.login_userName = userName;

	}

	/**
	 * 单点登录
	 */
	public String ssoLogin(String userName, byte[] imtInfo, String terminal) throws Exception {

		// Name and terminal are stored before the call, so they stay set even when it fails.
		// Returns the server's key; exceeding the session limit only shows an error and the key is
		// still returned. imtInfo reaches clearArray on every exit.
		login_userName = userName;
		curTerminalID = terminal;

		try {
			// Start to call the remote interface server
			HashMap<String, Object> loginResult = getRpcInvoker().ssoLogin(userName, imtInfo, terminal);

			// returns the key value, in the end
			String key = (String) loginResult.get("key");

			boolean isOverMaxSession = ((Boolean) loginResult.get("isOverMaxSession")).booleanValue();

			if (isOverMaxSession) {
				GuiUtilForBase.showErrorInfo(ResCenter.getInstance().getString("FailureType_OVER_MAXSESSION"));
			}

			return key;
		} catch (AppError e) {
			throw e;
		} finally {
			// Clear security data
			SecurityRedLineUtil.clearArray(imtInfo);
		}
	}

	/**
	 * 
	 * @param userInfo
	 *            the userInfo of user to be modified;
	 * 
	 * @return: true-Current user is in Higher position for modification
	 *          operation. false-Current user is in Equal and lower position for
	 *          modification operation.
	 * 
	 * @remark: The current user is higher unless the two following conditions
	 *          are satisfied: 1.The current user is non-System Administrator
	 *          Group or non-Security Manager Group. 2.The user to be modified
	 *          is member/Administrator of System Administrator Group/Security
	 *          Manager Group.
	 * 
	 */
	public boolean isLoginUserHigherThan(UserInfo userInfo) {
		// 1. login user is in self operation.
		if (curUserInfo.getId() == userInfo.getId())
			return true;

		// 2. if login user is admin, return true;
		if (curUserInfo.getUserType() == BaseConstants.UserType.SUPER)
			return true;

		// 3.if login user's group is smGroup and use info is not in smGroup
		// return true
		boolean issecurityMgrGroup = isSecurityMgrGroup(userInfo.id);
		// Checks run in order: same user, then super user, then a security-manager-group login
		// user against a target outside that group. Last comes an SSA login user against a target
		// that is neither in that group nor SSA. Example: an SSA login user editing another SSA
		// user gets false. The cached-flag getters used here need loginUserInfo loaded.
		if (isSecurityMgrGroupUser() && (!issecurityMgrGroup))
			return true;

		// SSA User: can manage all[except SecurityManagerGroup] included SSA
		// User
		if (isSSAUser() && (!issecurityMgrGroup) && (!isSSAUser(userInfo.id)))
			return true;

		return false;

	}

	public boolean isSSAUser() {
		return loginUserInfo.isSSAUser();
	}

	/**
	 * @param userID
	 *            the userID to be check
	 * @return true :the userID is an SSA User false:the userID isn't an SSA
	 *         User
	 */
	public boolean isSSAUser(int userID) {
		// Delegates to SessionService for any user id, without consulting loginUserInfo.
		return SessionService.getInstance().isSSAUser(userID);
	}

	public boolean isIPassMode() {
		return this.isIPassMode;
	}

	/**
	 * Refreshes the cached flag from the server; checkPWDStatus and getLoginInfo set it during
	 * login, and isIPassMode only reads it.
	 */
	public void loadIPassMode() {
		this.isIPassMode = this.isIPassModel();
	}

	protected boolean isIPassModel() {
		return this.getRpcInvoker().isIPassModel();
	}

	protected void soundAlarmWithLoginFailed() {
		soundAlarm(SecurityConfig.getInstance().getAllowLoginFailedSetting(), "LOGIN_FAILED_WARNING");
	}

	/**
	 * Overridable hooks for the two login RPCs and the session dialog; login reaches the server
	 * and the dialog only through these.
	 */
	protected Map<String, Object> getLoginResult(String userName, byte[] imtInfo, String terminal,int clientType) throws Exception {
		return this.getRpcInvoker().login(userName, imtInfo, terminal,clientType);
	}

	protected Map<String, Object> getLoginByStResult(String userName, byte[] stInfo, String terminal,int clientType)throws Exception {
		return this.getRpcInvoker().loginByST(userName, stInfo, terminal,clientType);
	}

	protected LoginUserInfoDlg getLoginUserInfoDlg() {
		return new LoginUserInfoDlg();
	}

	/**
	 * False when the current user's pwdStatus is 2 or the user type is REMOTE; may trigger
	 * getCurUser's server lookup.
	 */
	public boolean canChangePXX() {
		return (getCurUser().pwdStatus != 2&&getCurUser().getUserType() != BaseConstants.UserType.REMOTE);
	}
}
