/*
 * Turns a numeric version-check result into a two-element array of an error message and a result
 * constant, asking the user first when an automatic update is possible. Server versions are joined
 * into one display string for the messages.
 */
package com.beldatra.sm.client.base.auth;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.common.ResourceProxy4Base;

import java.awt.Component;

public class VersionCheckErrorInfo {
	private static IviewLogger log = IviewLogger.getLogger(VersionCheckErrorInfo.class);

	private static VersionCheckErrorInfo instance = new VersionCheckErrorInfo();
	
	public static VersionCheckErrorInfo getInstance() {
		return instance;
	}
	
	/**
	 * 获取版本校验失败时的返回信息<br>
	 * 
	 * @param checkResult 校验结果
	 * @param clientVersion 客户端版本
	 * @param serverVersion 服务器版本
	 * @return 版本校验失败时的返回信息
	 */
	public Object[] getVersionCheckErrorInfo(int checkResult, String clientVersion, String[] serverVersion) {
		// The message stays empty for results 0 and 1, whether or not the user accepts the update.
		String errMessage = "";
		int updateResult = BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;

		Component parentComponent = FrameworkUtilities.getMainFrame();

		// Only 0 and 1 change updateResult; 2, 3, 4 and any other value keep CHECK_VERSION_FAILED
		// and differ only in the message text.
		switch (checkResult) {
		case 0:
			updateResult = BaseConstants.CheckVersionResult.VESION_MATCHED;
			break;
		case 1:
			// A confirm return of 0 marks the update as wanted; any other return fails the check.
			String versionStr = ResourceProxy4Base.getInstance().getMergeString("NoMatched_NeedUpdate", 
					new String[] {getAllServerVersion(serverVersion), clientVersion});

			// update build or not
			if (0 == showConfirmDlg(parentComponent, versionStr)) {
				// Create the updater of other client.
				updateResult = BaseConstants.CheckVersionResult.VERSION_NEED_UPDATE;
			} else {
				updateResult = BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
			}
			break;
		case 2:
			errMessage = ResourceProxy4Base.getInstance().getMergeString("NoMatched_NeedManualUpdate", 
					new String[] {getAllServerVersion(serverVersion), clientVersion});
			break;
		case 3:
			errMessage = ResourceProxy4Base.getInstance().getResource("ClientVersionErr");
			break;
		case 4:
			errMessage = ResourceProxy4Base.getInstance().getResource("ServerVersionListErr");
			break;
		default:
			errMessage = ResourceProxy4Base.getInstance().getResource("CheckVersionErr");
			log.info("VersionChecker | checkVersion | product Check Version with error.");
			break;
		}

		// Callers get index 0 as the message and index 1 as the boxed int result.
		Object[] result = new Object[] { errMessage, updateResult };

		return result;
	}
	
	/**
	 * Null or empty input yields '--'. Otherwise each version is followed by the Stir resource and
	 * the final character is cut, e.g. {A, B} with a one-character separator ';' builds 'A;B;' and
	 * returns 'A;B'.
	 */
	private String getAllServerVersion(String[] serverVersion) {
		// Make string of server version arrays
		if ((null != serverVersion) && 0 != serverVersion.length) {
			StringBuffer sVersionBuf = new StringBuffer();

			for (int i = 0; i < serverVersion.length; i++) {
				sVersionBuf.append(serverVersion[i]);
				sVersionBuf.append(ResourceProxy4Base.getInstance().getResource("Stir"));
			}
			// Delete the last token.
			String sVersion = sVersionBuf.substring(0, (sVersionBuf.length() - 1));
			
			return sVersion;
		} 
		return "--";
	}
	
	private int showConfirmDlg(Component parentComp, String versionStr){
		return OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(parentComp, versionStr);
	}
	
}
