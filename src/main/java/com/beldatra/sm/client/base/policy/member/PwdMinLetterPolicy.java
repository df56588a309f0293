/*
 * Letter-count policy named MinAlphabetNum with default 2; it counts ASCII letters in the new
 * password with PolicyUtil and throws PolicyException when the count breaks the rule set by value.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * 
 * 密码中至少包含的大小写字母数
 */
public class PwdMinLetterPolicy extends DefaultPolicy implements IPolicyCheck {

	private final int NEW_PWD=0;
	private static String LETTERCHARACTER = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	public PwdMinLetterPolicy(){
	    this("MinAlphabetNum", 2, 1, "");       
	}
	
    public PwdMinLetterPolicy(String name,int defaultValue,int type,String categoryid) {
        super(name, defaultValue, type, categoryid);
    }

    @Override
    public void check(String[] newPassword) throws PolicyException {
		// A value of 0 turns the check off before the array is looked at.
		if (this.value == NEW_PWD) return;
		if(newPassword != null && newPassword.length>0) {			
			// Only a-z and A-Z are counted; digits, symbols and letters from other scripts add
			// nothing.
			int v = PolicyUtil.getMatchCharCounter(newPassword[0], LETTERCHARACTER);
			if (value == -1) {//-1表示密码中不允许包含字母
			    if (v > 0) {
			        throw new PolicyException(ResCenter.getInstance().getString("pwdcannotcontaincharacters"));
			    }
			} else {
			    // A positive value is a minimum: with value 2, abc1 passes and a1!9 throws with
			    // PwdCharsCheck merged with 2; a negative value other than -1 never throws here,
			    // since no count is below it.
			    if (v < this.value) {
			        throw new PolicyException(ResCenter.getInstance().getMergeString("PwdCharsCheck",new String[]{this.value+""}));
			    }
			}
		}
	}
}
