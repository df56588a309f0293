/*
 * Holds one IPolicyService and forwards getPolicyValue to it; setPolicyMgrImpl must run first or
 * getPolicyValue throws NullPointerException.
 */
package com.beldatra.external.sm.client.base;

/**
 * 策略服务入口，调用转发给所设置的IPolicyService实现。
 * 
 */
public class PolicyService {

	private static PolicyService instance = null;
	private IPolicyService policyMgrImpl;

	public static PolicyService getInstance() {
		if (null == instance) {
			instance = new PolicyService();
		}
		return instance;
	}

	/**
	 * Public, so instances besides the shared one can exist, each starting with its own unset
	 * implementation.
	 */
	public PolicyService() {
	}

	/**
	 * 获取策略值。
	 * 
	 * @param policyName
	 *            策略名称
	 * @return int 策略值
	 */
	public int getPolicyValue(String policyName) {
		return policyMgrImpl.getPolicyValue(policyName);
	}

	/**
	 * 设置策略接口实现。
	 * 
	 * @param policyMgrImpl
	 */
	public void setPolicyMgrImpl(IPolicyService policyMgrImpl) {
		this.policyMgrImpl = policyMgrImpl;
	}

}
