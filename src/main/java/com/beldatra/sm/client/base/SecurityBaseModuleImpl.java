/*
 * Runs the client side of a security session: checks before login, login, setup after login,
 * terminal unlock, permission checks, menu states and logout. login or loginByST authenticates
 * through SessionManager and, on success, stores an RpcStatusListener in a static field.
 * handlePostLogin then registers event handlers, starts the event dispatchers and attaches that
 * listener to the shared socket client; logout and removeConnectionStatusListener later detach and
 * stop it. The listener turns socket status changes into logout dialogs, heartbeats and login-mode
 * checks, and on a reconnect timeout it may switch to a second host. Much of the state lives in
 * singletons and in static GuiUtilForBase flags such as isLoginFinished, which these calls set and
 * reset in a fixed order.
 */
package com.beldatra.sm.client.base;

import com.beldatra.base.rpc.nio.SocketClient;
import com.beldatra.external.dsf.base.rpc.RpcErrorSecurity;
import com.beldatra.external.dsf.base.rpc.RpcNaming;
import com.beldatra.external.dsf.base.rpc.RpcRequest;
import com.beldatra.external.sf.sound.ISoundSettingModule;
import com.beldatra.external.sm.client.base.common.model.RightInfo;
import com.beldatra.external.sm.client.base.product.interfaces.IPreExitAction;
import com.beldatra.iview.commstyle.commandmng.CommandManager;
import com.beldatra.iview.commstyle.commini.DescContainer;
import com.beldatra.iview.commstyle.commini.MenuItem;
import com.beldatra.iview.framework.mainframe.MDIFrame;
import com.beldatra.iview.framework.menumanagement.MenuManager;
import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.pluginmanagement.PluginManager;
import com.beldatra.iview.framework.systemsettingsmanagement.SystemSettingsManager;
import com.beldatra.iview.framework.terminalmanagement.UnlockDialog;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.framework.windowmanagement.welcomepage.WelcomeManager;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.HeartBeatManager;
import com.beldatra.sm.client.base.auth.HistoryLoginInfoDlg;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.auth.checker.CheckerFactory;
import com.beldatra.sm.client.base.autologout.AutoLogoutManager;
import com.beldatra.sm.client.base.checkright.AppRightAuthService;
import com.beldatra.sm.client.base.checkright.SecurityRightManager;
import com.beldatra.sm.client.base.common.CryptUtil;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.config.SecurityConfig;
import com.beldatra.sm.client.base.config.UpgradeIntevalParser;
import com.beldatra.sm.client.base.event.EventRegisterFactory;
import com.beldatra.sm.client.base.event.LogEventDispatch;
import com.beldatra.sm.client.base.event.SMEventDispatch;
import com.beldatra.sm.client.base.event.handle.RestrictedModeChangedEventHandler;
import com.beldatra.sm.client.base.event.handle.UserInactivePolicyChangedEventHandler;
import com.beldatra.sm.client.base.policy.service.PolicyService;
import com.beldatra.sm.client.base.product.factory.SetLoginInfoToProduct;
import com.beldatra.sm.client.base.sessionact.ActivateSessionHandler;
import com.beldatra.sm.client.base.sessionact.DoubleHostSwitchHandler;
import com.beldatra.sm.client.base.sound.LoginFailSoundManager;
import com.beldatra.sm.client.base.upgradecheck.UpgradeCheckTool;
import com.beldatra.sm.client.loginui.LoginUIBaseModule;
import com.beldatra.sm.client.loginui.auth.LogoutDlg;
import com.beldatra.sm.client.loginui.auth.checker.IChecker;
import com.beldatra.sm.client.loginui.common.LogoutProxy;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.common.SecurityRedLineUtil;
import com.beldatra.sm.client.loginui.config.LoginUIConfig;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Security base module implementation.
 */
public class SecurityBaseModuleImpl {
    /** logger */
    private static IviewLogger log = SMTraceProxy.getLogger(SecurityBaseModuleImpl.class);

    /** MDI */
    private static MDIFrame oMDIFrame = null;

    /** RightManager */
    private SecurityRightManager securityRightManager = null;

    /**
     * ID that SystemSettingsManager returns when initUpgradeSetting adds the upgrade settings
     * page; removeUpgradeSetting passes it back to remove that page.
     */
    private int upgradeSettingID;

    /**
     * ID of the system mode settings page; initSystemModeSetting stores it and
     * removeSystemModeSetting uses it.
     */
    private int systemModeID;

    /**
     * Settings ID that removeAutoSettings passes to removeSetting during logout.
     */
    private int autoLoginSettingID;
    /** shake hand listener */
    private static RpcStatusListener securiyShakehandListener = null;

    /**
     * Created lazily by getAutoLogoutManager and kept for the life of this object; logout clears
     * it but does not replace it.
     */
    private AutoLogoutManager autoLogoutMgr;

    /**
     * Upgrade check timer, null when none has been started; stopUpgradeCheckTimer sets it back to
     * null, so the next start builds a fresh UpgradeCheckTool.
     */
    private UpgradeCheckTool upgradeTimer = null;

    /**
     * Owning module, used to look up the upgrade settings module and the sound module by name.
     */
    private SecurityBaseModule baseModule;

    public SecurityBaseModuleImpl(SecurityBaseModule securityModule) {
        baseModule = securityModule;
    }

    public SecurityConfig getSecurityConfig() {
        return SecurityConfig.getInstance();
    }

    public SMEventDispatch getSMEventDispatch() {
        return SMEventDispatch.getInstance();
    }

    public LogEventDispatch getLogEventDisptch() {
        return LogEventDispatch.getInstance();
    }

    public AutoLogoutManager getAutoLogoutManager() {
        // The manager is bound to the user who is current at the first call; later calls return
        // the same instance, even after another user logs in.
        if (null == autoLogoutMgr) {
            autoLogoutMgr = new AutoLogoutManager(SessionManager.getInstance().getCurUser());
        }
        return autoLogoutMgr;
    }

    /**
     * check the password
     * 
     * @param imtInfo
     *            char[]
     * @return whether the password is verifed
     */
    public boolean verifyPassword(char[] imtInfo) {
        // The password is turned into bytes before clearArray wipes the char array. After that the
        // array holds nothing usable, so these two steps must stay in this order.
        byte[] transferedImtInfo = CryptUtil.transferPassword(imtInfo);
        SecurityRedLineUtil.clearArray(imtInfo);
        String unlockUserName = FrameworkUtilities.getTerminalManager().getUnlockUsername();
        // A null or empty unlock name ends the check at once with the unknown-user message and
        // false, and nothing is sent to the server.
        if (unlockUserName == null || "".equals(unlockUserName)) {
            // unable to find the user in the application
            if (SwingUtilities.isEventDispatchThread()) {
                // Dialogs must run on the Swing event thread: they are shown directly when already
                // on it, otherwise queued with invokeLater, and in that case the method returns
                // false without waiting for the dialog.
                OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
                        .getMainFrame(),
                        ResCenter.RES
                                .getString("UnlockFailureType_UNKNOWN_USER"));
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        OptionPaneProxy4SmBase.showInformationDlg(
                                FrameworkUtilities.getMainFrame(), ResCenter.RES
                                        .getString("UnlockFailureType_UNKNOWN_USER"));
                    }
                });
            }
            return false;
        }
        if (unlockUserName != null) {
            // Trimmed so that surrounding spaces affect neither the current-user comparison nor
            // the server lookups and the unlock call below.
            unlockUserName = unlockUserName.trim();
        }
        boolean isAdminGroupUser = false;
        boolean bUnlockSuccess = false;
        boolean isUserNameSensitive = false;
        try {
            // Both lookups call out to remote services, and if either throws, the catch below
            // decides instead. isUserNameSensitive stays false when the first lookup fails, so the
            // fallback comparison then ignores case.
            isUserNameSensitive = SessionService.getInstance()
                    .isUserNameSensitive();
            isAdminGroupUser = RpcInvoker.getInstance().isAdminGroupUser(unlockUserName);
            // The current user may go on. Another user in the admin group must confirm first. Any
            // other user is refused with the same unknown-user message as an empty name.
            if (!isCurUser(unlockUserName, isUserNameSensitive) && !isAdminGroupUser) {
                // no permission to unlock other users
                if (SwingUtilities.isEventDispatchThread()) {
                    OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
                            .getMainFrame(), ResCenter.RES
                            .getString("UnlockFailureType_UNKNOWN_USER"));
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            OptionPaneProxy4SmBase.showInformationDlg(
                                    FrameworkUtilities.getMainFrame(), ResCenter.RES
                                            .getString("UnlockFailureType_UNKNOWN_USER"));
                        }
                    });
                }
                return false;
            } else {
                // confirm notice change current user: if unlock succeed, current
                // user will be logged out
                if (!isCurUser(unlockUserName, isUserNameSensitive) && isAdminGroupUser) {
                    // Returned option 0 confirms; any other value cancels the unlock and the
                    // method returns false.
                    int choice = OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(
                            FrameworkUtilities.getMainFrame(), ResCenter.RES
                                    .getString("unlockSucceedCurUserMustBeLogout"));
                    if (0 != choice) {
                        return false;
                    }
                }
            }
        } catch (Exception ex) {
            log.error("RpcInvoker | isAdminGroupUser | get result with error.", ex);
            // Without the lookups only the user who locked the terminal may go on to unlock it.
            if (!isCurUser(unlockUserName, isUserNameSensitive)) {
                return false;
            }
        }
        try {
            // Uses the bytes made before the char array was wiped; the cleared array itself is
            // never read again.
            bUnlockSuccess = SessionManager.getInstance().unlockTerminal(unlockUserName,
                    transferedImtInfo, GuiUtilForBase.getInstance());
            if (bUnlockSuccess) {
                // A success clears the delay manager that the failure branch below feeds through
                // doDelayAction.
                LoginUIBaseModule.getLoginUIBaseModuleRef()
                        .getDelayMgr().clear();
                if (!isCurUser(unlockUserName, isUserNameSensitive)) {
                    // When an admin-group user other than the current one unlocked, the current
                    // session ends: the logout is prepared now and runs later on the event thread,
                    // after this method has already returned true.
                    GuiUtilForBase.prepareToLogout();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LogoutProxy.getInstance().logoutImmediately();
                            } catch (Exception e) {
                                log.error(
                                        "SecurityBaseModuleImpl | verifyPassword  with error. ",
                                        e);
                            }
                        }
                    });
                }
            } else {
                // A wrong password runs the delay action against the main frame; the next success
                // clears it again.
                LoginUIBaseModule.getLoginUIBaseModuleRef()
                        .getDelayMgr().doDelayAction(FrameworkUtilities
                                .getMainFrame());
            }
            return bUnlockSuccess;
        } catch (Exception e) {
            // Exceptions that handleException accepts are not logged here; in either case the
            // method goes on to return false.
            if (!GuiUtilForBase.handleException(e)) {
                log.error(
                        "SecurityBaseModuleImpl | veryfyPassword | unlockTerminal with error.",
                        e);
                isAdminGroupUser = false;
            }
        }
        return false;
    }

    public boolean isCurUser(String unLockUserName,
            boolean isUserNameSensitive) {
        // A null current user name never matches. The flag picks equals or equalsIgnoreCase, so
        // with case-insensitive names "Admin" and "admin" match, while with case-sensitive names
        // they do not.
        String userName = SessionManager.getInstance().getCurUserName();
        if (userName != null) {
            return isUserNameSensitive ? userName.equals(unLockUserName)
                    : userName.equalsIgnoreCase(unLockUserName);
        }
        return false;
    }

    public SecurityRightManager getSecurityRightManager() {
        // Created on first use and then reused for the life of this object.
        if (securityRightManager == null) {
            securityRightManager = new SecurityRightManager();
        }

        return securityRightManager;
    }

    public StatusBarSettingProxy getStatusBarSettingProxy() {
        return StatusBarSettingProxy.getInstance();
    }

    /**
     * 设置标题栏的服务器信息
     */
    public void setServerInfoInTitle() {
        // Reads the displayed server IP, the server name and two config switches. The text goes to
        // the title prefix when showParam is 1, otherwise to the suffix.
        final String currentIP = SecurityBaseModule.getSecuityModuleRef()
                .getSessionManager().getShowServerIP();
        final String serverName = SecurityBaseModule.getSecuityModuleRef()
                .getSessionManager().getServerName();
        String ipAddress = currentIP;
        int showParam = SecurityBaseModule.getSecuityModuleRef()
                .getSecurityConfig().getShowIpParam();

        int showIPorServerName = SecurityBaseModule.getSecuityModuleRef()
                .getSecurityConfig().getShowIPOrServerNameParam();

        oMDIFrame = (MDIFrame) FrameworkUtilities.getMainFrame();

        // The early exit needs both values to be non-null and empty, and it blanks the chosen part
        // of the title. If only one of them is empty, the switch below still runs.
        if (ipAddress != null && "".equals(ipAddress) && serverName != null
                && "".equals(serverName)) {
            if (showParam == 1) {
                oMDIFrame.setPrefixTitle("");
            } else {
                oMDIFrame.setSuffixTitle("");
            }
            return;
        }

        StringBuilder sbServerInfo = new StringBuilder();

        // Example for code 11: server name S and address A give S, then the Colon resource text,
        // then A; with a blank name only A is shown. Unknown codes fall back to the address alone.
        switch (showIPorServerName) {
        case 0: // 显示空
            break;
        case 1: // 显示IP地址
            sbServerInfo.append(ipAddress);
            break;
        case 10: // 显示服务器名称
            sbServerInfo.append(serverName);
            break;
        case 11: { // 显示服务器名称+IP地址
            if (serverName != null && !serverName.trim().equals("")) {
                sbServerInfo.append(serverName);
                sbServerInfo.append(ResCenter.getInstance().getString("Colon"));
            }
            sbServerInfo.append(ipAddress);
            break;
        }
        default:
            sbServerInfo.append(ipAddress);
            break;
        }
        if (showParam == 1) {
            oMDIFrame.setPrefixTitle(sbServerInfo.toString());
        } else {
            oMDIFrame.setSuffixTitle(sbServerInfo.toString());
        }
    }

    public boolean postLogin() {
        try {
            // Any exception from handlePostLogin is reported to the user and becomes a full
            // logout, so a session that was only partly set up does not stay running; the result
            // is then false.
            return handlePostLogin();
        } catch (Exception e) {
            log.error("postLogin", e);
            OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
                    .getMainFrame(), ResCenter.RES
                    .getString("LOAD_CURUSER_FAIL"));
            logout();
            return false;
        }
    }

    public boolean logout() {
        // Cleared first, so other code sees login as unfinished while the teardown runs.
        GuiUtilForBase.isLoginFinished = false;
        // Detaches the socket listener before anything else, so later connection status changes no
        // longer reach it.
        removeConnectionStatusListener();
        try {
            // These four steps share one try, so a failure skips the steps after it in this block
            // but not the rest of logout.
            getStatusBarSettingProxy().cancelTimer();
            removeUpgradeSetting();
            removeSystemModeSetting();
            removeAutoSettings();
        } catch (Exception e) {
            log.error("clear with iview component error.", e);
        }
        // When an exit is already under way, only local state is torn down, the server-side logout
        // is not called, and the result is true.
        if (GuiUtilForBase.isbExit()) {
            SessionManager.clearInstance();
            LoginUIBaseModule.getLoginUIBaseModuleRef().getDelayMgr().clear();
            getSMEventDispatch().stop();
            getLogEventDisptch().stop();
            getAutoLogoutManager().clear();
            EventRegisterFactory.create().unRegisterAll();
            HeartBeatManager.getInstance().stop();
            return true;
        }
        // Marks an exit as under way; a second logout call then takes the branch above.
        GuiUtilForBase.setToBeingExit();
        GuiUtilForBase.isSetSingleUserModeDelayed = false;
        LoginUIBaseModule.getLoginUIBaseModuleRef().getDelayMgr().clear();
        getSMEventDispatch().stop();
        getLogEventDisptch().stop();
        getAutoLogoutManager().clear();
        EventRegisterFactory.create().unRegisterAll();
        try {
            HeartBeatManager.getInstance().stop();
            // While a double-host switch is in progress the server logout is skipped and true is
            // returned, but the finally block still drops the SessionManager instance.
            DoubleHostSwitchHandler handler = DoubleHostSwitchHandler.getResumeTimeoutHandler();
            if (null != handler && handler.isSwitching()) {
                return true;
            }
            // A failure of the server logout returns false. The finally clause clears the session
            // instance on every path out of this try, including the early return.
            SessionManager.getInstance().logout();
        } catch (Exception ex) {
            log.error("logout with error.", ex);
            return false;
        } finally {
            SessionManager.clearInstance();
        }
        return true;
    }

    /**
     * 删除已经注册的事件 也方便刷新页面时将监听设置为null，不然资源不释放
     */
    public static void removeConnectionStatusListener() {
        try {
            if (securiyShakehandListener != null) {// 如果已经注册过事件，需要先删除该事件
                // Removes the listener from the shared socket client, stops resuming on its
                // session handler, then forgets both the listener and the client's resume action.
                // It is static, so RpcStatusListener.reconnectCountout calls it as well.
                RpcRequest.getSocketClient().removeConnectionStatusListener(
                        securiyShakehandListener);
                securiyShakehandListener.stopResume();
                securiyShakehandListener = null;
                RpcRequest.getSocketClient().setResumeAction(null);
            }
        } catch (Exception ex) {
            log.error("Removing listener error. ", ex);
        }
    }

    /**
     * 处理登陆后的逻辑
     * 
     * @return 是否
     */
    public boolean handlePostLogin() {
        // 重置退出标识
        GuiUtilForBase.resetExitFlag();
        // A kick-out before this login ended with a logout, not the end of the client.
        GuiUtilForBase.bUserKickouted = false;
        // Kept false until the last step, so it becomes true only if every step below ran without
        // throwing.
        GuiUtilForBase.isLoginFinished = false;
        // If the session was already logged out before setup, the full logout runs instead and
        // false is returned.
        if (SessionManager.getInstance().isLogout()) {
            logout();
            return false;
        }

        // The server's login configuration is fetched before restricted mode is read and the
        // events are set up.
        loadServerAuthConf();

        boolean isRestrictedMode = SessionService.getInstance()
                .isSystemRestricted();
        
        // The event IDs are passed through as opaque keys. Handlers are registered before the
        // dispatchers start below.
        EventRegisterFactory.create().register(
                "3:17",
                new RestrictedModeChangedEventHandler(
                        getStatusBarSettingProxy(), ResCenter.getInstance(),
                        GuiUtilForBase.getInstance(), RpcInvoker.getInstance()));
        
        // A single AppRightAuthService instance handles three event keys.
        EventRegisterFactory.create().register("3:25", AppRightAuthService.getInstance());
        EventRegisterFactory.create().register("3:8", AppRightAuthService.getInstance());
        EventRegisterFactory.create().register("3:6", AppRightAuthService.getInstance());
        // This handler gets the same AutoLogoutManager that postSystemLoadingFinished starts
        // later.
        EventRegisterFactory.create().register("2:22",
                new UserInactivePolicyChangedEventHandler(getAutoLogoutManager(), SessionManager.getInstance().getCurUser()));

        getStatusBarSettingProxy().setRestrictedMode(isRestrictedMode);
        // AppRightAuthService is the source that checkRight asks when not in system-monitor,
        // restricted or IPass mode.
        AppRightAuthService.getInstance().getCurUserInfo();
        SessionManager.getInstance().setHasRightForLicense();
        // 注册消息
        SessionManager.getInstance().registerEvent();
        // 开启后台消息准备
        getSMEventDispatch().setCurSessionId(
                SessionManager.getInstance().getCurSessionID());
        // The session ID is set before start, so the dispatcher runs for the current session.
        getSMEventDispatch().start();
        getLogEventDisptch().start();
        SessionService.getInstance().getCurSessionID();
        if (isRestrictedMode) {
            restrictedModeHint();
        }
        // 重连时间单位为分钟，这里换算为毫秒
        int nReconnectWaitMinutes = LoginUIConfig.getInstance().getReconnectWaitTime();

        if (!LoginUIConfig.isWaitForever(nReconnectWaitMinutes)) {
            // Example: a wait of 5 minutes gives 5 × 60 × 1000 = 300000 ms, and the long factors
            // keep large values from overflowing int. In wait-forever mode the property is left as
            // it was.
            System.setProperty("RPC_RECONNECT_TIME", "" + nReconnectWaitMinutes * 60L * 1000L);
            // Registers the listener that dealSessionAndRpc built at login, in both branches;
            // removeConnectionStatusListener detaches it.
            RpcRequest.getSocketClient().addConnectionStatusListener(securiyShakehandListener);
        }
        else {
            RpcRequest.getSocketClient().addConnectionStatusListener(securiyShakehandListener);
        }
        // Adds the two settings pages whose IDs logout removes later.
        initSystemModeSetting();
        initUpgradeSetting();
        GuiUtilForBase.isLoginFinished = true;
        return true;
    }

    /**
     * 开始版本升级检测定时器.
     */
    private void startUpgradeCheckTimer() {
        // The interval comes from the configuration of the authentication plugin, read through
        // UpgradeIntevalParser.
        upgradeTimer = new UpgradeCheckTool(RpcInvoker.getInstance(),
                ResCenter.getInstance());
        UpgradeIntevalParser upgradeIntevalParser = new UpgradeIntevalParser(
                PluginManager.getInstance().getPlugin("authentication")
                        .getCommStyleParser());
        upgradeTimer.setUpgradeTimerInterval(upgradeIntevalParser
                .getUpgradeInterval());
    }

    /**
     * Sets the interval of the one upgrade check timer; 0 stops it.
     */
    public void setUpgradeTimerInterval(int interval) {
        // Creates the tool if none exists yet, then stops any running schedule before applying the
        // new interval.
        if (null == upgradeTimer) {
            upgradeTimer = new UpgradeCheckTool(RpcInvoker.getInstance(), ResCenter.getInstance());
        }
        upgradeTimer.stopTimer();
        upgradeTimer.setUpgradeTimerInterval(interval);
    }

    /**
     * 停止版本升级检测定时器.
     */
    private void stopUpgradeCheckTimer() {
        // Setting the field to null makes setUpgradeTimerInterval create a new tool next time.
        if (null != upgradeTimer) {
            upgradeTimer.stopTimer();
            upgradeTimer = null;
        }
    }

    /**
     * 受限模式提示
     */
    public void restrictedModeHint() {
        // Posted to the event thread, so the hint appears in the output manager after this method
        // has returned.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                FrameworkUtilities.getOutputManager().addMessage(
                        ResCenter.RES.getString("RESTRICTED_MODE_LOGIN_HINT"));
            }

        });

    }

    public boolean checkCommandAreaDesc(DescContainer desc) {
        boolean result = false;

        // The security value picks the rule. Missing means allowed. 0 denies, 1 and 2 allow, 3
        // asks CommandManager with the object class, app ID and access ID, and any other number
        // denies. A non-numeric value makes Integer.valueOf throw NumberFormatException to the
        // caller.
        String security = desc.getParasItemValue("security");
        if (security == null) {
            log.debug("security is not config");

            return true;
        }

        String objectClassName = desc.getParasItemValue("objectClassName");
        // socName is the fallback when objectClassName is absent; only rule 3 uses this value.
        if (objectClassName == null) {
            objectClassName = desc.getParasItemValue("socName");
        }

        String appID = desc.getParasItemValue("appID");
        String accessID = desc.getParasItemValue("accessID");

        switch (Integer.valueOf(security)) {
        case 0:
            result = false;
            break;
        case 1:
            result = true;
            break;
        case 2:
            result = true;
            break;
        case 3:
            result = CommandManager.getInstance().checkMoiNotRelated(objectClassName, appID, accessID);
            break;
        default:
            result = false;
            break;
        }

        return result;
    }

    public void stopHeartBeat() {
        HeartBeatManager.getInstance().stop();
    }

    private void setUnlockDlgAttribute() {
        // Sets up the terminal unlock dialog: an editable user name of up to 32 characters, a
        // password of up to 100, an info message, and a caps-lock hint at relative position 0.0.
        FrameworkUtilities.getTerminalManager().setUsernameEnabled(true);
        FrameworkUtilities.getTerminalManager().setUserNameLength(32);
        UnlockDialog.setPasswordLength(100);
        FrameworkUtilities.getTerminalManager().setUnlockMessage(ResCenter.RES.getString("unlockDlgInfo"));
        FrameworkUtilities.getTerminalManager().setCapsLockTipEnabled(true);
        FrameworkUtilities.getTerminalManager().setRelativeCapsTipPosition(0.0);
    }

    public IPreExitAction getProductIPreExitActionInterface() {
        try {
            // The class named in the security config must have a public no-argument constructor
            // and implement IPreExitAction. An empty name gives null; a missing class, a failed
            // construction or a failed cast also gives null and is logged.
            String productClassName = getSecurityConfig().getProductPreExitActionClassPath();
            if (null == productClassName || productClassName.isEmpty()) {
                return null;
            }
            Class productClass = Class.forName(productClassName);
            return (IPreExitAction) productClass.getConstructor().newInstance();
        } catch (Exception e) {
            log.error("SecurityBaseModuleImpl | getProductIPreExitActionInterface with error.", e);
        }
        return null;
    }

    public short[] checkRight(Object[][] rightInfos) {
        return checkRight(rightInfos, false);
    }

    public short[] checkRightForSysMonitor(Object[][] rightInfos) {
        return checkRight(rightInfos, true);
    }

    private short[] checkRight(Object[][] rightInfos, boolean isSysMonitor) {
        // A null table yields an empty array. Each row needs at least four String entries; a
        // shorter row or another type throws out of this method, because the conversion runs
        // outside the try.
        if (rightInfos == null) {
            return new short[0];
        }
        RightInfo[] rights = new RightInfo[rightInfos.length];
        for (int i = 0; i < rightInfos.length; i++) {
            rights[i] = new RightInfo((String) rightInfos[i][0], (String) rightInfos[i][1],
                    (String) rightInfos[i][2], (String) rightInfos[i][3]);
        }
        short[] results = new short[rightInfos.length];
        try {
            int[] hasRights;
            // System-monitor checks, restricted mode and IPass mode ask the server through
            // RpcInvoker; otherwise AppRightAuthService answers.
            if (isSysMonitor || SessionService.getInstance().isSystemRestricted()
                    || SessionManager.getInstance().isIPassMode()) {
                hasRights = RpcInvoker.getInstance().checkRight(rights);
            } else {
                hasRights = AppRightAuthService.getInstance().checkRight(rights);
            }
            // Each int result is narrowed to short. On an exception the remaining slots stay 0;
            // for example, two rows with a failing call return {0, 0}.
            for (int i = 0; i < results.length; i++) {
                results[i] = (short) hasRights[i];
            }
        } catch (Exception e) {
            if (!GuiUtilForBase.handleException(e)) {
                log.error("SecurityBaseModuelImpl | checkRight with error.", e);
            }
        }
        return results;
    }

    public String getCurrentUserName() {
        return SessionManager.getInstance().getCurUserName();
    }

    public boolean changePassword() {
        return SessionManager.getInstance().changePassword();
    }

    public Object[] getSecurityInfo() {
        // The slots hold server IP, server port and session ID. A failure leaves the later slots
        // null; for example, if getCurrentSession throws, the result is the IP, the port and null.
        Object[] securityObjects = new Object[3];
        try {
            securityObjects[0] = SessionManager.getInstance().getServerIP();
            securityObjects[1] = SessionManager.getInstance().getServerPort();
            securityObjects[2] = SessionManager.getInstance().getCurrentSession().getSessionID();
        } catch (Exception ex) {
            if (!GuiUtilForBase.handleException(ex)) {
                log.error("SecurityBaseModuleImpl | getSecurityInfo with error. ", ex);
            }
        }
        return securityObjects;
    }

    public void handleModeSwitch(int waitSeconds) {
        GuiUtilForBase.handleModeSwitch(waitSeconds);
    }

    public void handleKickoutCondition(String kickUser) {
        GuiUtilForBase.handleKickoutCondition(kickUser);
    }

    public void stop() {
    }

    public void lowPriorityInitAfterLoaded() {
        // Sets the title first, then reads the auto-lock policy from the server.
        setServerInfoInTitle();
        getSecurityPolicyFromServer();
    }

    private void getSecurityPolicyFromServer() {
        // The server's AutoLockMins value is saved locally as the global auto-lock time and
        // logged.
        int autoLockMins = PolicyService.getInstance().getPolicyValue("AutoLockMins");
        PolicyService.saveGlobalAutoLockTimeToLocal(autoLockMins);
        log.info("load from server, globalAutoLockMins = " + autoLockMins);
    }

    /**
     * Refreshes the IP, user, login time and system mode fields of the status bar; reinitialize
     * calls it.
     */
    private void setStatusBar() {
        getStatusBarSettingProxy().showIPInfo();
        getStatusBarSettingProxy().showCurUserInfo();
        getStatusBarSettingProxy().showLoginTime();
        getStatusBarSettingProxy().setSystemModeStatus();
    }

    public void postSystemLoadingFinished() {
        // Runs after the system has loaded: unlock dialog setup, the optional upgrade timer, the
        // login-fail sound and menu states, then the login-finished flag and the auto-logout timer
        // last.
        setUnlockDlgAttribute();
        String specificLoadingState = System.getProperty("SpecificLoadingState");
        // The upgrade timer starts only when SpecificLoadingState is not "1" and the upgrade
        // module is present. The same "1" value removes the UpgradeCheck menu in menuSpecHandle.
        if ((null == specificLoadingState
                    || !specificLoadingState.equals("1"))
                && isUpgradeModuleLoaded()) {
            startUpgradeCheckTimer();
        }
        initLoginFailSoundSetting();
        menuSpecHandle();
        GuiUtilForBase.isLoginFinished = true;
        getAutoLogoutManager().startTimer();
    }

    private void menuSpecHandle() {
        // Menu changes apply only in the traditional load style; in any other style this method
        // does nothing.
        if (FrameworkCommandProcessor.LoadStyle.traditional == FrameworkCommandProcessor.getInstance().getUserLoadStyle()) {
            MenuManager mm = FrameworkUtilities.getMenuManager();
            String specificLoadingState = System.getProperty("SpecificLoadingState");
            if (null != specificLoadingState
                    && specificLoadingState.equals("1")) {
                mm.removeMenuItem("mainMenu", "Help", "UpgradeCheck");
            }
            // One flag drives both the menu item and the welcome page button. A failure on the
            // welcome page is logged, and the menu rules below still run.
            boolean canChangePXX = SessionManager.getInstance().canChangePXX();
            setMenuEnabled(getMenuItemByCommand("authentication:Change password"), canChangePXX);
            try {
                WelcomeManager.getWorkbenchManager().setWelcomeButtonEnable("CHANGE_PASSWORD",
                        canChangePXX);
            } catch (Exception e) {
                log.error("set welcome button CHANGE_PASSWORD failed", e);
            }
            
            // Switching the login server is disabled when the login type is 2.
            setMenuEnabled(getMenuItemByCommand("authentication:SWITCH_LOGIN_SERVER"), LoginUIConfig.getInstance().getLoginType() != 2);
            // Enabling a license is allowed for admin group or security-manager group users.
            setMenuEnabled(getMenuItemByCommand("lm:Enable_License"),
                    (SessionService.getInstance().isAdminUserGroup() || SessionService.getInstance().isSecurityMgrGroupUser()));
            // Restricted mode disables both import and export. Without user management and outside
            // local login, export follows security-manager membership and import stays off. In
            // every other case both follow that membership.
            if (SessionManager.getInstance().isSystemRestricted()) {
                setMenuEnabled(getMenuItemByCommand("securitymodule:showExportUserAndGroupInfoDialog"), false);
                setMenuEnabled(getMenuItemByCommand("securitymodule:showImportUserAndGroupInfoDialog"), false);
            } else if (!SessionManager.getInstance().enableUserManager()
                    && !SessionManager.getInstance().isLocalLoginMode()) {
                setMenuEnabled(getMenuItemByCommand("securitymodule:showExportUserAndGroupInfoDialog"),
                        SessionService.getInstance().isSecurityMgrGroupUser());
                setMenuEnabled(getMenuItemByCommand("securitymodule:showImportUserAndGroupInfoDialog"), false);
            } else {
                setMenuEnabled(getMenuItemByCommand("securitymodule:showExportUserAndGroupInfoDialog"),
                        SessionService.getInstance().isSecurityMgrGroupUser());
                setMenuEnabled(getMenuItemByCommand("securitymodule:showImportUserAndGroupInfoDialog"),
                        SessionService.getInstance().isSecurityMgrGroupUser());
            }

        }
    }

    private static void setMenuEnabled(MenuItem menu, boolean enable) {
        // Commands without a menu item are skipped; getMenuItemByCommand has already logged them.
        if (null == menu) {
            return;
        }
        // The absolute flag is set on the caller's thread, while the Swing enabled state is set on
        // the event thread.
        menu.setAbsoluteEnabled(enable);
        setEnabled(menu, enable);
    }

    private static void setEnabled(final MenuItem item, final boolean isEnable) {
        // Applies the change directly on the event thread, otherwise queues it, so callers on
        // other threads see it take effect later.
        if (SwingUtilities.isEventDispatchThread()) {
            item.setEnabled(isEnable);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    item.setEnabled(isEnable);
                }
            });
        }
    }

    private static MenuItem getMenuItemByCommand(String command) {
        // Only the first button registered for the command is used. A missing command, or a first
        // entry that is not a MenuItem, gives null and an info log entry.
        ArrayList<Object> list = CommandManager.getInstance().getAbstractButton(command);
        if (list == null || list.isEmpty()) {
            log.info("nofound:" + command);
            return null;
        }
        Object obj = list.get(0);
        if (obj instanceof MenuItem) {
            return (MenuItem) obj;
        } else {
            log.info("isnotmenuitem:" + command);
            return null;
        }
    }

    /**
     * Shows the history login info dialog.
     */
    protected void showHistoryLoginInfoDialog() {
        // Nothing happens unless the config enables it. The dialog is created inside the queued
        // task before the login check, so it is built even when it is then not shown.
        if (getSecurityConfig().isBShowLoginInfo()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    log.info("showHistoryLoginInfoDlg");
                    HistoryLoginInfoDlg dlg = new HistoryLoginInfoDlg(ResCenter
                            .getInstance(), SecurityBaseModule
                            .getSecuityModuleRef().getSessionManager());
                    // 仅在仍处于登录状态时弹出
                    if (FrameworkCommandProcessor.getInstance().isLogin()) {
                        GuiUtilForBase.displayCentered(dlg);
                    }
                }
            });
        }
    }
    
    private boolean isUpgradeModuleLoaded() {
        boolean isUpgradeModuleLodaded = true;
        try {
            // Whether the module is present is judged only by whether the lookup throws; the
            // returned module is not used.
            baseModule.getLocalModule("UpgradeSettingModule", false);
        } catch (Exception e) {
            log.info(" UpgradeSettingModule is not loaded. ");
            isUpgradeModuleLodaded = false;
        }
        return isUpgradeModuleLodaded;
    }
    
    private void initLoginFailSoundSetting() {
        try {
            // Only ModuleManagementException is caught here; other exceptions, such as a failed
            // cast, reach postSystemLoadingFinished.
            ISoundSettingModule soundSettingModule = (ISoundSettingModule) baseModule
                    .getLocalReference("com.beldatra.sound");
            soundSettingModule.addSoundManager(LoginFailSoundManager.getInstance());
        } catch (ModuleManagementException e) {
            log.error("", e);
        }
    }

    public void initSystemModeSetting() {
        try {
            SystemSettingsManager ssm = FrameworkUtilities.getSystemSettingsManager();
            // The returned ID is kept so that removeSystemModeSetting can remove this page at
            // logout; on failure the error is logged and the ID keeps its previous value.
            systemModeID = ssm.addClientModuleSettings("com.beldatra.sm.client.base.systemmode.SysModeSetting",
                    "SysModeSetting");
        } catch (Exception e) {
            log.error("SecurityBaseModuleImpl | initSystemModeSetting with error.", e);
        }
    }

    private void initUpgradeSetting() {
        try {
            SystemSettingsManager ssm = FrameworkUtilities.getSystemSettingsManager();
            // The ID is kept for removeUpgradeSetting; on failure the error is logged and the ID
            // keeps its previous value.
            upgradeSettingID = ssm.addClientModuleSettings("com.beldatra.sm.client.base.upgradecheck.UpgradeSettingModule",
                    "UpgradeSettingModule");
        } catch (Exception e) {
            log.error("SecurityBaseModuleImpl | initUpgradeSetting with error.", e);
        }
    }

    private void removeUpgradeSetting() {
        try {
            SystemSettingsManager ssm = FrameworkUtilities.getSystemSettingsManager();
            // The timer is stopped only if removing the setting did not throw first.
            ssm.removeSetting(upgradeSettingID);
            stopUpgradeCheckTimer();
        } catch (Exception e) {
            log.error("SecurityBaseModuleImpl | removeUpgradeSetting with error.", e);
        }
    }

    private void removeSystemModeSetting() {
        try {
            SystemSettingsManager ssm = FrameworkUtilities.getSystemSettingsManager();
            ssm.removeSetting(systemModeID);
        } catch (Exception e) {
            log.error("SecurityBaseModuleImpl | removeSystemModeSetting with error.", e);
        }
    }

    private void removeAutoSettings() {
        try {
            SystemSettingsManager ssm = FrameworkUtilities.getSystemSettingsManager();
            ssm.removeSetting(autoLoginSettingID);
        } catch (Exception e) {
            log.error("SecurityBaseModuleImpl | removeAutoSettings with error.", e);
        }
    }

    public void handleInvalidTokenException(String tokenInvalidError) {
        GuiUtilForBase.handleInvalidTokenException(tokenInvalidError);
    }

    private void loadServerAuthConf() {
        SessionManager.getInstance().getServerAuthConf();
    }

    public boolean isLocalLoginMode() {
        return SessionManager.getInstance().isLocalLoginMode();
    }

    public boolean canSycnRemoteUserGroup() {
        return SessionManager.getInstance().canSycnRemoteUserGroup();
    }

    public boolean enableUserManager() {
        return SessionManager.getInstance().enableUserManager();
    }

    //登录失败或屏幕解锁失败的延时时间
    public int getLoginOrUnlockFailedDelayTime() {
        // Falls back to 0 when the RPC call fails.
        int delay = 0;
        try {
            delay = RpcInvoker.getInstance().getInvaildLoginDelayTimePolicy();
        } catch (Exception e) {
            log.error("", e);
        }

        return delay;
    }
    
    private boolean isValidSSLPath(String path) {
        try {
            // Valid only if the path exists and is a directory; any exception also counts as
            // invalid.
            File sslpath = new File(path);
            if (sslpath.exists() && sslpath.isDirectory()) {
                return true;
            }
        } catch (Exception e) {
            log.error("SecurityBaseModuleImpl | checkSSLPath error", e);
        }
        return false;
    }
    
    public boolean login(String userName, char[] imtInfo, String terminal, String[] curIPPort,
            String curIPName) throws Exception {
        try {
            // The session and socket listener are set up only if the session was not logged out
            // during enterLogin. The finally block wipes the array and ends any host switch in
            // both cases.
            boolean isStLogin = false;
            boolean result = enterLogin(userName, imtInfo, terminal, isStLogin);
            if (!SessionManager.getInstance().isLogout()) {
                dealSessionAndRpc(userName, curIPPort, curIPName, result);
            }
            return result;
        } finally {
            doThingAferLogin(imtInfo);
        }
    }
    
    public boolean loginByST(String userName, char[] stInfo, String terminal, String[] curIPPort,
            String curIPName) throws Exception {
        try {
            boolean isStLogin = true;
            // Unlike login, the ST login always runs dealSessionAndRpc, whatever the session's
            // logout state is.
            boolean result = enterLogin(userName, stInfo, terminal, isStLogin);
            dealSessionAndRpc(userName, curIPPort, curIPName, result);
            return result;
        } finally {
            doThingAferLogin(stInfo);
        }
    }
    
    public boolean checkBeforeLogin(String[] curIPPort, String curIPName) throws Exception {
        // Checks the SSL path first, then the checker chain; the first failure stops the check and
        // returns false.
        if (!setSslCertificatesPath(curIPPort)) {
            return false;
        }
        if (!checkThingBeforeLogin(curIPPort, curIPName)) {
            return false;
        }
        return true;
    }
    
    private void doThingAferLogin(char[] imtInfo) {
        // The array is wiped again here, after enterLogin wiped it in its own finally. If the
        // session is logged out, a pending host switch is not marked as finished.
        SecurityRedLineUtil.clearArray(imtInfo);
        if (SessionManager.getInstance().isLogout()) {
            return;
        }
        DoubleHostSwitchHandler handler = DoubleHostSwitchHandler.getResumeTimeoutHandler();
        if (null != handler) {
            handler.setSwitchFinish();
        }
    }
    
    private void dealSessionAndRpc(String userName, String[] curIPPort,
            String curIPName, boolean result) {
        // A failed login closes the socket to the RPC URL. On success the listener goes into the
        // static field for handlePostLogin to register. curIPPort needs at least three entries,
        // and entry 1 must be a decimal integer, or Integer.valueOf throws NumberFormatException
        // before the field is assigned.
        if (!result) {
            RpcRequest.getSocketClient().close(RpcNaming.getURL());
        } else {
            // after activate session successfully, begin to register rpc
            // callback
            securiyShakehandListener = new RpcStatusListener(ActivateSessionHandler.
                    createAndRegisterActivateSessionHandler(SessionManager.getInstance().
                            getSecurityToken()),
                            DoubleHostSwitchHandler.createDoudleHostSwitchHandler( SessionManager.getInstance(),
                                    curIPName, curIPPort[0], userName, Integer.valueOf(curIPPort[1]), curIPPort[2]));
        }
    }
    
    private boolean enterLogin(String userName, char[] imtInfo, String terminal, boolean isStLogin) throws Exception {
        try {
            // Resets the status of the product login info before each attempt.
            SetLoginInfoToProduct.getInstance().initSetStatus();
            byte[] transferredImtInfo = CryptUtil.transferPassword(imtInfo);
            boolean result = false;
            DoubleHostSwitchHandler handler = DoubleHostSwitchHandler.getResumeTimeoutHandler();
            // During a double-host switch, the login reuses the handler's token and the password
            // bytes are not sent. Otherwise a normal login with the configured client type runs,
            // and success means SessionManager.login returned non-null.
            if (null != handler && handler.isSwitching()) {
                result = SessionManager.getInstance().
                        getLoginInfo( handler.getToken(), terminal);
            } else {
                int clientType = LoginUIConfig.getInstance().getClientType();
                result = (SessionManager.getInstance().login( userName, transferredImtInfo, terminal, clientType, isStLogin) != null);
                if (result) {
                    // The product login info gets the char array here, before the finally clause
                    // wipes it.
                    SetLoginInfoToProduct.getInstance().set(
                            userName, imtInfo, false);
                }
            }
            return result;
        } finally {
            SecurityRedLineUtil.clearArray(imtInfo);
        }
    }
    
    private boolean checkThingBeforeLogin(String[] curIPPort, String curIPName) throws Exception {
        // reset the exit flag
        GuiUtilForBase.resetExitFlag();
        // Checkers run in the order the factory returns them; the first one that fails closes the
        // RPC socket and ends the loop.
        List<IChecker> checkerList = CheckerFactory
                .getInstance().getCheckers( curIPPort, curIPName);
        for (IChecker checker : checkerList) {
            if (!checker.check()) {
                RpcRequest.getSocketClient().close(RpcNaming.getURL());
                return false;
            }
        }
        return true;
    }
    
    private boolean setSslCertificatesPath(String[] curIPPort) {
        // curIPPort[2] must be non-null. In sslservermode, a fifth entry naming an existing
        // directory sets imap.sslCertificatesPath to that path, and a path that does not exist
        // shows SSLPATH_NOT_EXIST and returns false. A blank or absent entry, or any other mode,
        // sets the property to an empty string.
        boolean isSupportSSL = curIPPort[2].equals( "sslservermode");
        if (isSupportSSL) {
            String sslPath = "";
            if (curIPPort.length > 4) {
                sslPath = curIPPort[4];
            }
            if (null != sslPath && !sslPath.trim().equals("")) {
                if (!isValidSSLPath(sslPath)) {
                    OptionPaneProxy4SmBase.showInformationDlg( FrameworkUtilities
                              .getMainFrame(), ResCenter.getInstance().getString("SSLPATH_NOT_EXIST"));
                    return false;
                }
                System.setProperty("imap.sslCertificatesPath", sslPath);
            } else {
                System.setProperty("imap.sslCertificatesPath", "");
            }
        } else {
            System.setProperty("imap.sslCertificatesPath", "");
        }
        log.info("SecurityBaseModuleImpl | login | System.getProperty(imap.sslCertificatesPath) is "
                + System.getProperty("imap.sslCertificatesPath"));
        return true;
    }
    
    public void reinitialize() {
        try {
            // Errors are only logged, so a failed status bar refresh does not reach the caller.
            setStatusBar();
        } catch (Exception e) {
            log.error(e, e);
        }
        
    } 
    
    /********************************** 动态内部类 **********************************/

    public class RpcStatusListener implements SocketClient.ConnectionStatusListener {

        /**
         * Told to stop resuming by connectionBroken while logged in, and by
         * removeConnectionStatusListener through stopResume.
         */
        private ActivateSessionHandler activateSessionHandler = null;

        /**
         * Consulted on reconnect timeout to tell a single host from two hosts and to perform the
         * switch.
         */
        private DoubleHostSwitchHandler doubleHostSwitchHandler = null;

        public RpcStatusListener(ActivateSessionHandler activateSessionHandler,
                DoubleHostSwitchHandler doubleHostSwitchHandler) {
            this.activateSessionHandler = activateSessionHandler;
            this.doubleHostSwitchHandler = doubleHostSwitchHandler;
        }

        public void stopResume() {
            activateSessionHandler.setStopResume();
        }

        public void connectionBroken(URI uri) {
            // Marks an exit as under way before anything else; connectionResumed resets the flag.
            // The resume stop and the dialog happen only while logged in.
            GuiUtilForBase.setToBeingExit();
            log.info("Receive connection broken.");
            if (FrameworkCommandProcessor.getInstance().isLogin()) {
                activateSessionHandler.setStopResume();
                LogoutDlg.show("Test_Reconnet_Server");
            }
        }

        public void connectionResumed(URI uri) {
            connectionResumed(uri, true);
        }

        public void connectionResumed(URI uri, boolean isShowDialog) {
            // Clears the exit flag that connectionBroken set.
            GuiUtilForBase.resetExitFlag();
            log.info("Receive connection resumed.");
            if (FrameworkCommandProcessor.getInstance().isLogin()) {
                try {
                    log.info("sendHeartBeat.");
                    // A heartbeat is sent first. A security error is handled as an invalid token;
                    // other errors are only logged and the method goes on.
                    RpcInvoker.getInstance().sendHeartBeat();
                } catch (RpcErrorSecurity e) {
                    log.info(" Error while sending heart beat. " + e, e);
                    GuiUtilForBase.handleInvalidTokenException(e.getMessage());
                } catch (Exception e) {
                    log.info("", e);
                }
                // connectionResumed(URI) and the RESUMEDIMMEDIATELY status both pass true, so on
                // these paths the logout dialog is always closed.
                if (isShowDialog) {
                    LogoutDlg.close();
                }
                try {
                    // Compares the local login mode with the server's. If the server mode cannot
                    // be read, the method returns before the comparison, and a security error is
                    // also handled as an invalid token.
                    int localAuthMode = SessionManager.getInstance().getLoginMode();
                    int asAuthMode = -1;
                    try {
                        asAuthMode = RpcInvoker.getInstance().getServerAuthConf().getLoginMode();
                    } catch (RpcErrorSecurity e) {
                        log.error("", e);
                        GuiUtilForBase.handleInvalidTokenException(e.getMessage());
                        return;
                    } catch (Exception e) {
                        log.error("", e);
                        return;
                    }
                    GuiUtilForBase.handleAuthModeChanged(
                            asAuthMode, localAuthMode);
                    GuiUtilForBase.setStatusBarWhenSysModeChange();
                    
                } catch (Exception e) {
                    log.error("", e);
                }
            }
        }

        public void reconnectCountout(URI uri) {
            log.info("Receive connection count out.");

            // With one host, a timeout only tells the user to log in again, and the listener stays
            // registered.
            if (doubleHostSwitchHandler.isSingleHost()) {
                // hint reconnect time over, need relogin
                LogoutDlg.show("Reach_Reconnect_Wait_Time");
                return;
            }

            // Connected with two server but client cannot connect to server
            removeConnectionStatusListener();
            // The static listener has been detached and told to stop resuming, and the socket is
            // closed, before the second host is tried.
            RpcRequest.getSocketClient().close(RpcNaming.getURL());
            if (doubleHostSwitchHandler.connectSecondHostForTimeout()) { // Connect to second server
                // If create session(startSwitchHost) with new host success, then we can remove the listener, but if fail, should not remove listener
                if (doubleHostSwitchHandler.startSwitchHost()) {
                    // Removes this instance directly, because the static field was already set to
                    // null above.
                    log.info("removeConnectionStatusListener begin:" + this);
                    RpcRequest.getSocketClient().removeConnectionStatusListener(this);
                    RpcRequest.getSocketClient().setResumeAction(null);
                    log.info("removeConnectionStatusListener end:" + this);
                }
            }
        }

        /**
         * statusChange sends RESTART to connectionResumed; this callback itself does nothing.
         */
        public void restartService(URI uri) {
        }

        public void statusChange(URI uri, SocketClient.ConnectionStatus status) {
            // Runs statusChange calls on this listener one at a time. BROKEN, RESUMED or RESTART,
            // RESUMEDIMMEDIATELY and RECONNECTIONCOUNTOUT each go to their own handler; any other
            // status is only logged.
            synchronized (this) {
                log.warn(status);
                if (status == SocketClient.ConnectionStatus.BROKEN) {
                    connectionBroken(uri);
                }

                if (status == SocketClient.ConnectionStatus.RESUMED
                        || status == SocketClient.ConnectionStatus.RESTART) {
                    connectionResumed(uri);
                }

                if (status == SocketClient.ConnectionStatus.RESUMEDIMMEDIATELY) {
                    connectionResumed(uri, true);
                }

                if (status == SocketClient.ConnectionStatus.RECONNECTIONCOUNTOUT) {
                    reconnectCountout(uri);
                }
            }
        }
    }
}
