/*
 * Authentication module that plugs security into the framework's module manager and the login UI.
 * Login, right checks, logout, password and session calls arrive here and are forwarded to one
 * SecurityBaseModuleImpl, which getModuleImpl builds lazily. logout and stop drop that
 * implementation together with the AuthorizationService singleton, so the next call rebuilds both.
 * The constructor publishes the module through a static reference and registers the concrete
 * session, authorization, policy and debug-guide services with their external holders. Some calls
 * skip the implementation and go straight to the SessionManager singleton.
 */
package com.beldatra.sm.client.base;

import com.beldatra.external.dsf.base.rpc.RpcNaming;
import com.beldatra.external.dsf.base.rpc.RpcRequest;
import com.beldatra.external.sm.client.base.OSSDebugGuideAPI;
import com.beldatra.external.sm.client.base.product.interfaces.IOperation;
import com.beldatra.external.sm.client.base.product.interfaces.IPreExitAction;
import com.beldatra.iview.commstyle.commini.DescContainer;
import com.beldatra.iview.commstyle.resource.ResourceMng;
import com.beldatra.iview.framework.Main;
import com.beldatra.iview.framework.modulemanagement.BaseModule;
import com.beldatra.iview.framework.modulemanagement.InternalLocalMsg;
import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.auth.checker.InitCommunicationChecker;
import com.beldatra.sm.client.base.autologout.AutoLogoutManager;
import com.beldatra.sm.client.base.checkright.SecurityRightManager;
import com.beldatra.sm.client.base.common.CryptUtil;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.config.SecurityConfig;
import com.beldatra.sm.client.base.event.LogEventDispatch;
import com.beldatra.sm.client.base.event.SMEventDispatch;
import com.beldatra.sm.client.base.policy.service.PolicyService;
import com.beldatra.sm.client.base.product.interfaces.ICheckCommandAreaDesc;
import com.beldatra.sm.client.base.product.interfaces.ILogin;
import com.beldatra.sm.client.base.switchlogin.SwitchLoginServerDlg;
import com.beldatra.sm.client.base.upgradecheck.UpgradeCheckTool;
import com.beldatra.sm.client.loginui.auth.CheckableBeforeLogin;
import com.beldatra.sm.client.loginui.auth.ILoginByStHandler;
import com.beldatra.sm.client.loginui.auth.ILoginHandler;
import com.beldatra.sm.client.loginui.auth.checker.IChecker;
import com.beldatra.sm.client.loginui.delay.ILoginDelayTime;

import java.awt.Component;
import java.util.ResourceBundle;

public class SecurityBaseModule extends BaseModule implements ILoginHandler, ILoginDelayTime, ILoginByStHandler, CheckableBeforeLogin {

	/**
	 * Set by the constructor. It is null until a module is constructed, and it holds the latest
	 * instance if more than one is built.
	 */
	private static SecurityBaseModule secuityBaseModule ;
	
	/**
	 * volatile so that a thread reading it outside the lock in getModuleImpl sees a fully built
	 * implementation, and also sees the null written by logout or stop.
	 */
	private volatile SecurityBaseModuleImpl moduleImpl = null;
	
	protected static final String MODULENAME = "authentication";
	
	@Override
	public boolean login(String userName, char[] imtInfo, String terminal,
			String[] curIPPort, String curIPName) throws Exception{
		return getModuleImpl().login(userName, imtInfo, terminal,curIPPort,curIPName);
	}

	@Override
	public boolean loginByST(String userName, char[] stInfo, String terminal,
			String[] curIPPort, String curIPName) throws Exception{
		return getModuleImpl().loginByST(userName, stInfo, terminal, curIPPort, curIPName);
	}

	public boolean checkBeforeLogin(String[] curIPPort, String curIPName) throws Exception {
		return getModuleImpl().checkBeforeLogin(curIPPort, curIPName);
	}
	
	public SecurityBaseModule(ModuleManager moduleMgr)
			throws ModuleManagementException {
		super(moduleMgr);
		// Must come before the registrations below. Building the AuthorizationService instance
		// calls getSecuityModuleRef().getSecurityRightManager(), which would fail on a null
		// reference and otherwise builds the implementation at this point.
		secuityBaseModule = this;
		
		// register the implementations with the global services
		com.beldatra.external.sm.client.base.SessionService.getInstance().setSessionServiceImpl(
				com.beldatra.sm.client.base.SessionService.getInstance());
		com.beldatra.external.sm.client.base.AuthorizationService.getInstance().setAuthorizationServiceImpl(
				com.beldatra.sm.client.base.AuthorizationService.getInstance());
		com.beldatra.external.sm.client.base.PolicyService.getInstance().setPolicyMgrImpl(
				PolicyService.getInstance());
		OSSDebugGuideAPI.getInstance().setOSSDebugGuideAPIImpl(
				OSSDebugGuideAPIForBase.getInstance());
	}

	public String getModuleName() {
		return MODULENAME;
	}

	/**
	 * Field initializers run right after super(moduleMgr) returns, so the lock already exists when
	 * the constructor's registrations reach getModuleImpl.
	 */
	private Object lock = new Object();
	
	public SecurityBaseModuleImpl getModuleImpl()
	{
		// Outer check skips locking once built. The inner check stops two racing threads from each
		// creating an implementation. The local copy is returned, so a clear by logout() or stop()
		// on another thread cannot turn the result into null.
		SecurityBaseModuleImpl impl = moduleImpl;
		if (impl == null)
		{
			synchronized(lock)
			{
				if (moduleImpl == null)
				{ 
					// Passes the static reference, which is this module as long as only one has
					// been constructed.
					moduleImpl = new SecurityBaseModuleImpl(secuityBaseModule);
				}
				impl = moduleImpl;
			}
		}
		return impl;
	}

	public static SecurityBaseModule getSecuityModuleRef()
	{
		return secuityBaseModule;
	}
	
	private ICheckCommandAreaDesc msgadpChecker =null;
	public void registerMsgAdpCheckCommandAreaDesc(ICheckCommandAreaDesc msgadpChecker)
	{
		this.msgadpChecker = msgadpChecker;
	}
	
	public boolean checkCommandAreaDesc(DescContainer desc) {
		//deal with msg Adapter
		if (msgadpChecker != null){
			String operationID = desc.getParasItemValue("operationID");
			if (operationID != null){
				return msgadpChecker.check(desc);
			}
		}
		//deal other Mode
		return getModuleImpl().checkCommandAreaDesc(desc);
	}

	
	public short[] checkRight(Object[][] rightInfo) {
		return getModuleImpl().checkRight(rightInfo);
	}

	public short[] checkRightForSysMonitor(Object[][] rightInfo) {
		return getModuleImpl().checkRightForSysMonitor(rightInfo);
	}
	
	public Object[] getSecurityInfo() {
		return getModuleImpl().getSecurityInfo();
	}


	public SecurityRightManager getSecurityRightManager(){
		// Goes through the current implementation, so after logout or stop this returns the
		// manager of a freshly built one.
		return getModuleImpl().getSecurityRightManager();
	}
	
	public AutoLogoutManager getAutoLogoutManager() {
		return getModuleImpl().getAutoLogoutManager();
	}
	
	public String getUsername(){
		return getModuleImpl().getCurrentUserName();
	}
	
	public boolean postLogin() {
		return getModuleImpl().postLogin();
	}
	
	public boolean logout() {
		// The implementation logs out first. The AuthorizationService singleton, which holds the
		// old implementation's right manager, is then dropped. Clearing moduleImpl makes the next
		// getModuleImpl build a new implementation.
		boolean result = getModuleImpl().logout();
		AuthorizationService.setInstanceNull();
		moduleImpl = null;
		return result;
	}

	public boolean changePassword(){
		return getModuleImpl().changePassword();
	}
	
	public boolean verifyPassword(char[] imfInfo){
		return getModuleImpl().verifyPassword(imfInfo);
	}
	
	public void stopHeartBeat(){
		getModuleImpl().stopHeartBeat();
	}
	
	public ILogin getProductILgoinInterface()
	{
		// Reads from SessionManager rather than the implementation, so calling it never builds
		// one.
		return SessionManager.getInstance().getProductILgoinInterface();
	}
	
	/**
	 * get product ipre exit action interface
	 */
	public IPreExitAction getProductIPreExitActionInterface() {
		return getModuleImpl().getProductIPreExitActionInterface();
	}
	
	public SecurityConfig getSecurityConfig() {
		return getModuleImpl().getSecurityConfig();
	}
	
	public SessionManager getSessionManager()
	{
		return SessionManager.getInstance();
	}
	
	public SMEventDispatch getSMEventDispatch() {
		return getModuleImpl().getSMEventDispatch();
	}
	
	public LogEventDispatch getLogEventDispatch() {
		return getModuleImpl().getLogEventDisptch();
	}
	
	public IOperation getOperationIntf() {
		return null;
	}

	public StatusBarSettingProxy getStatusBarSettingProxy() {
		return getModuleImpl().getStatusBarSettingProxy();
	}

	public void handleModeSwitch(int waitSeconds)
	{
		getModuleImpl().handleModeSwitch(waitSeconds);
	}

	public void handleKickoutCondition(String kickUser) {
		getModuleImpl().handleKickoutCondition(kickUser);
	}

	public void stop() {
		// Same teardown order as logout, without returning a result.
		getModuleImpl().stop();	
		AuthorizationService.setInstanceNull();
		moduleImpl = null;
	}
	
	public String getVersionID()
	{
		return Main.instance().getVersionID();
	}

	public int showOptionPane(Component component, String context, String title)
	{
		return OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(component, context);
	}
	
	public ResourceBundle getResourceBundleFromPropertyFile(String path)
	{
		return ResourceMng.getInstance().getResourceBundleFromPropertyFile(path);
	}
	

	public void upgradeCheck()
	{
		// A new tool is built on each call from the RPC invoker and resource singletons.
		UpgradeCheckTool tool = new UpgradeCheckTool(RpcInvoker.getInstance(),ResCenter.getInstance());
		tool.upgradeCheck(false);
	}

	public void switchLoginServer()
	{
		SwitchLoginServerDlg dlg = new SwitchLoginServerDlg();
  		ScreenToolKit.centerLocateToScreen(dlg);
		dlg.setVisible(true);
	}

	public void handleInvalidTokenException(String tokenValidError) {
		getModuleImpl().handleInvalidTokenException(tokenValidError);
	}

	public byte[] getSecurityToken()
	{
		return getSessionManager().getSecurityToken();
	}
	
	public boolean isLocalLoginMode() {
		return getModuleImpl().isLocalLoginMode();
	}
	
	public boolean canSycnRemoteUserGroup() {
		return getModuleImpl().canSycnRemoteUserGroup();
	}
	
	public boolean isSupportSynchronizeUserGroup() {
		if (canSycnRemoteUserGroup()) {
			// && binds tighter than ||, so an admin user qualifies alone, while a security-manager
			// group user also needs a successful remote login.
			return (SessionService.getInstance().isAdminUser() || SessionService.getInstance().isSecurityMgrGroupUser() && SessionManager.getInstance().isRemoteLoginSuccess());
		}
		
		return false;
	}
	
	public boolean enableUserManager(){
		return getModuleImpl().enableUserManager();
	}

	@Override
	public int getLoginOrUnlockFailedDelayTime() {
		return getModuleImpl().getLoginOrUnlockFailedDelayTime();
	}
	
	protected void lowPriorityInitAfterLoaded()
	{
		getModuleImpl().lowPriorityInitAfterLoaded();
	}
	
	protected void postSystemLoadingFinished()
	{
		 getModuleImpl().postSystemLoadingFinished();
	}	
	

	public Object processEvent(InternalLocalMsg oMsg) {
		// Only the load-finished message shows the login history dialog; null is returned for
		// every message.
		if (oMsg.equals(InternalLocalMsg.MSG_LOAD_FINISH)) {
			getModuleImpl().showHistoryLoginInfoDialog();
		}
		return null;
	}
	
	public int getLoginAuthMode() {
		return SessionManager.getInstance().getLoginAuthMode();
	}
	
	
	@Override
	public String ssoLogin(String userName, char[] imfInfo, String terminal,
			String[] curIPPort, String curIPName) throws Exception {
		// key stays null if the communication check fails, if the password cannot be transferred,
		// or if the session manager's SSO login returns null.
		String key = null;
		SessionManager sessionMgr = getSecuityModuleRef().getSessionManager();
		IChecker checker = new InitCommunicationChecker(sessionMgr, curIPPort, GuiUtilForBase.getInstance(), curIPName);
		if (checker.check())
		{
			byte[] imtInfo = CryptUtil.transferPassword (imfInfo);
			if  ( imtInfo != null )
			{
				key = SessionManager.getInstance().ssoLogin(userName, imtInfo, terminal);
			}
		}
		
		if (key == null) {
			// On any of those failed paths, the socket client's connection for RpcNaming.getURL()
			// is closed before null is returned.
			RpcRequest.getSocketClient().close(RpcNaming.getURL());
		}

		return key;
	}
	
	@Override
	public void reinitialize() {
		getModuleImpl().reinitialize();
	}
}
