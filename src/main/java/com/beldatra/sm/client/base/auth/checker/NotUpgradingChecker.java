/*
 * Blocks login while the backend reports any upgrade in progress, showing the login-type message.
 * The count comes from the security config held by the security module.
 */
package com.beldatra.sm.client.base.auth.checker;

import com.beldatra.iview.util.jni.Os;
import com.beldatra.sm.client.base.SecurityBaseModule;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.base.common.UpgradingShowMessage;
import com.beldatra.sm.client.loginui.auth.checker.AbstractChecker;

public class NotUpgradingChecker extends AbstractChecker {
	private ResCenter resCenter;

	public NotUpgradingChecker(ResCenter resCenter) {
		this.resCenter = resCenter;
	}

	public boolean check() {
		// A count of 0 passes; any positive count shows the message and returns false.
		if (getUpgradeCount() > 0) {
			// 目前正在更新数据库或程序，请重新登录
			UpgradingShowMessage.showMessageEx(BaseConstants.UpgradeType.LOGIN, resCenter
					.getString("Upgrade_IsUpgrading"));
			return false;
		}
		return true;
	}

	/**
	 * 获取后台正在更新的数量
	 *
	 * @return 后台更新数量
	 */
	private int getUpgradeCount() {
		// 调用后台方法获取后台正在更新的数量
		return SecurityBaseModule.getSecuityModuleRef().getSecurityConfig().getUpgradeCount(Os.getOs());
	}

}
