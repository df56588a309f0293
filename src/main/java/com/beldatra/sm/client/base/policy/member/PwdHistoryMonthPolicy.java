/*
 * History policy named PwdHisMonth with default value 12; check rejects a new password, the first
 * array element, that is found in the stored history at a position below the policy value.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

import java.util.Arrays;

/**
 * 
 * 密码历史的月份
 */
public class PwdHistoryMonthPolicy extends DefaultPolicy implements IPolicyCheck {

	private final int NEW_PWD=0;
	
	
	
	public PwdHistoryMonthPolicy(){
		this("PwdHisMonth",12,1,"");		
	}
	
	public PwdHistoryMonthPolicy(String name,int defaultValue,int type,String categoryid){
		super(name,defaultValue,type,categoryid);
	}
	
	@Override
	public void check(String[] newPassword) throws PolicyException {
		if (newPassword!=null&&newPassword.length>0){
			int loc = Arrays.binarySearch(getHistoryPwd(),newPassword[0]);
			// A non-negative search result means a match: with value 12, a match at position 5
			// throws, and one at 12 or beyond passes.
			if(loc >=0 && loc < this.value){
				throw new PolicyException("");
			}
		}
	}
	
	private String[] getHistoryPwd(){
		return new String[]{};
	}

}
