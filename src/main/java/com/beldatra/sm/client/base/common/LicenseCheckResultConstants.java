/*
 * Integer outcome codes for a license check, from 0 to 4; 1 is LICENSE_SUCCESS and 0 is
 * LICENSE_FILE_INVALID_ERROR, so zero here does not mean success.
 */
package com.beldatra.sm.client.base.common;

public class LicenseCheckResultConstants {
	/**
	 * license文件无效错误码
	 */
	public static final int LICENSE_FILE_INVALID_ERROR = 0;
	/**
	 * 成功加载全部模块的license文件，license文件有效
	 */
	public static final int LICENSE_SUCCESS = 1;     
	/**
	 * 产品库信息与license文件信息校验失败
	 */
	public static final int LICENSE_PRODUCT_LIB_CHECK_ERROR = 2;
	/**
	 * 产品库加载失败
	 */
	public static final int LICENSE_PRODUCT_LIB_LOAD_ERROR = 3;
	
	/**
	 * DB异常
	 */
	public static final int LICENSE_DB_ERROR = 4;
}
