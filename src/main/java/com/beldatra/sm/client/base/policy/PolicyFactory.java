/*
 * Builds a fixed registry of policy objects once, during class initialization, keyed by the
 * PolicyName strings. getPolicy returns one policy by its name string, and getPolicys returns all
 * of them. Both read the same static map, so every caller gets the same policy objects rather than
 * copies. Each key has its own instance, even where one class serves several keys.
 */
package com.beldatra.sm.client.base.policy;

import com.beldatra.sm.client.base.policy.PolicyConstant.PolicyName;
import com.beldatra.sm.client.base.policy.PolicyConstant.PolicyType;
import com.beldatra.sm.client.base.policy.PolicyConstant.PolicyValue;
import com.beldatra.sm.client.base.policy.member.PwdDictionaryPolicy;
import com.beldatra.sm.client.base.policy.member.PwdHackerPasswordPolicy;
import com.beldatra.sm.client.base.policy.member.PwdHistoryMonthPolicy;
import com.beldatra.sm.client.base.policy.member.PwdHistoryPolicy;
import com.beldatra.sm.client.base.policy.member.PwdIncOrDecSequencePolicy;
import com.beldatra.sm.client.base.policy.member.PwdMaxLengthPolicy;
import com.beldatra.sm.client.base.policy.member.PwdMaxValidDatePolicy;
import com.beldatra.sm.client.base.policy.member.PwdMinLengthPolicy;
import com.beldatra.sm.client.base.policy.member.PwdMinLetterPolicy;
import com.beldatra.sm.client.base.policy.member.PwdMinLowerLetterPolicy;
import com.beldatra.sm.client.base.policy.member.PwdMinNumberPolicy;
import com.beldatra.sm.client.base.policy.member.PwdMinSpecialCharPolicy;
import com.beldatra.sm.client.base.policy.member.PwdMinUpperLetterPolicy;
import com.beldatra.sm.client.base.policy.member.PwdMinValidDatePolicy;
import com.beldatra.sm.client.base.policy.member.PwdNewAndOldDiffCharPolicy;
import com.beldatra.sm.client.base.policy.member.PwdOverduePromptDatePolicy;
import com.beldatra.sm.client.base.policy.member.PwdPasswordRepeatSeqCharacterNumPolicy;
import com.beldatra.sm.client.base.policy.member.PwdPasswordRepeatSeqCountPolicy;
import com.beldatra.sm.client.base.policy.member.PwdSameSequencePolicy;
import com.beldatra.sm.client.base.policy.member.PwdUserNamePolicy;
import com.beldatra.sm.client.base.policy.member.PwdUserNameReOrderPolicy;
import com.beldatra.sm.client.base.policy.member.UserActiveDatePolicy;
import com.beldatra.sm.client.base.policy.member.UserActivePolicy;
import com.beldatra.sm.client.base.policy.member.UserAdminLockedPolicy;
import com.beldatra.sm.client.base.policy.member.UserAutoReleaseTimePolicy;
import com.beldatra.sm.client.base.policy.member.UserGlobalAutoLockPolicy;
import com.beldatra.sm.client.base.policy.member.UserLoginAttemptPolicy;
import com.beldatra.sm.client.base.policy.member.UserLoginDelayTimePolicy;
import com.beldatra.sm.client.base.policy.member.UserNameMinLengthPolicy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PolicyFactory
{
    /**
     * Created before the map is filled, which does no harm because the constructor does nothing.
     * Objects made with new PolicyFactory() read the same static map.
     */
    private static PolicyFactory instance = new PolicyFactory();

    public static PolicyFactory getInstance()
    {
        return instance;
    }

    /**
     * Written only by the static block below; class initialization finishes before any getPolicy
     * call can read it. Changes made through a returned policy's setters are seen by every later
     * caller, because the map holds one instance per key.
     */
    private static Map<String, IPolicy> policyMap = new HashMap<String, IPolicy>();

    /**
     * Must stay below the policyMap declaration, because static initializers run in source order.
     * Placed above it, the puts would run while the field is still null, and class initialization
     * would fail.
     */
    static
    {
        // All 33 keys put here are distinct strings, so no put replaces an earlier one and
        // getPolicys returns 33 objects. A repeated key would silently overwrite the earlier
        // entry.
        policyMap.put(PolicyName.PWD_POLICY_DICTIONARY, new PwdDictionaryPolicy());
        policyMap.put(PolicyName.PWD_POLICY_HISTORY_NUM, new PwdHistoryPolicy());
        policyMap.put(PolicyName.PWD_POLICY_HISTORY_MONTH, new PwdHistoryMonthPolicy());
        policyMap.put(PolicyName.PWD_POLICY_INCORDECSEQENCE, new PwdIncOrDecSequencePolicy());
        policyMap.put(PolicyName.PWD_POLICY_LOWERLETTER, new PwdMinLowerLetterPolicy());
        policyMap.put(PolicyName.PWD_POLICY_MAXLENGTH, new PwdMaxLengthPolicy());
        policyMap.put(PolicyName.PWD_POLICY_MAXVALIDDATE, new PwdMaxValidDatePolicy());
        policyMap.put(PolicyName.PWD_POLICY_MINLENGTH, new PwdMinLengthPolicy());
        policyMap.put(PolicyName.PWD_POLICY_MINLETTER, new PwdMinLetterPolicy());
        policyMap.put(PolicyName.PWD_POLICY_MINVALIDDATE, new PwdMinValidDatePolicy());
        policyMap.put(PolicyName.PWD_POLICY_NEWANDOLDDIFFCHAR, new PwdNewAndOldDiffCharPolicy());
        policyMap.put(PolicyName.PWD_POLICY_NUMBER, new PwdMinNumberPolicy());
        policyMap.put(PolicyName.PWD_POLICY_OVERDUEPROMPTDATE, new PwdOverduePromptDatePolicy());
        policyMap.put(PolicyName.PWD_POLICY_SAMESEQUENCE, new PwdSameSequencePolicy());
        policyMap.put(PolicyName.PWD_POLICY_SPECIALCHAR, new PwdMinSpecialCharPolicy());
        policyMap.put(PolicyName.PWD_POLICY_UPPERLETTER, new PwdMinUpperLetterPolicy());
        policyMap.put(PolicyName.PWD_POLICY_USERNAME, new PwdUserNamePolicy());
        policyMap.put(PolicyName.PWD_POLICY_USERNAMEREORDER, new PwdUserNameReOrderPolicy());
        policyMap.put(PolicyName.USER_POLICY_ACTIVE, new UserActivePolicy());
        policyMap.put(PolicyName.USER_POLICY_ACTIVEDATE, new UserActiveDatePolicy());
        policyMap.put(PolicyName.USER_POLICY_ADMINLOCKED, new UserAdminLockedPolicy());
        policyMap.put(PolicyName.USER_POLICY_AUTORELEASETIME, new UserAutoReleaseTimePolicy());
        policyMap.put(PolicyName.USER_POLICY_LOGINATTEMP, new UserLoginAttemptPolicy());
        policyMap.put(PolicyName.USER_POLICY_MINLENGTH, new UserNameMinLengthPolicy());
        policyMap.put(PolicyName.USER_POLICY_LOGINDELAYTIME, new UserLoginDelayTimePolicy());

        // Reuses PwdMinLengthPolicy with explicit arguments: name "SuperUserMinPwdLength", value
        // 8, type 1 and an empty description. It is a separate instance from the "MinPwdLength"
        // one, so changing one leaves the other as it was.
        policyMap.put(PolicyName.PWD_POLICY_ADMINMINLENGTH, new PwdMinLengthPolicy(PolicyName.PWD_POLICY_ADMINMINLENGTH, PolicyValue.PWD_POLICY_ADMINMINLENGTH, PolicyType.PWD_POLICY, ""));

        policyMap.put(PolicyName.PWD_POLICY_PASSWORDREPEATSEQCOUT, new PwdPasswordRepeatSeqCountPolicy());
        policyMap.put(PolicyName.PWD_POLICY_PASSWORDREQCHARACTERNUM, new PwdPasswordRepeatSeqCharacterNumPolicy());
        // The two history keys each get a fresh PwdPasswordRepeatSeqCountPolicy, so their values
        // change independently of the "PasswordRepeatSeqCount" entry.
        policyMap.put(PolicyName.PWD_POLICY_MAXHISTORYPASSCOUNT, new PwdPasswordRepeatSeqCountPolicy());
        policyMap.put(PolicyName.PWD_POLICY_HISTORYPASSCHARACTERNUM, new PwdPasswordRepeatSeqCountPolicy());
        policyMap.put(PolicyName.PWD_POLICY_HACKERPASSWORD, new PwdHackerPasswordPolicy());
        policyMap.put(PolicyName.PWD_POLICY_NOT_ALLOW_RESTRICATED_CHAR, new PwdHackerPasswordPolicy());
        policyMap.put(PolicyName.USER_POLICY_GLOBAL_AUTO_LOCK_TIME, new UserGlobalAutoLockPolicy());
    }

    /**
     * An exact, case-sensitive lookup on the name string: "MinPwdLength" matches, but the
     * identifier PWD_POLICY_MINLENGTH does not. An unknown or null name returns null.
     */
    public IPolicy getPolicy(String policyName)
    {
        return policyMap.get(policyName);
    }

    /**
     * Returns the map's live values view, not a copy, in HashMap iteration order rather than
     * insertion order. Removing through the view removes the entry from the shared map.
     */
    public Collection<IPolicy> getPolicys()
    {
        return policyMap.values();
    }

}
