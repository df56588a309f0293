/*
 * Static GUI helper for the security client. It turns RPC errors, application errors and
 * invalid-token codes into dialogs, status-bar bubbles, kickouts, logouts or a process exit, and
 * hands most Swing work to the event dispatch thread. The shared volatile flag bExit keeps a
 * second terminal flow from starting: the kickout, unknown-token and exit flows set it before
 * their final dialog, and most display paths return early once it is set. The exit path stops the
 * event dispatchers and the heartbeat, pauses the lock window, and then, on the EDT, shows the
 * message, closes RpcNaming, runs an optional product pre-exit hook and calls System.exit(-1). The
 * timestamps delay1 and delay2 tie showBubble to stopBubble.
 */
package com.beldatra.sm.client.base.common;

import com.beldatra.base.rpc.InternalErrorUtil;
import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.RpcError;
import com.beldatra.external.dsf.base.rpc.RpcErrorMetMax;
import com.beldatra.external.dsf.base.rpc.RpcErrorSecurity;
import com.beldatra.external.dsf.base.rpc.RpcNaming;
import com.beldatra.external.sm.client.base.SessionService;
import com.beldatra.external.sm.client.base.product.interfaces.IPreExitAction;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.templates.statusbar.BubbleStatusBarItem;
import com.beldatra.iview.templates.textfield.ValidCharDocument;
import com.beldatra.iview.util.OptionPane;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.iview.util.format.TimeDateFormatUtil;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.SecurityBaseModule;
import com.beldatra.sm.client.base.SecurityBaseModuleImpl;
import com.beldatra.sm.client.base.auth.HeartBeatManager;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.config.SecurityConfig;
import com.beldatra.sm.client.base.event.LogEventDispatch;
import com.beldatra.sm.client.base.event.SMEventDispatch;
import com.beldatra.sm.client.base.sessionact.ActivateSessionHandler;
import com.beldatra.sm.client.loginui.LoginUIBaseModule;
import com.beldatra.sm.client.loginui.auth.LoginMgr;
import com.beldatra.sm.client.loginui.auth.LogoutDlg;
import com.beldatra.sm.client.loginui.common.GlobalUtil;
import com.beldatra.sm.client.loginui.common.LogoutProxy;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.common.proxy.rpc.RpcNamingProxy;
import com.beldatra.sm.client.loginui.common.proxy.rpc.RpcRequestProxy;

import java.awt.Component;
import java.awt.Dimension;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Nearly all state is static; the single instance exists so callers can use the instance methods
 * ending in Ex, each of which delegates to its static counterpart.
 */
public class GuiUtilForBase {

	// logger
	private static IviewLogger log = SMTraceProxy.getLogger(GuiUtilForBase.class);

	// the delay that show the count down hit message
	private static final int COUNTDOWN_MSG_DELAY = 30 * 1000;

	public static volatile boolean isLoginFinished = false;

	/**
	 * Set by showBubble and read by stopBubble, so the cancel message never replaces the countdown
	 * bubble less than one second after it appeared.
	 */
	private static long delay1 = 0;
	private static long delay2 = 0;

	/**
	 * When true, an unknown-token flow shows the change-pxx message and ends the process through
	 * preExit instead of logging out.
	 */
	private static boolean isChangePxxWhenLogin = false;

	// singleton instance
	private static GuiUtilForBase instance = new GuiUtilForBase();

	/**
	 * Marker value for handleKickoutConditionEx that selects the force-quit message instead of
	 * being treated as the name of the kicking user.
	 */
	private static final String OVER_TIME_KICTOUT_FLAGE = "OverLoginTime";

	/**
	 * When true, setStatusBarWhenSysModeChange refreshes the session manager's system mode and
	 * then clears this flag.
	 */
	public static boolean isSetSingleUserModeDelayed = false;

	/**
	 * Set by handleKickoutCondition before the bExit check in handleKickout, so it becomes true
	 * even if the kickout is then skipped.
	 */
	public static boolean bUserKickouted = false;
	
	/**
	 * marks this is an ssl client
	 */
	public static boolean isSSL = false;

	/**
	 * Keeps a second auth-mode-changed dialog from opening while one is still showing; it is
	 * cleared after the dialog call returns.
	 */
	private static boolean isAuthModeChangedMsgShow = false;
	
	/**
	 * Keeps a second invalid-token dialog from opening; it is cleared only after the dialog
	 * returns normally, so an exception inside that block leaves it true.
	 */
	private static boolean isInvalidTokenMsgShow = false;
	private boolean isBlockEvent;

	/**
	 * Read from worker threads and from queued EDT runnables; volatile makes a change visible to
	 * all of them. Once true, most handlers in this class return without showing anything.
	 */
	public static volatile boolean bExit = false;

	public static boolean isbExit() {
		
		return bExit;
	}

	public static void resetExitFlag() {
		// Logged at error level with a fresh Exception so the log records the stack of whoever
		// changed the flag.
		log.error("", new Exception("bExit is setting to false"));
		bExit = false;
	}

	public static void setToBeingExit() {
		log.error("", new Exception("bExit is setting to true"));
		bExit = true;
	}

	/**
	 * Constructor
	 */
	private GuiUtilForBase() {

	}

	/**
	 * @return GuiUtilForBase&
	 */
	public static GuiUtilForBase getInstance() {
		return instance;
	}

	public static void prepareToLogout() {
		log.info("GuiUtil | prepareToLogout | pauseLockWindow() ...");
		// Pauses the terminal lock window before a logout, the same step the kickout and exit
		// paths take.
		FrameworkUtilities.getTerminalManager().pauseLockWindow();
	}

	public void showMessageEx(String msg) {
		showErrorMessageWithInvokeLater(msg);

	}

	public String separateStringWith(String content, int width, String flg) {

		return OptionPane.separateStringWith(content, width, flg).toString();
	}

	/**
	 * Only RpcErrorMetMax is acted on; any other exception does nothing. When the error carries
	 * valid addresses, the address picked in the dialog becomes the current login server.
	 */
	public void showDetailMessageDlg(Exception e) {
		if (e instanceof RpcErrorMetMax) {
			RpcErrorMetMax error = (RpcErrorMetMax) e;

			if(error.getValidIps().size() > 0) {
				MaxConnectionMessageDlg dlg = new MaxConnectionMessageDlg(
						FrameworkUtilities.getMainFrame(), ResCenter.RES.getString("NoteTitle"),
						ResCenter.RES.getString("MetMAXConnection"),
								JOptionPane.INFORMATION_MESSAGE, error.getValidIps(), false);

				dlg.setVisible(true);
				// The selected row is read as soon as setVisible returns; a row of -1 (nothing
				// selected) fails the range check below, so nothing changes.
				int index = dlg.getDetailTable().getSelectedRow();

				if (index < error.getValidIps().size() && index >= 0) {
					URI uri = error.getValidIps().get(index);
					LoginMgr loginMgr = LoginUIBaseModule.getLoginUIBaseModuleRef().getLoginMgr();
					Vector<Vector<String>> serverInfo = loginMgr.getServerInfoVect();
					Iterator<Vector<String>> iterator = serverInfo.iterator();
					// Each server row stores the host at index 1 and the port as text at index 2;
					// a matching row only becomes current, and the server list is reloaded.
					while (iterator.hasNext()) {
						Vector<String> vector = iterator.next();
						if (vector.get(1).equals(uri.getHost())
								&& vector.get(2).equals(String.valueOf(uri.getPort()))) {
							loginMgr.setCurIPPort(uri.getHost(), String.valueOf(uri.getPort()));
							loginMgr.getUserLoginDlg().reloadloadServersData();
							return;
						}
					}
					// With no matching row, a new one is appended in the same layout: host, host,
					// port, mode, then two empty entries. The mode depends on whether the
					// lower-cased scheme contains 's': "https" gives sslservermode and "http"
					// gives commonservermode.
					Vector<String> serverInfoAsVector = new Vector<String>(0);
					serverInfoAsVector.add(uri.getHost());
					serverInfoAsVector.add(uri.getHost());
					serverInfoAsVector.add(String.valueOf(uri.getPort()));
					serverInfoAsVector.add(uri.getScheme()
							.toLowerCase()
							.indexOf('s') >= 0 ? "sslservermode" : "commonservermode");
					serverInfoAsVector.add("");
					serverInfoAsVector.add("");
					loginMgr.getServerInfoVect().add(serverInfoAsVector);
					loginMgr.setCurIPPort(uri.getHost(), String.valueOf(uri.getPort()));
					loginMgr.getUserLoginDlg().reloadloadServersData();
				}
			}
			else {
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(),
											ResCenter.RES.getString("MetMAX_ConnectFailed"));
			}

		}
	}

	/**
	 * @param mainString
	 * @param firstString
	 * @return
	 */
	public static String bundleString(String mainString, String firstString) {
		// Fills placeholder {0} of the MessageFormat pattern: "Wait {0} s" with "30" gives "Wait
		// 30 s". Single quotes in the pattern act as MessageFormat escapes.
		String bundledString = mainString;
		MessageFormat mf = new MessageFormat(bundledString);
		bundledString = mf.format(new String[] { firstString });
		return bundledString;
	}

	/**
	 * @param mainString
	 * @param firstString
	 * @param secondString
	 * @return
	 */
	public static String bundleString(String mainString, String firstString, String secondString) {
		String bundledString = mainString;
		MessageFormat mf = new MessageFormat(bundledString);
		// Same as the one-argument form, with {0} and {1}.
		bundledString = mf.format(new String[] { firstString, secondString });
		return bundledString;
	}

	public static void displayCentered(JDialog dialog) {
		ScreenToolKit.centerLocateToScreen(dialog);
		dialog.setVisible(true);
	}

	public boolean handleExceptionEx(Exception e) {
		return handleException(e);
	}

	/**
	 * bExit is checked at the moment of display, so a message queued before an exit began is
	 * dropped if the exit starts first.
	 */
	public static void showHintMessageWithInvokeLater(final String message) {

		if (SwingUtilities.isEventDispatchThread()) {
			if (bExit) {
				return;
			}
			OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), message);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (bExit) {
						return;
					}
					OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(),
							message);
				}
			});
		}
	}

	/**
	 * simple deal the corba exception
	 */
	public static boolean handleException(Exception e) {
		// Returns true when the exception was consumed and false when the caller must handle it.
		// Security errors go to token handling even during exit, because that method makes its own
		// bExit checks.
		if (e instanceof RpcErrorSecurity) {
			handleInvalidTokenException(e.getMessage());
			return true;
		} else if (e instanceof RpcError) {
			if (bExit) {
				return true;
			}

			log.error("", e);
			showHintMessageWithInvokeLater(ResCenter.RES.getString("corbaerror"));

			return true;

		} else if (e instanceof AppError) {
			AppError error = (AppError) e;
			// Only SM_MDP_ERROR is consumed; any other AppError code returns false.
			if (error.is("SM_MDP_ERROR")) {// corba not call ok
				if (bExit) {
					return true;
				}
				showHintMessageWithInvokeLater(ResCenter.RES.getString("corbaerror"));
				return true;
			}
			return false;

		} else if ("socket not connected.".equals(e.getMessage())) {
			if (bExit) {
				return true;
			}
			log.error("", e);
			log.info("socket not connected");
			showHintMessageWithInvokeLater(ResCenter.RES.getString("corbaerror"));

			return true;
		}
		return false;
	}

	public static void dealWithAppError(final AppError err) {

		// Any error code not listed here produces no message.
		if (err.is("SM_EXCEED_RIGHT")) {
			showHintMessageWithInvokeLater(ResCenter.RES.getString("errexcrigtxt0"));

		} else if (err.is("SM_MIT_ERROR") || err.is("SM_DB_ERROR")
				|| err.is("SM_DATABASE_FAILURE")) {
			showHintMessageWithInvokeLater(ResCenter.RES.getString("errmiterrtxt0"));
		}
		else if (err.is("BAD_PARAM")) {
			showHintMessageWithInvokeLater(ResCenter.RES.getString("err_BAD_PARAM"));
		}
		else if (err.is("SM_MDP_ERROR")) {
			showHintMessageWithInvokeLater(ResCenter.RES.getString("corbaerror"));
		}
	}

	/**
	 * @param field
	 * @param maxLength
	 */
	public static void initInValidTextField(JTextField field, int maxLength) {

		// setDocument discards the field's text, so the text is saved first and then set again
		// through the new document.
		String text = field.getText();
		field.setPreferredSize(new Dimension(field.getPreferredSize().width, BaseConstants.Common.FIELD_HEIGHT));
		ValidUserPasswordDocument inValidCharDocument = new ValidUserPasswordDocument(maxLength);
		field.setDocument(inValidCharDocument);
		field.setText(text);
	}

	/**
	 * @param field
	 * @param maxLength
	 * @param str
	 */
	public static void initValidTextField(JTextField field, int maxLength, String str) {

		String text = field.getText();
		field.setPreferredSize(new Dimension(field.getPreferredSize().width, BaseConstants.Common.FIELD_HEIGHT));
		ValidCharDocument validCharDocument = new ValidCharDocument(maxLength, str);
		field.setDocument(validCharDocument);
		field.setText(text);
	}

	public static void showErrorMessageWithInvokeLater(String message) {

		// This is the only bExit check on this path, and it runs on the calling thread;
		// showErrorInfo itself always displays.
		if (bExit) {
			return;
		}
		showErrorInfo(message);
	}

	public static void showErrorInfo(String message) {

		// The main frame is looked up on the calling thread before the dialog is dispatched.
		final Component component = FrameworkUtilities.getMainFrame();
		if (SwingUtilities.isEventDispatchThread()) {
			OptionPaneProxy4SmBase.showInformationDlg(component, message);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					OptionPaneProxy4SmBase.showInformationDlg(component, message);
				}
			});
		}

	}

	public void handleModeSwitchEx(int waitSeconds) {
		handleModeSwitch(waitSeconds);

	}

	/**
	 * handle the action when the system mode is switch to single.
	 * 
	 * @param waitSeconds
	 *            void
	 */
	public static void handleModeSwitch(int waitSeconds) {

		String description = null;

		// A waitSeconds of zero or less exits at once. For example, 30 puts "30" into
		// System_Mode_Change1 and shows it as a bubble that hides after COUNTDOWN_MSG_DELAY.
		if (waitSeconds <= 0) {
			// exit
			description = ResCenter.RES.getString("Switch_To_SingleMode_Exit");
			handleExitAction(description);
		} else {
			// bubble message
			description = bundleString(ResCenter.RES.getString("System_Mode_Change1"),
					Integer.toString(waitSeconds));
			showBubble(description);
		}
	}

	public void handleKickoutConditionEx(String desc) {
		// The OverLoginTime marker builds the force-quit text with the current time and calls
		// handleKickout directly, so bUserKickouted is not set; any other value is treated as the
		// name of the kicking user.
		if (OVER_TIME_KICTOUT_FLAGE.equals(desc)) {
			String errorDescription = ResCenter.getInstance().getMergeString(
					"userForceQuit",
					new String[] { TimeDateFormatUtil.convertFromUTC(System.currentTimeMillis()) });
			handleKickout(errorDescription);
		} else {
			handleKickoutCondition(desc);
		}
	}

	/**
	 * @param tokenInvalidError
	 *            void
	 */
	public static void handleInvalidTokenException(String tokenInvalidError) {

		log.info("GuiUtil | handleInvalidTokenException | Invalid Token: " + tokenInvalidError);
		// The token error message is parsed as "prefix:code"; -1 means no code could be read.
		int type = getTokenInvalidType(tokenInvalidError);

		// The reported internal error id is offset by the parsed type.
		InternalErrorUtil.printInternalError("Security", 201392279 + type, "Invalid user token.");
		// An unreadable code only shows an error dialog; no logout or exit follows.
		if (type == -1) {
			if (bExit) {
				return;
			}
			
			if (SwingUtilities.isEventDispatchThread()) {
				OptionPaneProxy4SmBase.showErrorDlg(FrameworkUtilities.getMainFrame(),
										ResCenter.RES.getString("getUnkonwnToken"));
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						OptionPaneProxy4SmBase.showErrorDlg(FrameworkUtilities.getMainFrame(),
											ResCenter.RES.getString("getUnkonwnToken"));

					}
				});
			}
			return;
		}
		
		if (bExit) {
			return;
		}

		// Code 0 means kicked out by another user, 1 means a switch to single mode, and 4 to 9
		// exit with a specific message each; any other code, such as 2 or 3, first tries a
		// one-time session reactivation.
		if (type == 0) {

			handleKickoutCondition(ResCenter.RES.getString("anotheruser"));
		} else if (type == 1) {
			handleModeSwitch(0);
		} else if(type == 5){
			handleExitAction(ResCenter.RES.getString("InvalidToken_UserDeleted"));
		} else if(type == 6){
			handleExitAction(ResCenter.RES.getString("InvalidToken_SingleSessionMode"));
		} else if(type == 8){
			handleExitAction(ResCenter.RES.getString("InvalidToken_OverMaxLink"));
		} else if(type == 7){
			handleExitAction(ResCenter.RES.getString("InvalidToken_OverMaxSession"));
		} else if(type == 4){
			handleExitAction(ResCenter.RES.getString("InvalidToken_UserInvalid"));
		} else if(type == 9){
			handleExitAction(ResCenter.RES.getString("InvalidToken_NotInDuration"));
		} else {
			// other unknown token
			ActivateSessionHandler handler = ActivateSessionHandler.getActivateSessionHandler();
			// If reactivation succeeds, only the communication-error hint is shown and the session
			// stays; otherwise the unknown-token logout runs.
			if (null != handler && handler.activateSessionOnce()) {
				showHintMessageWithInvokeLater(ResCenter.RES.getString("corbaerror"));
				return;
			}
			handleUnKnownToken(false);
		}
	}

	/**
	 * @param tokenValidError
	 * @return
	 */
	private static int getTokenInvalidType(String tokenValidError) {
		// The split must give exactly two parts: "x:5" yields 5. A non-numeric second part makes
		// Integer.valueOf throw NumberFormatException out of this method.
		String[] error = GlobalUtil.dealSplitToGlobal(tokenValidError, ":");
		if(error!=null  && error.length == 2)
			return Integer.valueOf(error[1]).intValue();
		return -1;
	}

	/**
	 * shows the kickout message and logs out the system.
	 * 
	 * @param kickUser
	 *            if kickUser is null or empty, means the userForceQuit
	 */
	public static void handleKickoutCondition(String kickUser) {
		bUserKickouted = true;
		String errorDescription = "";
		// A null or empty name selects the force-quit message, which carries only the time.
		if (kickUser != null && !"".equals(kickUser)) {
			errorDescription = ResCenter.getInstance().getMergeString(
					"kickoutuser",
					new String[] { kickUser, TimeDateFormatUtil.convertFromUTC(System.currentTimeMillis()) });
		} else {
			errorDescription = ResCenter.getInstance().getMergeString(
					"userForceQuit",
					new String[] { TimeDateFormatUtil.convertFromUTC(System.currentTimeMillis()) });
		}
		handleKickout(errorDescription);
	}

	/**
	 * @param errorDescription
	 *            void
	 */
	public static void handleKickout(String errorDescription) {

		// Checked here so the lock window is not paused once an exit has begun; the EDT step
		// checks again because another flow may set bExit in between.
		if (bExit) {
			return;
		}

		log.info("pauseLockWindow() ...");
		FrameworkUtilities.getTerminalManager().pauseLockWindow();

		handleKickoutInEDT(errorDescription);
		
	}

	private static void handleKickoutInEDT(final String errorDescription) {
		if (SwingUtilities.isEventDispatchThread()) {
			if (bExit) {
				return;
			}

			// Set before the dialog, so other flows that reach a bExit check while it is showing
			// back off.
			setToBeingExit();
			
			OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(),	errorDescription);
			log.info("logoutImmediately begin");
			LogoutProxy.getInstance().logoutImmediately();
		} else {
			// Re-queued onto the EDT, where the recursive call takes the first branch.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					handleKickoutInEDT(errorDescription);
				}
			});
		}
	}

	public void handleExitActionEx(String errorDescription) {
		handleExitAction(errorDescription);
	}

	/**
	 * @param unlockingTerminalFlag
	 */
	public static void handleUnKnownToken(boolean unlockingTerminalFlag) {
		// Passing true bypasses the bExit guard, so this flow still runs after an exit has begun.
		log.error("when unlocking terminal " + unlockingTerminalFlag);
		if (!unlockingTerminalFlag && bExit) {
			return;
		}
		// The connection listener is removed and RpcNaming is closed before any dialog appears.
		SecurityBaseModuleImpl.removeConnectionStatusListener();
		clearConnection();
		processAfterUnkownTokenInEDT(unlockingTerminalFlag);
		
	}

	private static void processAfterUnkownTokenInEDT(final boolean unlockingTerminalFlag) {
		
		if (SwingUtilities.isEventDispatchThread()) {
			if (!unlockingTerminalFlag && bExit) {
				log.info("is bExit, so return");
				return;
			}
			
			// bExit is set even when the dialog is already showing and this call returns at the
			// next check.
			setToBeingExit();
			if (isInvalidTokenMsgShow) {
				log.info("The invalid Token tip dialog has showed, return directly.");
				return;
			}
			
			isInvalidTokenMsgShow = true;
			
			try {
				// On the change-pxx path the dialog is followed by preExit, which ends the
				// process. Otherwise preLogout runs before the dialog, and the logout dialog is
				// closed before logout.
				if(isChangePxxWhenLogin){
					OptionPane.showErrorDialog(FrameworkUtilities.getMainFrame(),
							ResCenter.RES.getString("InvalidToken_NoSession_ChangePxx"));
					isInvalidTokenMsgShow = false;
					log.info("show invalid token when changpxx");
					preExit();
				} else {
					LogoutProxy.getInstance().preLogout();
					OptionPane.showErrorDialog(FrameworkUtilities.getMainFrame(),
							ResCenter.RES.getString("InvalidToken_NoSession"));
					isInvalidTokenMsgShow = false;
					log.info("show invalid token");
					LogoutDlg.close();
					LogoutProxy.getInstance().logout();
				}
			} catch (Exception e) {
				log.error("", e);
			}
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					processAfterUnkownTokenInEDT(unlockingTerminalFlag);
				}
			});
		}
		
	}

	/**
	 * stops the event dispatchers and the heart beat, then shows the message and exits the system
	 */
	public static void handleExitAction(String errorDescription) {
		// Does nothing once bExit is set; handleExitInEDT checks again on the EDT.
		if (bExit) {
			return;
		}

		SecurityBaseModuleImpl.removeConnectionStatusListener();
		// Failures while stopping are swallowed so that the lock-window pause and the exit still
		// happen.
		try {
			SMEventDispatch.getInstance().stop();
			LogEventDispatch.getInstance().stop();

			HeartBeatManager.getInstance().stop();
		} catch (Exception e) {
			log.info("GuiUtil | handleExitAction | catch exception.");
		}

		log.info("GuiUtil | handleExitAction | pauseLockWindow() ...");
		FrameworkUtilities.getTerminalManager().pauseLockWindow();

		handleExitInEDT(errorDescription);
	}

	/**
	 * shows the exit message and exits, always in the EDT
	 * 
	 * void
	 */
	private static void handleExitInEDT(final String errorDescription) {

		if (SwingUtilities.isEventDispatchThread()) {
			if (bExit) {
				return;
			}
			// Set before the dialog, as in the kickout path, so concurrent flows back off.
			setToBeingExit();
			OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(),
					errorDescription);
			clearConnection();
			log.info("GuiUtil | handleExitAction | System.exit ( -1 )");

			// preExit ends the process with System.exit(-1) whether or not a product hook is
			// configured.
			preExit();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					handleExitInEDT(errorDescription);
				}
			});
		}
	}

	public static void clearConnection() {
		// Failures are only logged, so the exit and logout paths carry on after a failed close.
		try { // close the rpcNaming
			log.info("close rpcNaming when login fail...");
			RpcNaming.close();
		} catch (Exception e) {
			log.error("close rpcNaming with error when login fail.", e);
		}
	}

	/**
	 * Loads the class named in SecurityConfig through its public no-argument constructor. A
	 * missing name, a missing class or a wrong type returns null, and the exit then proceeds
	 * without a hook.
	 */
	private static IPreExitAction getProductIPreExitActionInterface() {
		try {
			String productClassName = SecurityConfig.getInstance()
					.getProductPreExitActionClassPath();
			if (null == productClassName || productClassName.isEmpty()) {
				return null;
			}
			Class<?> productClass = Class.forName(productClassName);
			return (IPreExitAction) productClass.getConstructor().newInstance();
		} catch (Exception e) {
			log.error("GuiUtil | getProductIPreExitActionInterface with error.", e);
			return null;
		}
	}
	
	private static void preExit() {
		// If a hook exists, a timer calls exit ten seconds later in case doPreExitAction blocks.
		// The finally block calls exit right after the hook returns or throws, and also when there
		// is no hook.
		final int TIMEOUT = 10000;	//10s
		try {
			IPreExitAction preExitAction = getProductIPreExitActionInterface();
			if (preExitAction != null) {
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					public void run() {
						log.info("GuiUtil | PreExit | exit().");
						exit();
					}
				}, TIMEOUT);
				
				log.info("GuiUtil | PreExit | begin to doPreExitAction.");
				boolean bSeccuse = preExitAction.doPreExitAction();
				log.info("GuiUtil | PreExit | doPreExitAction return:" + bSeccuse);
			}
		}catch (Exception e) {
			log.error("", e);
		}finally{
			exit();
		}
	}

	/**
	 * The message is applied only while logged in, and auto-hide is turned off so it stays until
	 * replaced.
	 */
	public static void showRightChangeBubble(String message) {

		final BubbleStatusBarItem bar = (BubbleStatusBarItem) FrameworkUtilities
				.getStatusBarManager().getStatusBarItem("Bubble");
		bar.setName("SM_StatusBar_TextItem");
		
		if (SwingUtilities.isEventDispatchThread()) {
			if (FrameworkCommandProcessor.getInstance().isLogin()) {
				bar.setMessage(message);
				bar.setEnableAutoHide(false);
			}
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (FrameworkCommandProcessor.getInstance().isLogin()) {
						bar.setMessage(message);
						bar.setEnableAutoHide(false);
					}
				}
			});
		}

	}

	public static void showBubble(String message) {
		
		final BubbleStatusBarItem bar = (BubbleStatusBarItem) FrameworkUtilities
				.getStatusBarManager().getStatusBarItem("Bubble");
		// Recorded on the calling thread before dispatch; stopBubble measures elapsed time from
		// here.
		delay1 = System.currentTimeMillis();
		if(SwingUtilities.isEventDispatchThread())
		{
			bar.setName("SM_StatusBar_TextItem");		
			bar.setMessage(message);
			bar.setEnableAutoHide(true);
			bar.setHideDelayTime(COUNTDOWN_MSG_DELAY);
		}else {
			final BubbleStatusBarItem tempBar = bar;
			final String tempMessage = message;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tempBar.setName("SM_StatusBar_TextItem");		
					tempBar.setMessage(tempMessage);
					tempBar.setEnableAutoHide(true);
					tempBar.setHideDelayTime(COUNTDOWN_MSG_DELAY);

				}
			});
		}

	}

	public void cancelModeSwitchEx() {

		cancelModeSwitch();
	}

	public static void cancelModeSwitch() {
		// stop bubble
		stopBubble();

	}

	/**
	 * stop the bubble
	 */
	public static void stopBubble() {
		final BubbleStatusBarItem bar = (BubbleStatusBarItem) FrameworkUtilities
				.getStatusBarManager().getStatusBarItem("Bubble");
		delay2 = System.currentTimeMillis();
		// If stopBubble follows showBubble within a second, it sleeps for the rest: an elapsed
		// time of 300 ms gives a 700 ms sleep on the calling thread, which can be the EDT. If
		// showBubble never ran, delay1 is 0, so elapsed is large and there is no sleep.
		long elapsed = delay2 - delay1;
		if (elapsed < 1000) {
			try {
				Thread.sleep(1000 - (int) elapsed);
			} catch (InterruptedException ex) {
				log.error("GuiUtil | stopBubble | sleep with error.", ex);
				
			}

		}
		// Replaces the countdown bubble with the System_Mode_Change5 message, which hides after
		// 5000 ms.
		final String description = ResCenter.RES.getString("System_Mode_Change5");
		if(SwingUtilities.isEventDispatchThread())
		{
			bar.setName("SM_StatusBar_TextItem");
			bar.setMessage(description);
			bar.setEnableAutoHide(true);
			bar.setHideDelayTime(5000);
		}else {
			final BubbleStatusBarItem tempBar = bar;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tempBar.setName("SM_StatusBar_TextItem");
					tempBar.setMessage(description);
					tempBar.setEnableAutoHide(true);
					tempBar.setHideDelayTime(5000);
				}
			});
		}

	}

	/**
	 * asks a non-admin user whether to logout when the binding relation changed
	 */
	public static void handleUserGroupChanged() {
		// Admin users are never prompted. The login state is checked on the EDT when the prompt
		// would show, and a result of 0 (yes) logs out at once.
		if (!SessionService.getInstance().isAdminUser()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (FrameworkCommandProcessor.getInstance().isLogin()) {
						if (0 == OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(
								FrameworkUtilities.getMainFrame(),
								ResCenter.RES.getString("Binding_Relation_Changed"))) {
							log.info("user click yes! ");
							LogoutProxy.getInstance().logoutImmediately();
						} else {
							log.info("user click no! ");
						}
					}
				}
			});
		}
	}

	/**
	 * @param b
	 */
	public void setBlockEvent(boolean b) {
		this.isBlockEvent = b;
	}

	/**
	 * @return
	 */
	public boolean isBlockEvent() {
		return this.isBlockEvent;
	}

	public static void exit() {
		// Ends the JVM with status -1; this is how every exit path here finishes.
		System.exit(-1);

	}

	public static void handleAuthModeChanged(final int newMode, final int localAuthMode) {
		log.info("local auth mode is : " + localAuthMode + ", AS' auth mode is : " + newMode);
		// Equal modes need no action. Otherwise the dialog is queued with the bExit and
		// single-dialog guards; preLogout runs before it and logout after it.
		if (newMode == localAuthMode) {
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (bExit) {
					return;
				}
				if(isAuthModeChangedMsgShow){
					log.info("The AuthMode changed msg dialog has displayed.");
					return;
				}
				isAuthModeChangedMsgShow = true;
				LogoutProxy.getInstance().preLogout();
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), 
									ResCenter.RES.getString("AuthMode_is_Chaged"));
				isAuthModeChangedMsgShow = false;
				LogoutProxy.getInstance().logout();
			}
		});
	}
	
	public static void setStatusBarWhenSysModeChange() {
		// All work is queued to the EDT, and any exception there is logged only at debug level.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					if(bExit){
						return;
					}
					
					if (isSetSingleUserModeDelayed) {
						SecurityBaseModule.getSecuityModuleRef().getSessionManager()
								.resetCurrentSysModel();

						// Only maintenance mode updates the status-bar tooltip; in other modes the
						// tooltip is left as it was.
						if (SecurityBaseModule.getSecuityModuleRef().getSessionManager()
								.getSystemMode() == BaseConstants.SystemMode.MAINTENANCE_MODE) {
							SecurityBaseModule.getSecuityModuleRef().getStatusBarSettingProxy()
									.setSystemModelMessageItemTooltip(
											ResCenter.RES.getString("maintenencemode"));
						}
						isSetSingleUserModeDelayed = false;
					}
				} catch (Exception e) {
					log.debug("", e);
				}

			}
		});
	}
	
	public static String getMsgString(Object msg){
		// A null message becomes "" instead of throwing.
		return msg==null?"":msg.toString();
	}
	

	public static void setChangePxxWhenLogin(boolean isChangePxxWhenLogin) {
		GuiUtilForBase.isChangePxxWhenLogin = isChangePxxWhenLogin;
	}
	
	public static boolean isSecurityServiceException(){
		return isSMServiceException();
	}
	
	/**
	 * Probes the service with a getPolicy call. It returns true only when the call fails with an
	 * SM_MDP_ERROR AppError, showing the hint unless exiting; success or any other error returns
	 * false.
	 */
	private static boolean isSMServiceException() {
		try{
			RpcRequestProxy reqPolicy = RpcNamingProxy.getInstance().createRequest(
					"sm.ds.base.sysparammgr.getPolicy");
			reqPolicy.invoke();
		}catch(Exception ex){
			log.error("", ex);
			if (ex instanceof AppError) {
				AppError error = (AppError) ex;
				if (error.is("SM_MDP_ERROR")) {// corba not call ok
					if (bExit) {
						return true;
					}
					showHintMessageWithInvokeLater(ResCenter.RES.getString("corbaerror"));
					return true;
				}
			}
		}
		return false;
	}

}
