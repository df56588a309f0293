/*
 * Policy-name strings, usable as keys for PolicyService.getPolicyValue.
 */
package com.beldatra.external.sm.client.base.common;

/**
 * 策略相关常量
 */
public class PolicyConstant {

	public static class PolicyName {
		public static final String PWD_POLICY_MAXVALIDDATE = "MaxPwdValidDays";
	}

}
