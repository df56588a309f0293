/*
 * Holds the string keys and message field names for security and audit events pushed by the nc
 * server. EventKey values have the form "mainType:subType", the same text
 * SMEventDispatch.getEventKey builds from a message's MainType and SubType integers, and they are
 * the keys handlers register under in EventRegister. emSM_EVENT_TYPE and INTERNAL_SM_EVENT are the
 * push types SMEventDispatch listens for and accepts. emLOG_EVENT_TYPE is both the push type
 * LogEventDispatch listens for and the single register key it looks handlers up under.
 */
package com.beldatra.sm.client.base.event;

public class EventConstants {
	/**
	 * these constants define the service server status.
	 */
	public static String Maintenance_Mode = "maintenance mode";

	public static String Cancel_Mode = "cancel mode";

	public static final String USER_CHANGED = "user changed";

	public static final String USERGROUP_INFO_CHANGED = "group info changed";

	public static final String registerPolicy = "registerPolicy";

	public static final String deregisterPolicy = "deregisterPolicy";

	/**
	 * the event type of security event
	 */
	public static final String emSM_EVENT_TYPE = "SMEventManager.SecurityManagerEvent";

	/**
	 * get internal security event type from NC Server
	 */
	public static final String INTERNAL_SM_EVENT = "SMEventManager.SecurityManagerEventInternal";

	/**
	 * the event type of log event
	 */
	public static final String emLOG_EVENT_TYPE = "AuditEvent.AuditEvent";
	
	public static final String BATCH_MODIFY_TYPE = "BatchModify";

	/**
	 * the event key of each log or security event
	 */
	public static class EventKey {
		/**
		 * Keys are matched as exact strings: getEventKey(1, 2) yields "1:2", so a key written with
		 * a leading zero or a space would never find its handlers.
		 */
		public static final String SECURITY_OBJECT_CREATED = "1:2";

		public static final String SECURITY_OBJECT_DELETED = "1:3";

		/**
		 * One of the keys in SMEventDispatch's must-process set, so it is still dispatched when
		 * the event's SessionID equals this client's session.
		 */
		public static final String SECURITY_POLICY_CHANGED = "1:6";

		public static final String USERGROUP_ADDED = "1:12";

		public static final String USERGROUP_DELETED = "1:10";
		
		public static final String BULK_USERGROUP_DELETED = "1:26";

		public static final String USER_ADDED = "1:9";

		public static final String SOGToSOG = "1:16";

		public static final String OPGToOPG = "1:20";

		public static final String USER_DELETED = "1:7";

		public static final String BULK_USER_DELETED = "1:25";

		/**
		 * Like most keys here, USER_LOGIN is not in the must-process set, so a login event
		 * carrying this client's own SessionID is logged and dropped instead of dispatched.
		 */
		public static final String USER_LOGIN = "2:2";

		public static final String USER_BE_LOCKED = "2:4";

		public static final String USER_BE_RELEASE = "2:5";

		/**
		 * In the must-process set, so a mode switch reaches its handlers even when this session
		 * triggered it.
		 */
		public static final String SYSTEM_MODE_SWITCH = "2:7";

		/**
		 * In the must-process set, so the logout message is handled even when the event carries
		 * this client's own session id.
		 */
		public static final String USER_LOGOUT_MSG = "2:25";

		public static final String ADMIN_PASSWORD_REVERT = "2:11";

		public static final String UPDATE_SESSION = "2:14";

		// password status change event.
		public static final String PWD_STATUS_CHANGED = "2:16";

		public static final String USER_DESC_CHANGED = "2:17";
		
		public static final String LOGIN_DUARATION_CHANGED = "2:18";
		
		public static final String SLEEP_SESSIONS = "2:20";
		
		public static final String USER_ACCOUNT_CHANGE = "2:22";

		public static final String USER_RECEIVE_MESSAGE = "2:23";
		
		/**
		 * In the must-process set, as are ACCESS_UPDATE, GROUP_ACCESS_DEVICE_CHANGED and
		 * USER_ACCOUNT_CHANGE.
		 */
		public static final String GROUP_CHANGED_UPDATE = "3:8";

		public static final String ACCESS_UPDATE = "3:2";

		public static final String ACCESS_POLICY_UPDATE = "3:5";
		
		public static final String GROUP_ACCESS_DEVICE_CHANGED = "3:6";

		public static final String DEVICESET_CREATE = "3:9";

		public static final String DEVICESET_DELETE = "3:11";

		public static final String BULK_DEVICESET_DELETE = "3:24";

		public static final String DEVICESET_ATTRIBUTE_MODIFY = "3:12";

		public static final String OPERATIONSET_CREATE = "3:13";

		public static final String OPERATIONSET_DELETE = "3:15";

		public static final String BULK_OPERATIONSET_DELETE = "3:25";

		public static final String OPERATIONSET_ATTRIBUTE_MODIFY = "3:16";

		public static final String RESTRICTED_MODE_CHANGED = "3:17";

		public static final String UPDATE_STATIC_TYPE = "3:23";

		public static final String OPERATIONSETS_CREATE = "3:26";

		public static final String AUTH_MODE_CHANGED = "3:27";

		public static final String SM_PRODUCT_INFO = "5:2";

		public static final String SM_SERVICE_UP = "99:1";
		
		//transfer data changed, which indicate that server has transfer the data.
		public static final String TRANSFER_DATA_CHANGED = "1:27";
	}

	/**
	 * the event desc of each log or security event
	 */
	public static class Event_Desc {
		public static final String updateNEAccess = "updateNEAccess";

		public static final String deleteSN = "deleteSN";

		public static final String moveSubnet = "moveSubnet";

		public static final String moveNE = "moveNE";
	}

	/**
	 * the field of the message received from nc server
	 */
	public static class RpcEventFields {
		/**
		 * Read with getInt by SMEventDispatch, so the pushed message must carry MainType and
		 * SubType as integers for the key to be built.
		 */
		public static final String MAINTYPE = "MainType";

		public static final String SUBTYPE = "SubType";

		public static final String DOMAIN = "Domain";

		public static final String ROLE = "Role";

		public static final String DESCRIPTION = "Description";
		
		public static final String ADDITIONAL = "Additional";
		
		/**
		 * Compared by SMEventDispatch with the id passed to setCurSessionId; if that setter was
		 * never called the comparison is against 0.
		 */
		public static final String SESSIONID = "SessionID"; 
		
		public static final String SSAINFO = "SSAInfo"; 
	}

	/**
	 * Additional field table name.
	 */
	public static final class EventTable {
		public static final String ADDITIONAL = "ADDITIONAL";  
	}
	/**
	 * the max number of items in a bundle message.
	 */
	public static final int MAX_ITEMS_NUMBER_INBUNDLEMESSAGE = 3;
}
