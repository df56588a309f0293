/*
 * Groups the module's fixed values into nested holder classes, one per concern: token invalidation
 * reasons, checker kinds, configuration file paths, dialog and button sizes, upgrade intervals and
 * triggers, version check outcomes, error and status codes, user types, server display options,
 * schedule kinds and account-change prompt timing. The only code that runs here is the static
 * initialization of the Dimension objects and the HOURS array. Several groups reuse the same small
 * numbers, so a value means something only together with its group.
 */
package com.beldatra.sm.client.base.common;

import java.awt.Dimension;

public class BaseConstants {

    /**
     * Each path in FileName below begins with this same text followed by a slash.
     */
    public static final String MODULE_NAME = "authentication";
    public static final String UNKNOWN_TOKEN = "9:3";

    /**
     * These codes are not contiguous, since 2 and 3 are absent, so they cannot serve as array
     * indexes.
     */
    public static class InvalidTokenType {
        public static final int UNKNOWN = -1;
        public static final int BE_KICKOUT = 0;
        public static final int BE_SINGLEMODE = 1;
        public static final int BE_DISABLE = 4;
        public static final int BE_DELETED = 5;
        public static final int BE_SIGNLESESSION = 6;
        public static final int BE_OVER_MAXSESSION = 7;
        public static final int BE_OVER_MAXLINK = 8;
        public static final int BE_NOT_IN_DURATION = 9;
    }

    public static class Checker {
        public static final int COMMU = 0;
        public static final int UPGRADE = 1;
        public static final int VERSION = 2;
        public static final int LAW = 3;
    }

    public static class FileName {
        public static final String SECURITY_CONFIG = "authentication/securityconfig";
        public static final String UPGRADE_INTERVAL = "authentication/upgradeinterval";
        public static final String SOUND_CONFIG = "authentication/soundconfig";
    }

    public static class FailureType {
        public final static int _INVALID_TERMINAL = 3;
        public final static int _OVER_MAX_FAILLOGIN = 6;
        public static final int _SINGLE_USER_MODE  = 11;
    }

    public static class Component {
        /**
         * Each Dimension is width then height in pixels; both button sizes share height 21, the
         * same as Common.FIELD_HEIGHT.
         */
        public static class ComponentSize {
            public static final Dimension BUTTON_SIZE = new Dimension(80, 21);
            public static final Dimension BUTTON_SIZE_NINETY = new Dimension(90, 21);
            public static final Dimension CHANGE_PASSWORD_DLG = new Dimension(390, 270);
            public static final Dimension LINKLABEL = new Dimension(40, 15);
        }

        public static class FieldLength {
            public static final int MAX_USER_NAME_LENGTH = 32;
            public static final int MAX_PASSWORD_LENGTH = 100;
        }
    }

    public static class SecurityMode {
        public static final String COMMON = "commonservermode";
        public static final String SSL = "sslservermode";
    }

    public static class Session {
        public static final int SWITCH_MODE_NOWAIT = 0;
    }

    public static final class UpgradeInterval {
        public static final int NEXT_LOGIN = 0;
        public static final int EVERY_TWENTY_FOUR_HOURS = 3;

        /**
         * Interval lengths in hours: HOURS[EVERY_TWENTY_FOUR_HOURS] is HOURS[3], which is 24, and
         * HOURS[NEXT_LOGIN] is HOURS[0], which holds 0.
         */
        public final static int[] HOURS = new int[]{NEXT_LOGIN, 1, 4, 24};
    }

    /**
     * These values are short, not int, and 1 is absent between LOGIN and TIMER_THREAD.
     */
    public static final class UpgradeType {
        public static final short LOGIN = 0;
        public static final short TIMER_THREAD = 2;
        public static final short UPGRADE_MENU = 3;
    }

    /**
     * Shares 0 for a match with CheckResult below, but the other outcomes differ: 1 means a failed
     * check here and a needed update there.
     */
    public static class CheckVersionResult {
        public static int VESION_MATCHED = 0;
        public static int CHECK_VERSION_FAILED = 1;
        public static int VERSION_NEED_UPDATE = 2;
    }

    public static class CheckResult {
        public static final int VERSION_MATCHED = 0;
        public static final int NEED_UPDATE = 1;
        public static final int NEED_MANUAL_UPDATE = 2;
        public static final int CLIENT_VERSION_ERR = 3;
        public static final int SERVER_VERSION_LIST_ERR = 4;
    }

    public static final class Time {
        /**
         * 60 minutes × 60 seconds × 1000 ms = 3,600,000.
         */
        public static final int HOUR_IN_MILLI_SECONDS = 3600000;
    }

    public static class ErrorCode {
        public static final int SYS_INIT_ERROR_CODE = 30006;
        public static final int IM_SUCCESS = 0;
    }

    public static class UserAccount {
        public static final int USERACCOUNT_OK = 10000;
        public static final int USERACCOUNT_EXPIRIED = 10002;
    }

    public static class Common {
        public static final int FIELD_HEIGHT = 21;
        public static final int SYSTEMEXPIRYDAYS = 1000;
        public static final String DOMAIN_NAME = "SM_ROOT";
    }

    //Validity constants
    public static final class LoginTime {
        public static final int VALID_END_YEAR = 2037;
    }


    //system mode information
    public static class SystemMode {
        public static final int MAINTENANCE_MODE = 0;
        public static final int RUNTIME_MODE = 1;
    }

    //user password status constant
    public static class UserPwdStatus {
        public final static int PWD_OK = 0; //password is OK
        public final static int MUST_CHANGE = 1; //need change password at once
        public final static int EXPIRED = 2; //password is expired, need change password to login the system
        public final static int WILL_EXPIRED = 3; //password will be expired, maybe need change password now
        public final static int CAN_NOT_CHANGE = 4;
    }

    public static class PasswordStatus {
        /**
         * This is 2 as a short, while UserPwdStatus.CAN_NOT_CHANGE is 4, so the two groups are not
         * interchangeable.
         */
        public static final short CAN_NOT_CHANGED = 2;
    }

    public static class UserPassword {
        /**
         * Shares 10000 and 10002 with UserAccount, so codes from the two groups cannot be told
         * apart by value alone.
         */
        public final static int USERPASSWORD_OK = 10000;
        public final static int USERPASSWORD_EXPIRIED = 10002;
        public final static int USERPASSWORD_MUSTBECHANGED = 10002;
        public final static int USERPASSWORD_RESET = 10003;
        public final static int USERPASSWORD_CHANGE = 10004;
    }

    public static class OperationType {
        public final static int VALIDPASSWORD = 2001;
    }

    public static class UserType {
        public final static int INTERNAL = 0;
        public final static int SUPER = 1;
        public final static int EXTERNAL = 2;
        public final static int REMOTE = 3;
    }

    public static class SMException {
        /**
         * Every code is this base plus an offset, so with base 0 SM_INVALID_TOKEN is 9 and
         * SM_TOKEN_EXPIRED is 91; changing the base shifts them all.
         */
        public static final int SM_ERR_BASE = 0;
        public static final int SM_FORBIT_CHANGE = SM_ERR_BASE + 2;
        public static final int SM_LOGIN_FAILURE = SM_ERR_BASE + 7;//用户登录失败
        public static final int SM_WRONG_PASSWORD = SM_ERR_BASE + 8; // 错误密码
        public static final int SM_INVALID_TOKEN = SM_ERR_BASE + 9; //非法 token
        public static final int SM_EXCEED_RIGHT = SM_ERR_BASE + 10;//超出权限
        public static final int SM_MIT_ERROR = SM_ERR_BASE + 11; //IM错误
        public static final int SM_TOKEN_EXPIRED = SM_ERR_BASE + 91;
    }

    public static class PolicyPxxEncrypAlg {
        /**
         * These are kept as strings, so comparisons must use String equality rather than numbers.
         */
        public static final String PxxEncrypAlgIsTwo = "2";
        public static final String PxxEncrypAlgIsThree = "3";
        public static final String PxxEncrypAlgIsFour = "4";
        public static final String PxxEncrypAlgIsFive = "5";
    }

    /**
     * Holds two separate scales that both use 1. One is the prefix/postfix pair. The other is the
     * display choice, where the ones digit stands for the IP and the tens digit for the server
     * name, so 11 = 10 + 1 shows both.
     */
    public static class ShowServerType{
        /** Prefix-IP */
        public static final int PREFIX_IP = 1;
        /** Postfix-IP */
        public static final int POSTFIX_IP = 2;

        /** 不显示IP和服务器名称 */
        public static final int NO_IP_SERVERNAME = 0;
        /** 只显示IP */
        public static final int ONLY_SHOW_IP = 1;
        /** 只显示服务器名称 */
        public static final int ONLY_SHOW_SERVERNAME = 10;
        /** 显示IP和服务器名称 */
        public static final int SHOW_IP_AND_SERVERNAME = 11;
    }
    
    
    public static class licenseType {
    	public static final int MAX_SESSION_TYPE = 9;
    	/** license无效 */
		public static final int LICENSE_INVALID_TYPE = 10;
    }
    
    
    public static class ScheduleType{
    	/** 周调度 */
		public static final int WEEKLY_SCHEDULE=0;
		/** 周月调度*/
		public static final int WEEKLYMONTHLY_SCHEDULE=1;
	}
    
    
    /**
     * The maximum delay of 3,600,000 equals Time.HOUR_IN_MILLI_SECONDS, and the minimum of 5000 is
     * five seconds in the same unit; the String is a key name, not a delay.
     */
    public static class SecurityTime{
    	//账号变化告知间隔时间
    	public static final String ACC_CHANGE_PROMPT_DELAY_TIME ="ACC_CHANGE_PROMPT_DELAY_TIME";
    	//一个小时
    	public static final int MAX_ACC_CHANGE_DELAY_TIME = 3600000;
    	//间隔时间的最小值
    	public static final int MIN_ACC_CHANGE_DELAY_TIME = 5000;
    }
}
