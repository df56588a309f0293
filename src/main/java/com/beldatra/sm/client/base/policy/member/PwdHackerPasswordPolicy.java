/*
 * Policy named HackerPassword, built with default value -1, type 1 and an empty category passed to
 * DefaultPolicy; it has only this no-argument constructor.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * 
 * 密码中不能包含hacker里的字符串
 */
public class PwdHackerPasswordPolicy extends DefaultPolicy implements IPolicyCheck {

	public PwdHackerPasswordPolicy(){
		super("HackerPassword",-1,1,"");		
	}
	
	@Override
	public void check(String[] newPassword) throws PolicyException {
		//TODO 策略检查的实现
	}

}
