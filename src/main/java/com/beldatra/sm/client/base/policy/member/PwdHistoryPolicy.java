/*
 * History-count policy named PwdHisNum with default value 24; check throws PolicyException when
 * the new password, the first array element, appears within the first value entries of the
 * password history.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

import java.util.Arrays;

/**
 * 
 * 历史密码数
 */
public class PwdHistoryPolicy extends DefaultPolicy implements IPolicyCheck {

	private final int NEW_PWD=0;
	
	
	
	public PwdHistoryPolicy(){
		this("PwdHisNum",24,1,"");		
	}
	
	public PwdHistoryPolicy(String name,int defaultValue,int type,String categoryid){
		super(name,defaultValue,type,categoryid);
	}
	
	@Override
	public void check(String[] newPassword) throws PolicyException {
		if (newPassword!=null&&newPassword.length>0){
			// The history is searched in its own order, most recent first. A negative result
			// means not found.
			int loc = Arrays.asList(getHistoryPwd()).indexOf(newPassword[0]);
			// The index must be below value: with value 24, a match at index 3 throws, a match at
			// index 30 passes, and -1 always passes.
			if(loc >=0 && loc < this.value){
				throw new PolicyException("");
			}
		}
		
	}
	
	
	private String[] getHistoryPwd(){
		return new String[]{};
	}

}
