/*
 * Maximum-length policy named MaxPwdLength with default 16; check throws PolicyException, with
 * PwdMaxLengthCheck merged with the limit, when the first array element is longer than value.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * 
 * 密码最大长度
 */
public class PwdMaxLengthPolicy extends DefaultPolicy implements IPolicyCheck {

	private final int NEW_PWD=0;
	
	
	
	public PwdMaxLengthPolicy(){
		this("MaxPwdLength",16,1,"");
	}
	
	public PwdMaxLengthPolicy(String name,int defaultValue,int type,String categoryid){
		super(name,defaultValue,type,categoryid);
	}
	
	@Override
	public void check(String[] newPassword) throws PolicyException {
		if(newPassword != null && newPassword.length>0) {
			// A length equal to value passes, so with value 16 a 17-character password throws; a
			// null or empty array skips the check.
			if(newPassword[0].length() > this.value){
				throw new PolicyException(ResCenter.getInstance()
				        .getMergeString("PwdMaxLengthCheck",new String[]{this.value+""}));
			}
		}
	}

}
