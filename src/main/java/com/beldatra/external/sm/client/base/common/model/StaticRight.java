/*
 * Describes one operation of an object class together with an int bit site given at construction.
 */
package com.beldatra.external.sm.client.base.common.model;

/**
 * <p>
 * 资源实体
 * </p>
 * 
 * 
 */
public class StaticRight {
	// type+":"+class组成主键
	public int type;
	public String className;
	public String operationID;
	public String operationName;
	public String operationDesc;
	public int accBitSite;

	public StaticRight(int _type, String _className, String _operationID,
			String _operationName, String _operationDesc, int _accBit) {
		this.type = _type;
		this.className = _className;
		this.operationID = _operationID;
		this.operationName = _operationName;
		this.operationDesc = _operationDesc;
		this.accBitSite = _accBit;
	}

	/**
	 * Every operation of a class gets the same type:className string, so this key identifies the
	 * class, not the operation.
	 */
	public String getKey() {
		return type + ":" + className;
	}

}
