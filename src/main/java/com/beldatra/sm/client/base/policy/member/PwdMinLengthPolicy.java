/*
 * Minimum-length policy named MinPwdLength with default 8; check throws PolicyException, with
 * PwdMinLengthCheck merged with the limit, when the first array element is shorter than value.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * 
 * 密码最小长度
 */
public class PwdMinLengthPolicy extends DefaultPolicy implements IPolicyCheck {

	public PwdMinLengthPolicy(){
		this("MinPwdLength",8,1,"");		
	}
	
	public PwdMinLengthPolicy(String name,int defaultValue,int type,String categoryid){
		super(name,defaultValue,type,categoryid);		
	}
	
	private final int NEW_PWD=0;
	@Override
	public void check(String[] newPassword) throws PolicyException {
		if(newPassword != null && newPassword.length>0) {			
			// A length equal to value passes, so with value 8 a 7-character password throws; a
			// null or empty array skips the check.
			if(newPassword[0].length() < value) {
				throw new PolicyException(ResCenter.getInstance().getMergeString("PwdMinLengthCheck",new String[]{this.value+""}));				
			}			
		}
	}	
}
