/*
 * Password-dictionary policy named UsedPassDict; the no-argument constructor supplies default
 * value -1, type 1 and an empty category, and the other constructor hands any values straight to
 * DefaultPolicy.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * 
 * 密码不能在使用字典中
 */
public class PwdDictionaryPolicy extends DefaultPolicy implements IPolicyCheck {

	public PwdDictionaryPolicy(){
		this("UsedPassDict",-1,1,"");
	}
	
	public PwdDictionaryPolicy(String name,int defaultValue,int type,String categoryid){
		super(name,defaultValue,type,categoryid);
	}
	
	@Override
	public void check(String[] newPassword) throws PolicyException {
		//TODO 策略检查的实现
	}

}
