/*
 * Maximum-validity policy named MaxPwdValidDays with default value 180, type 1 and an empty
 * category; the short constructor forwards these to the four-argument one, which hands them to
 * DefaultPolicy.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * 
 * 密码最长有效期限
 */
public class PwdMaxValidDatePolicy extends DefaultPolicy implements IPolicyCheck {

	public PwdMaxValidDatePolicy(){
		this("MaxPwdValidDays",180,1,"");		
	}
	
	public PwdMaxValidDatePolicy(String name,int defaultValue,int type,String categoryid){
		super(name,defaultValue,type,categoryid);
	}
	
	@Override
	public void check(String[] newPassword) throws PolicyException {
		//TODO 策略检查的实现
	}

}
