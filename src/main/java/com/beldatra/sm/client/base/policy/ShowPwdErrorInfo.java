/*
 * Turns a password-policy failure into a dialog on the main frame, or into message text for
 * callers that show it themselves. show() takes an AppError, reads the failing policy name from
 * its detail and picks a resource message. For length and count policies it goes through
 * showPolicyMessage, which reads the current policy values from PolicyService and fills them into
 * the text. Outside iPass mode the hook object given to the constructor runs before the dialog for
 * two policies and after it for every recognised one, and isAdmin decides which minimum a
 * MaxPwdLength failure is compared with. The getPolicyErrorMsg overloads return text instead of
 * showing it, and the int overload first maps a numeric error code to a policy name.
 */
package com.beldatra.sm.client.base.policy;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.policy.PolicyConstant.PasswordPolicyErrorCode;
import com.beldatra.sm.client.base.policy.service.PolicyService;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

public class ShowPwdErrorInfo {
	private static IviewLogger log = SMTraceProxy.getLogger(ShowPwdErrorInfo.class);
	/**
	 * Read only by showPolicyMessage in the MaxPwdLength case, where true compares
	 * SuperUserMinPwdLength instead of MinPwdLength against the maximum.
	 */
	private boolean isAdmin = false;//是否是管理员修改密码

	public void setIsAdmin(boolean b) {
		isAdmin = b;
	}

	public boolean getIsAdmin() {
		return isAdmin;
	}

	/**
	 * The hook is stored as given and must not be null once show() handles a recognised policy
	 * outside iPass mode, because the after hook is then always called.
	 */
	public ShowPwdErrorInfo(IDoSomethingWhenShowPwdPolicyErrorInfo doSmgObj) {
		this.doSomethingObj = doSmgObj;
	}

	/**
	 * Returns true when a policy-check error got a dialog, false when the error has another code
	 * or names a policy not listed here; in the false case nothing is shown and no hook runs.
	 */
	public boolean show(AppError appError) {
		String policyName = "";
		if (appError.is("SM_PWD_POLICY_CHECK_ERR")) {
			policyName = appError.getDetail("policyname");
			try {
				// In iPass mode the raw policy name becomes the dialog text and the method returns
				// at once, skipping both hooks; if the mode lookup throws, the exception is only
				// logged and the per-policy handling below runs.
				if (SessionManager.getInstance().isIPassMode()) {
					OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
							.getMainFrame(), policyName);
					return true;
				}
			} catch (Exception e) {
				log.error("", e);
			}
			// Each branch maps one policy name to its message: those that call showPolicyMessage
			// get the current policy value filled in, the others show a fixed resource string.
			if (policyName.equals("UsedPassDict")) {
				// Only this branch and Complex call the before hook.
				doSomethingObj
						.doSomethingBeforeShowInfo(policyName);
				showPolicyMessage(policyName, "PwdCanNotInDicDesc",
						"PwdCanNotInDicDesc");

			} else if (policyName.equals("Complex")) {
				doSomethingObj
						.doSomethingBeforeShowInfo(policyName);
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
						.getMainFrame(), ResCenter.RES
						.getString("PwdCanNotContainsIncOrDecStrDesc"));
			} else if (policyName.equals("EnPwdRevUName")) {
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
						.getMainFrame(), ResCenter.RES
						.getString("PwdRevUNameDesc"));
			} else if (policyName.equals("MaxPwdLength")) {
				showPolicyMessage(policyName, "PwdMaxLengthCheckDesc",
						"PwdMaxLengthCheckDesc");
			} else if (policyName.equals("MinPwdLength")) {
				showPolicyMessage(policyName, "PwdMinLengthCheckDesc",
						"PwdMinLengthCheckDesc");
			} else if (policyName.equals("MaxPwdValidDays")) {
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
						.getMainFrame(), ResCenter.RES
						.getString("TimeIntervalLimit_NoModifyPassword"));
			} else if (policyName.equals("MinPwdValidDays")) {
				// Shares its message with MaxPwdValidDays.
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
						.getMainFrame(), ResCenter.RES
						.getString("TimeIntervalLimit_NoModifyPassword"));
			} 
			else if (policyName.equals("SuperUserMinPwdLength")) {
                // Uses the same message keys as MinPwdLength; showPolicyMessage treats its
                // equal-to-maximum case separately.
                showPolicyMessage(policyName, "PwdMinLengthCheckDesc",
                        "PwdMinLengthCheckDesc");
            }
			else if (policyName.equals("MinAlphabetNum")) {
				//字符name为MinAlphabetNum，OptionPaneProxy4SmBase.showInformationDlg的参数为提示的内容
				showPolicyMessage(policyName, "PwdCharsCheckDesc",
						"pwdcannotcontaincharacters");
			} else if (policyName.equals("MinLowercaseNum")) {
				showPolicyMessage(policyName, "PwdLowerCharsCheckDesc",
						"pwdcannotcontainlowcharacters");
			} else if (policyName.equals("MinNumberNum")) {
				showPolicyMessage(policyName, "PwdMinNumbersCheckDesc",
						"pwdcannotcontainnumber");
			} else if (policyName.equals("MinSpecCharNum")) {
				showPolicyMessage(policyName, "PwdSpacialCharsCheckDesc",
						"pwdcannotcontainspecial");
			} else if (policyName.equals("MinUppercaseNum")) {
				showPolicyMessage(policyName, "PwdUpperCharsCheckDesc",
						"pwdcannotcontainuppercharacters");
			} else if (policyName.equals("MinNewOldPwdDiffNum")) {
				showPolicyMessage(policyName, "PwdMinNewOldPwdDiffNumDesc",
						"PwdMinNewOldPwdDiffNumDesc");
			} else if (policyName.equals("PwdExpireTipDays")) {
				showPolicyMessage(policyName, "PwdMinNewOldPwdDiffNumDesc",
						"PwdMinNewOldPwdDiffNumDesc");
			} else if (policyName.equals("MaxSameSubstringLenWithName")) {
				showPolicyMessage(policyName, "PwdCanNotContainsUserNameDesc",
						"PwdCanNotContainsUserNameDesc");
			} else if (policyName.equals("PasswordRepeatSeqCount")) {
				showPolicyMessage(policyName, "PwdRepeatTimeDesc",
						"PwdRepeatTimeDesc");
			} else if (policyName.equals("PasswordRepeatSeqCharacterNum")) {
				showPolicyMessage(policyName, "PwdRepeatSequenceLenDesc",
						"PwdRepeatSequenceLenDesc");
			} else if (policyName.equals("MaxHistoryPassCount")) {
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
						.getMainFrame(), ResCenter.RES
						.getString("PwdNotSimilarityNumberDesc"));
			} else if (policyName.equals("HistoryPassCharacterNum")) {
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
						.getMainFrame(), ResCenter.RES
						.getString("PwdContainsSimilarityWithSequenceLenDesc"));
			} else if (policyName.equals("HackerPassword")) {
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
						.getMainFrame(), ResCenter.RES
						.getString("PwdCanNotInHackerDesc"));
			} else if (policyName.equals("PwdHisMonth")) {
				showPolicyMessage(policyName, "PwdNotHistoryPasswordRepeatMonthCheckDesc",
						"PwdNotHistoryPasswordRepeatMonthCheckDesc");
			} else if (policyName.equals("NotAllowRestrictedChar")) {
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
						.getMainFrame(), ResCenter.RES
						.getString("NOT_ALLOW_RESTRICTED_CHAR"));
			} else {
				// Unknown names leave before the after hook so the caller can handle them itself.
				return false;
			}
			doSomethingObj.doSomethingAfterShowInfo(policyName);
			return true;
		}
		return false;
	}

	/**
	 * 显示策略的提示
	 * 
	 * @param policyName
	 * @param policyResName
	 * @param defaultResValue
	 */
	private void showPolicyMessage(String policyName, String policyResName,
			String defaultResValue) {
		// All three length values are read up front because the equal-length checks below need
		// them whatever policy is being shown.
		Integer minValue = PolicyService.getInstance().getPolicyValue(
				"MinPwdLength");
        
        //初始化SuperUserMinPwdLength策略值
        Integer adminMinValue = PolicyService.getInstance().getPolicyValue(
                "SuperUserMinPwdLength");
		Integer maxValue = PolicyService.getInstance().getPolicyValue(
				"MaxPwdLength");
		// Equal minimum and maximum mean the password must be exactly that long, so one special
		// message replaces the normal one; min 8 and max 8 show MinPwdLengthSameWithMaxPwd filled
		// with 8.
		if ("MinPwdLength".equals(policyName)) {
			if (minValue.intValue() == maxValue.intValue()) {
				showSpecialHandleMessage(maxValue, ResCenter.RES
						.getString("MinPwdLengthSameWithMaxPwd"));
				return;
			}
		}
		if ("MaxPwdLength".equals(policyName)) {
			// An administrator change compares the super user minimum with the maximum; any other
			// change compares the ordinary minimum.
			if (isAdmin) {
				if (adminMinValue.intValue() == maxValue.intValue()) {
					showSpecialHandleMessage(maxValue, ResCenter.RES
							.getString("MinPwdLengthSameWithMaxPwd"));
					return;
				}
			} else {
				if (minValue.intValue() == maxValue.intValue()) {
					showSpecialHandleMessage(maxValue, ResCenter.RES
							.getString("MinPwdLengthSameWithMaxPwd"));
					return;
				}
			}
		}
        //如果是SuperUserMinPwdLength的设置，并且当前的策略值SuperUserMinPwdLength=MaxPwdLength,则返回显示错误信息
        if ("SuperUserMinPwdLength".equals(policyName)) {
            if (adminMinValue.intValue() == maxValue.intValue()) {
                showSpecialHandleMessage(maxValue, ResCenter.RES
                        .getString("MinPwdLengthSameWithMaxPwd"));
                return;
            }
        }
		// General case, decided by the failing policy's own value: a positive value is filled into
		// policyResName, so MinLowercaseNum at 2 shows PwdLowerCharsCheckDesc with 2.
		Integer value = PolicyService.getInstance().getPolicyValue(policyName);
		if (value.intValue() > 0) {
			showSpecialHandleMessage(value, ResCenter.RES
					.getString(policyResName));
		} else if (policyName.equals("MaxSameSubstringLenWithName")
				&& value.intValue() == 0) {
			// A zero substring length with the user name gets its own message, with no number in
			// it.
			OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
					.getMainFrame(), ResCenter.RES
					.getString("PwdCanNotContainsAllUserNameDesc"));
		} else {
			// 显示平台没有配置该策略的提示
			if (null != defaultResValue) {
				// Zero or negative values, such as -1 for the character-count policies, show the
				// defaultResValue text without a number; a null key shows nothing.
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
						.getMainFrame(), resCenter
						.getString(defaultResValue));
			}
		}
	}

	/**
	 * 由于策略值的反向，特殊处理一下
	 * 
	 * @param value
	 * @param message
	 */
	private void showSpecialHandleMessage(Integer value, String message) {
		// Fills the value in as the message's single argument and shows the result on the main
		// frame.
		String bundleString = GuiUtilForBase.bundleString(message, String
				.valueOf(value.intValue()));
		OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities
				.getMainFrame(), bundleString);
	}
	
	/**
	 * 获取策略的提示
	 * 
	 * @param policyName
	 * @param policyResName
	 * @param defaultResValue
	 */
	private String getPolicyFromattedMessage(String policyName, String policyResName,
			String defaultResValue) {
		// Chooses text like the general case of showPolicyMessage, without the equal-length
		// checks, and returns it instead of showing it; the result stays empty when the value is
		// not positive, the policy is not the substring one and defaultResValue is null.
		String bundleString = "";
		Integer value = PolicyService.getInstance().getPolicyValue(
				policyName);
		if (value.intValue() > 0) {
			bundleString = GuiUtilForBase.bundleString(resCenter
					.getString(policyResName), String.valueOf(value.intValue()));
		} else if (policyName.equals("MaxSameSubstringLenWithName")
				&& value.intValue() == 0) {
			bundleString=ResCenter.RES.getString("PwdCanNotContainsAllUserNameDesc");
		} else {
			// 显示平台没有配置该策略的提示
			if (null != defaultResValue) {
				bundleString=resCenter.getString(defaultResValue);
			}
		}
		return bundleString;
	}

	ResCenter resCenter = ResCenter.getInstance();
	IDoSomethingWhenShowPwdPolicyErrorInfo doSomethingObj = null;
	/**
	 * Covers only the policies the int overload can map to; any other name, including the empty
	 * string, gives an empty message, and the value-based ones go through
	 * getPolicyFromattedMessage so the current limit appears in the text.
	 */
	public String getPolicyErrorMsg(String policyName) {
		String policyErrorMsg="";
		
		if (policyName.equals("Complex")) {
			policyErrorMsg=ResCenter.RES.getString("PwdCanNotContainsIncOrDecStrDesc");
		} else if (policyName.equals("EnPwdRevUName")) {
			
			policyErrorMsg=ResCenter.RES.getString("PwdRevUNameDesc");
		} else if (policyName.equals("MinNewOldPwdDiffNum")) {
			policyErrorMsg=getPolicyFromattedMessage(policyName, "PwdMinNewOldPwdDiffNumDesc",
					"PwdMinNewOldPwdDiffNumDesc");
			
		} else if (policyName.equals("MaxSameSubstringLenWithName")) {
			policyErrorMsg=getPolicyFromattedMessage(policyName, "PwdCanNotContainsUserNameDesc",
					"PwdCanNotContainsUserNameDesc");
		} else if (policyName.equals("HistoryPassCharacterNum")) {
			policyErrorMsg=ResCenter.RES.getString("PwdContainsSimilarityWithSequenceLenDesc");
		} else if (policyName.equals("PwdHisMonth")) {
			policyErrorMsg=getPolicyFromattedMessage(policyName, "PwdNotHistoryPasswordRepeatMonthCheckDesc",
					"PwdNotHistoryPasswordRepeatMonthCheckDesc");
		}
		return policyErrorMsg;
	}

	/**
	 * A database error returns its own message directly, and an unmatched code leaves the name
	 * empty, so the String overload returns an empty string.
	 */
	public String getPolicyErrorMsg(int errorCode) {
		int returnCode = errorCode;
		String policyName="";
		if(PasswordPolicyErrorCode.RETURN_PWD_MAX_SAME_USERNAME == returnCode) {
			policyName="MaxSameSubstringLenWithName";
		} else if(PasswordPolicyErrorCode.RETURN_PWD_REVERT_UNAME == returnCode) {
			policyName="EnPwdRevUName";
		} else if(PasswordPolicyErrorCode.RETURN_PWD_SERIATE == returnCode) {
			policyName="Complex";
		} else if(PasswordPolicyErrorCode.RETURN_PWD_MIN_OLD_DIFFNUM == returnCode) {
			policyName="MinNewOldPwdDiffNum";
		} else if(PasswordPolicyErrorCode.RETURN_PWD_HIS_MONTH == returnCode) {
			policyName="PwdHisMonth";
		} else if(PasswordPolicyErrorCode.RETURN_PWD_HISTORY_RECORDS_CharacterNum == returnCode) {
			policyName="HistoryPassCharacterNum";
		}else if(PasswordPolicyErrorCode.RETURN_PWD_DATABASE_ERROR == returnCode) {
			return ResCenter.RES.getString("errdberrtxt0");
		}
		
		return getPolicyErrorMsg(policyName);
	}
}
