/*
 * Holds the policy vocabulary used by the client's policy code: special values, password-policy
 * error codes, type codes, key strings for policy records, default values, and the policy names
 * that PolicyFactory uses as map keys. PolicyValue and PolicyName mostly share field identifiers,
 * so a name and its default can be paired by identifier, but lookups must use the string value,
 * not the identifier. Every field is a compile-time constant, so code compiled against these
 * fields inlines the numbers and strings and must be rebuilt if one changes.
 */
package com.beldatra.sm.client.base.policy;

public class PolicyConstant
{
    /**
     * 1:策略值为0时，不限制
     * 2：策略值为-1时，禁用该策略
     * */
    public static final int NO_LIMIT = 0;

	/**
	 * Several constants share this -1: FOREVER_LOCK, DISENABLE and every PolicyValue set to
	 * PROHIBITED. ENABLED likewise shares 0 with NO_LIMIT. The number alone therefore does not
	 * tell which meaning applies; the policy it belongs to decides.
	 */
	public static final int PROHIBITED = -1;

	/**
	 * 如果帐号锁定时间值为-1，则永远锁定不解锁。
	 */
	public static final int FOREVER_LOCK = -1;
	
	/**
	 * 全局自动锁定帐号策略 登陆失败绝对次数  选项 值。
	 * */
	public static final int ENABLED = 0;
	
	/**
	 * 全局自动锁定帐号策略 登陆失败绝对次数  选项值。
	 * */
	public static final int DISENABLE = -1;

    /**
     * Holds 0, the same number as NO_LIMIT and ENABLED.
     */
    public static final int PWD_CANNOT_CONTAINS_USERNAME = 0;

    /**
     * Numeric error codes for password-policy failures, each formed as the base 300 plus a fixed
     * offset. The offsets used are not consecutive: 14, 15, 17, 19, 21, 22 and 26.
     */
    public static class PasswordPolicyErrorCode
    {
        /**
         * A separate base of 0, unrelated to the 300 range and used by none of the codes in this
         * class.
         */
        public static final int RETURN_SM_ERR_BASE = 0;

        /**
         * Offsets are added at compile time, so changing this base shifts every code below by the
         * same amount; for example, RETURN_PWD_MAX_SAME_USERNAME is 300 + 14 = 314.
         */
        public static final int RETURN_PASSWORD_POLICY_ERR_BASE = 300;

        public static final int RETURN_PWD_MAX_SAME_USERNAME = RETURN_PASSWORD_POLICY_ERR_BASE + 14;

        /**
         * Evaluates to 300 + 15 = 315.
         */
        public static final int RETURN_PWD_REVERT_UNAME = RETURN_PASSWORD_POLICY_ERR_BASE + 15;

        /**
         * Evaluates to 300 + 17 = 317.
         */
        public static final int RETURN_PWD_SERIATE = RETURN_PASSWORD_POLICY_ERR_BASE + 17;

        /**
         * Evaluates to 300 + 19 = 319.
         */
        public static final int RETURN_PWD_MIN_OLD_DIFFNUM = RETURN_PASSWORD_POLICY_ERR_BASE + 19;

        public static final int RETURN_PWD_HIS_MONTH = RETURN_PASSWORD_POLICY_ERR_BASE + 21;

        /**
         * Evaluates to 322, directly after the history-month code 321.
         */
        public static final int RETURN_PWD_HISTORY_RECORDS_CharacterNum = RETURN_PASSWORD_POLICY_ERR_BASE + 22;

        /**
         * Evaluates to 326, the highest code in this class.
         */
        public static final int RETURN_PWD_DATABASE_ERROR = RETURN_PASSWORD_POLICY_ERR_BASE + 26;

    }

    /**
     * Integer type codes: 1 for password policies and 2 for user policies. PolicyFactory passes
     * PWD_POLICY when it builds the super-user minimum-length policy.
     */
    public static class PolicyType
    {
        public static final int PWD_POLICY = 1;

        public static final int USER_POLICY = 2;
        
        /**
         * A string label for the user-policy category, defined next to the numeric code 2.
         */
        public static final String USER_POLICY_NAME = "ACCOUNT_POLICY";
    }

    /**
     * Key strings for a policy record's type, name and value. The spelling matters for any
     * case-sensitive match: "Value" starts with a capital V, while "type" and "policyName" do not.
     */
    public static class PolicyPair
    {
        public static final String TYPE = "type";

        public static final String NAME = "policyName";

        public static final String VALUE = "Value";
    }

    /**
     * Default values for the policies named in PolicyName. Per the note on NO_LIMIT and
     * PROHIBITED, 0 means no limit and -1 disables the policy. With MINLENGTH at 8 and MAXLENGTH
     * at 16, the defaults describe a password length range of 8 to 16 characters.
     */
    public static class PolicyValue
    {
    	
        /**
         * 密码中不可以有黑客字典库中的密码中的字典库选中
         * */
        public static final int PWD_POLICY_DICTIONARY = PROHIBITED;

        /**
         * Set to -1 through PROHIBITED, the same default as the dictionary policy above.
         */
        public static final int PWD_POLICY_HACKERPASSWORD = PROHIBITED;

        /**
         * 密码历史记录条数（修改密码时，新密码需不同于前24次使用过的密码）
         * */
        public static final int PWD_POLICY_HISTORY_NUM = 24;

        /**
         * 密码历史记录条数（修改密码时，新密码需不同于前min次使用过的密码）
         * */
        public static final int PWD_POLICY_HISTORY_MIN_NUM = 1;

        /**
         * 在所有密码中连续重复字符个数
         * */
        public static final int PWD_POLICY_PASSWORDREPEATSEQCOUT = 2;

        /**
         * 密码中连续重复字符串的个数
         * */
        public static final int PWD_POLICY_PASSWORDREQCHARACTERNUM = 1;

        /**
         * 在历史密码中连续重复字符个数
         * */
        public static final int PWD_POLICY_MAXHISTORYPASSCOUNT = 1;

        /**
         * 历史密码中连续重复字符串的个数
         * */
        public static final int PWD_POLICY_HISTORYPASSCHARACTERNUM = 1;

        /**
         * 密码历史记录失效月数（超过min个月后该密码需可再次使用）
         */
        public static final int PWD_POLICY_HISTORY_MONTH = 12;

        /**
         * 密码中不得出现字符增大、字符减小序列
         * */
        public static final int PWD_POLICY_INCORDECSEQENCE = PROHIBITED;

        /**
         * 密码最大长度
         * */
        public static final int PWD_POLICY_MAXLENGTH = 16;

        /**
         * 密码最大有效周期（超过N天后需要更换密码）
         * */
        public static final int PWD_POLICY_MAXVALIDDATE = 180;

        /**
         * 最小密码长度
         * */
        public static final int PWD_POLICY_MINLENGTH = 8;

        /**
         * admin最小密码长度
         * */
        public static final int PWD_POLICY_ADMINMINLENGTH = 8;

        /**
         * 密码中最少字母个数
         * */
        public static final int PWD_POLICY_MINLETTER = 2;

        /**
         * 密码中最少小写字母个数
         * */
        public static final int PWD_POLICY_LOWERLETTER = 1;

        /**
         * 密码中最少数字个数
         * */
        public static final int PWD_POLICY_NUMBER = 1;

        /**
         * 密码中最少特殊字符个数
         * */
        public static final int PWD_POLICY_SPECIALCHAR = 1;

        /**
         * 密码中至少大写字母个数
         * */
        public static final int PWD_POLICY_UPPERLETTER = 1;

        /**
         * 密码最小有效周期（须经过N天后方可修改）
         * */
        public static final int PWD_POLICY_MINVALIDDATE = 10;

        /**
         * 新密码与原密码不同的字符数
         * */
        public static final int PWD_POLICY_NEWANDOLDDIFFCHAR = 3;

        /**
         * 密码中必须与用户名中的字符不同的字数
         * */
        public static final int PWD_POLICY_CHARNUMNOTINUSERNAME = 1;

        /**
         * 强制修改密码前的提前提示天数（帐号在有效期结束前N天内，每次登录提示用户修改密码。超过有效期后拒绝登录）
         * */
        public static final int PWD_POLICY_OVERDUEPROMPTDATE = 10;

        /**
         * 密码中不得出现连续N个递增或递减的记录
         * */
        public static final int PWD_POLICY_SAMESEQUENCE = PROHIBITED;

        /**
         * 密码中不得包含用户名 超过 N 个相同子串
         * */
        public static final int PWD_POLICY_USERNAME = PROHIBITED;

        /**
         * 密码不分大小写，分正向、逆向，不得与相同长度的连续相同的 用户名 相同
         * */
        public static final int PWD_POLICY_USERNAMEREORDER = PROHIBITED;
        /**
         * 密码中不允许包含受限字符
         * */
        public static final int PWD_POLICY_NOT_ALLOW_RESTRICATED_CHAR = PROHIBITED;

        /**
         * 用户无效检查
         * */
        public static final int USER_POLICY_ACTIVE = NO_LIMIT;

        /**
         * 无效天数
         * */
        public static final int USER_POLICY_ACTIVEDATE = 60;

        /**
         * 超级用户不允许被锁定
         * */
        public static final int USER_POLICY_ADMINLOCKED = PROHIBITED;

        /**
         * 自动解锁时间
         * */
        public static final int USER_POLICY_AUTORELEASETIME = 30;

        /**
         * 最多允许登录失败次数
         * */
        public static final int USER_POLICY_LOGINATTEMP = 3;

        /**
         * 最短用户名长度
         * */
        public static final int USER_POLICY_MINLENGTH = 6;

        /**
         * 账户锁定后，N秒之后才允许再次登陆
         * */
        public static final int USER_POLICY_LOGINDELAYTIME = 3;

        /**
         * Holds -1 through DISENABLE, the same number as PROHIBITED and FOREVER_LOCK.
         */
        public static final int USER_POLICY_GLOBAL_AUTOLOCK_DISABLE = DISENABLE;
    }

    /**
     * Policy name strings; PolicyFactory registers one policy object under each of them, so
     * renaming a string changes the key that getPolicy needs. The strings differ from the field
     * identifiers; for example, PWD_POLICY_INCORDECSEQENCE is "Complex".
     */
    public static class PolicyName
    {
        /**
         * 密码中不可以有黑客字典库中的密码中的字典库选中
         * */
        public static final String PWD_POLICY_DICTIONARY = "UsedPassDict";

        /**
         * PolicyFactory maps this key and "NotAllowRestrictedChar" each to its own
         * PwdHackerPasswordPolicy instance.
         */
        public static final String PWD_POLICY_HACKERPASSWORD = "HackerPassword";

        /**
         * 密码可重复使用的期限
         * */
        public static final String PWD_POLICY_HISTORY_MONTH = "PwdHisMonth";

        /**
         * Number of recent passwords a new password must differ from.
         * */
        public static final String PWD_POLICY_HISTORY_NUM = "PwdHisNum";

        /**
         * Characters repeated in a row in the password.
         * */
        public static final String PWD_POLICY_SAMESEQUENCE = "PwdSameSequence";

        /**
         * 密码中不得出现字符增大、字符减小序列
         * */
        public static final String PWD_POLICY_INCORDECSEQENCE = "Complex";

        /**
         * 密码最大长度
         * */
        public static final String PWD_POLICY_MAXLENGTH = "MaxPwdLength";

        /**
         * 密码最大有效周期（超过N天后需要更换密码）
         * */
        public static final String PWD_POLICY_MAXVALIDDATE = "MaxPwdValidDays";

        /**
         * 最小密码长度
         * */
        public static final String PWD_POLICY_MINLENGTH = "MinPwdLength";

        /**
         * 超级用户最小密码长度
         * */
        public static final String PWD_POLICY_ADMINMINLENGTH = "SuperUserMinPwdLength";

        /**
         * 密码中最少字母个数
         * */
        public static final String PWD_POLICY_MINLETTER = "MinAlphabetNum";

        /**
         * 密码中最少小写字母个数
         * */
        public static final String PWD_POLICY_LOWERLETTER = "MinLowercaseNum";

        /**
         * 密码中最少数字个数
         * */
        public static final String PWD_POLICY_NUMBER = "MinNumberNum";

        /**
         * 密码中最少特殊字符个数
         * */
        public static final String PWD_POLICY_SPECIALCHAR = "MinSpecCharNum";

        /**
         * 密码中至少大写字母个数
         * */
        public static final String PWD_POLICY_UPPERLETTER = "MinUppercaseNum";

        /**
         * 密码最小有效周期（须经过N天后方可修改）
         * */
        public static final String PWD_POLICY_MINVALIDDATE = "MinPwdValidDays";

        /**
         * 新密码与原密码不同的字符数
         * */
        public static final String PWD_POLICY_NEWANDOLDDIFFCHAR = "MinNewOldPwdDiffNum";

        /**
         * 强制修改密码前的提前提示天数（帐号在有效期结束前N天内，每次登录提示用户修改密码。超过有效期后拒绝登录）
         * */
        public static final String PWD_POLICY_OVERDUEPROMPTDATE = "PwdExpireTipDays";

        /**
         * 密码中不得包含用户名 超过 N 个相同子串
         * */
        public static final String PWD_POLICY_USERNAME = "MaxSameSubstringLenWithName";

        /**
         * 密码不分大小写，分正向、逆向，不得与相同长度的连续相同的 用户名 相同
         * */
        public static final String PWD_POLICY_USERNAMEREORDER = "EnPwdRevUName";

        /**
         * 在所有密码中连续重复字符个数
         * */
        public static final String PWD_POLICY_PASSWORDREPEATSEQCOUT = "PasswordRepeatSeqCount";

        /**
         * 密码中连续重复字符串的个数
         * */
        public static final String PWD_POLICY_PASSWORDREQCHARACTERNUM = "PasswordRepeatSeqCharacterNum";

        /**
         * 在历史密码中连续重复字符个数
         * */
        public static final String PWD_POLICY_MAXHISTORYPASSCOUNT = "MaxHistoryPassCount";

        /**
         * 历史密码中连续重复字符串的个数
         * */
        public static final String PWD_POLICY_HISTORYPASSCHARACTERNUM = "HistoryPassCharacterNum";

        /**
         * 密码中不允许包含受限字符
         * */
        public static final String PWD_POLICY_NOT_ALLOW_RESTRICATED_CHAR = "NotAllowRestrictedChar";

        /**
         * 用户无效检查
         * */
        public static final String USER_POLICY_ACTIVE = "UserInvalidPolicy";

        /**
         * 无效天数
         * */
        public static final String USER_POLICY_ACTIVEDATE = "MaxNoLoginDays";

        /**
         * 超级用户不允许被锁定
         * */
        public static final String USER_POLICY_ADMINLOCKED = "SuperUserNotAllowLocked";

        /**
         * 自动解锁时间
         * */
        public static final String USER_POLICY_AUTORELEASETIME = "AutoUnlockTime";

        /**
         * 最多允许登录失败次数
         * */
        public static final String USER_POLICY_LOGINATTEMP = "MaxLoginRetryNum";

        /**
         * 最短用户名长度
         * */
        public static final String USER_POLICY_MINLENGTH = "MinUserLength";

        /**
         * 账户锁定后，N秒之后才允许再次登陆
         * */
        public static final String USER_POLICY_LOGINDELAYTIME = "UserInvalidLoginDelayTime";
        
        
        /**
         * 全局自动锁定帐号策略
         * */
        public static final String USER_POLICY_GLOBAL_AUTO_LOCK_TIME = "AutoLockMins";

    }
}
