/*
 * Lowercase-count policy named MinLowercaseNum with default 1; it counts a-z characters in the new
 * password with PolicyUtil and throws PolicyException when the count breaks the rule set by value.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * 
 * 密码中所包含的小写字母的最小数量
 */
public class PwdMinLowerLetterPolicy extends DefaultPolicy implements IPolicyCheck {
	private static final int NEW_PWD=0;
	private static String LOWERCHARACTER = "abcdefghijklmnopqrstuvwxyz";
	/**
	 * 默认初始化
	 */
	public PwdMinLowerLetterPolicy(){
	    this("MinLowercaseNum",1,1,"");		

	}
	
	public PwdMinLowerLetterPolicy(String name,int defaultValue,int type,String categoryid){
		super(name,defaultValue,type,categoryid);
	}
	
	
	@Override
	public void check(String[] newPassword) throws PolicyException {
		// A value of 0 turns the check off before the array is looked at.
		if (this.value == NEW_PWD) return;
		if(newPassword != null && newPassword.length>0) {			
			// Uppercase letters are not counted, so ABC has a count of 0.
			int v = PolicyUtil.getMatchCharCounter(newPassword[0], LOWERCHARACTER);
			if (value == -1) {//-1表示密码中不允许包含小写字母
			    if (v > 0) {
			        throw new PolicyException(ResCenter.getInstance().getString("pwdcannotcontainlowcharacters"));
			    }
			} else {
			    // A positive value is a minimum: with value 2, Ab1c passes with two lowercase
			    // letters and AB1c throws with PwdLowerCharsCheck merged with 2; a negative value
			    // other than -1 never throws here.
			    if (v < this.value) {
			        throw new PolicyException(ResCenter.getInstance().getMergeString("PwdLowerCharsCheck",new String[]{this.value+""}));
			    }
			}
		}
	}

}
