/*
 * Checks at login whether a legal notice must be accepted. It fetches the notice through the
 * session manager under a SyncCommand with the main frame as parent. When the notice is enabled,
 * the user must agree in a dialog before login continues.
 */
package com.beldatra.sm.client.base.auth.checker;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.SyncCommand;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.model.LawInfo;
import com.beldatra.sm.client.loginui.auth.checker.AbstractChecker;
import com.beldatra.sm.client.loginui.common.OptionDlg;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

public class LawChecker extends AbstractChecker {
	private IviewLogger log = SMTraceProxy.getLogger(LawChecker.class);

	private SessionManager sessionManager;
	private GuiUtilForBase guiUtil;
	private ResCenter resCenter;
	private String[] curIPPort;
	
	public LawChecker(SessionManager sessionManager, String[] curIPPort, GuiUtilForBase guiUtil,
			ResCenter resCenter){
		this.sessionManager = sessionManager;
		this.guiUtil = guiUtil;
		this.resCenter = resCenter;
		this.curIPPort = curIPPort;
	}

	public boolean check() {
		// The notice is only checked when both host and port are set; otherwise check passes.
		if (curIPPort[0] != null && curIPPort[1] != null
				&& !isReadLawFileSuccess(sessionManager, guiUtil, resCenter)) {
			log.info("LawChecker | check | get result with false");
			
			return false;
			
		}
		return true;
	}

	private boolean isReadLawFileSuccess(final SessionManager sessionManager, GuiUtilForBase guiUtil,
			ResCenter resCenter) {
		boolean isLawOpen = false;
		// These defaults are never read on failure, since every fetch error returns early from the
		// catch.
		String lawContent = "";
		
		try {
			SyncCommand syn = new SyncCommand(){
				public Object call() throws Exception {
					return sessionManager.getLawInfo();
				}
			};

			// On failure, a recorded exception is rethrown into the catch below, so the fetch
			// error is logged and login goes on.
			boolean synOK = syn.startCall(FrameworkUtilities.getMainFrame(), true);
			if(!synOK){
				Exception ex  = syn.getException();
				if(ex != null){
					throw ex;
				}
			}

			LawInfo lawInfo = (LawInfo) syn.getResult();

			isLawOpen = lawInfo.isShow;
			lawContent = lawInfo.info;
		} catch (Exception e) {
			log.error("LawChecker | isReadLawFileSuccess with error.", e);

			// 获取法律信息失败时，登录不显示法律声明
			return true;
		}
		// Three outcomes: a disabled notice passes, agreeing passes, and any other dialog answer
		// blocks login.
		if (isLawOpen) {
			// 如果阅读法律通过 (6: agree)
			if (OptionDlg.AGREE == OptionDlg.showAgreeDisAgreeDialog(FrameworkUtilities.getMainFrame(),
					lawContent, resCenter.getString("LawDeclare"))) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

}
