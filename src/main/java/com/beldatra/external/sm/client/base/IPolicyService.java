package com.beldatra.external.sm.client.base;

/**
 * Implementation behind PolicyService, installed with setPolicyMgrImpl.
 */
public interface IPolicyService {

	/**
	 * 
	 * 获取策略值
	 * 
	 * @param name
	 *            策略名称
	 * @return int 策略值
	 */
	public int getPolicyValue(String name);
}
