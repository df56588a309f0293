/*
 * Describes one right to check as four strings: object kind, class name, object id and operation
 * id; AuthorizationService takes arrays of these.
 */
package com.beldatra.external.sm.client.base.common.model;

/**
 * <p>
 * 用于权限检验的权限信息。
 * </p>
 * 
 * 
 */
public class RightInfo {
	/** 资管对象类型 */
	public static final String MANAGED_OBJECT = "MANAGED_OBJECT";
	public static final int MANAGED_OBJECT_TYPE = 1;
	/** 应用对象类型 */
	public static final String APPLICATION = "APPLICATION";
	/**
	 * Numeric form; Right.SO compares its type with APPLICATION_TYPE.
	 */
	public static final int APPLICATION_TYPE = 2;

	/** 资管对象、应用对象类型 */
	private String objectClassType = "";
	/** 类别名称 */
	private String objectClassName = "";
	/** OID */
	private String objectID = "";
	/** OP_NAME */
	private String operationID = "";

	/**
	 * 构造方法
	 */
	public RightInfo(String objectClassType, String objectClassName,
			String objectID, String operationID) {
		// Arguments are stored as given and replace the empty-string defaults; null fields are
		// kept, and equals or hashCode on this object may then throw NullPointerException.
		this.objectClassType = objectClassType;
		this.objectClassName = objectClassName;
		this.objectID = objectID;
		this.operationID = operationID;
	}

	public String getObjectClassName() {
		return objectClassName;
	}

	public void setObjectClassName(String objectClassName) {
		this.objectClassName = objectClassName;
	}

	public String getObjectClassType() {
		return objectClassType;
	}

	public void setObjectClassType(String objectClassType) {
		this.objectClassType = objectClassType;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getOperationID() {
		return operationID;
	}

	public void setOperationID(String operationID) {
		this.operationID = operationID;
	}

	/**
	 * 返回objectID，可用于作为hashmap、hashset的键值
	 */
	public String getKey() {
		// Infos for different operations on the same object return the same key.
		return this.objectID;
	}

	/**
	 * Equal only when all four strings match; hashCode uses objectID alone, which stays consistent
	 * because equal objects share that id, though different operations on one object get the same
	 * hash.
	 */
	public boolean equals(final Object info) {
		if (info instanceof RightInfo) {
			return this.objectClassType
					.equals(((RightInfo) info).objectClassType)
					&& this.objectClassName
							.equals(((RightInfo) info).objectClassName)
					&& this.objectID.equals(((RightInfo) info).objectID)
					&& this.operationID.equals(((RightInfo) info).operationID);
		} else {
			return false;
		}
	}

	public int hashCode() {
		return (this.objectID).hashCode();
	}

	/**
	 * 返回信息
	 */
	public String toString() {
		// The format is [kind:class:id:operation].
		StringBuilder b = new StringBuilder("[");
		b.append(this.objectClassType);
		b.append(":");
		b.append(this.objectClassName);
		b.append(":");
		b.append(this.objectID);
		b.append(":");
		b.append(this.operationID);
		b.append("]");
		return b.toString();
	}
}
