package com.beldatra.external.sm.client.base.common.model;

import java.text.Collator;
import java.util.Locale;

/**
 * Ordering uses name alone but equality uses name and type, so compareTo can return 0 for unequal
 * objects, and a sorted set keeps only one of them.
 */
public class BaseInfo implements Comparable {
	/**
	 * 类型定义
	 */
	protected int type = -1;
	/**
	 * 名称或登入的名字
	 */
	public String name = "";
	/**
	 * 描述信息
	 */
	public String description = "";
	/**
	 * 方便扩展，可用ValueObject来存储需要的对象
	 */
	private Object valueObject;

	/**
	 * Leaves type at -1 and name and description empty.
	 */
	public BaseInfo() {

	}

	/**
	 * 构造方法
	 * 
	 * @param _type
	 *            类型
	 * @param _name
	 *            名称(登入名称)
	 * @param _description
	 *            描述
	 * 
	 */
	public BaseInfo(int _type, String _name, String _description) {
		type = _type;
		name = _name;
		description = _description;
	}

	/**
	 * @return Name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return 类型
	 */
	public int getType() {
		return type;
	}

	/**
	 * 
	 * 返回名称
	 * 
	 * @return String
	 */
	public String toString() {
		return name;
	}

	// Get correct locale-specific collator.
	private static Collator myCollator = null;

	private Collator getCollator() {
		if (myCollator == null) {
			// Created once and shared by all instances; names sort by PRC locale collation rather
			// than by char code.
			myCollator = Collator.getInstance(Locale.PRC);
		}
		return myCollator;
	}

	/**
	 * Compares this Object with the specified Object for order. Returns a
	 * negative integer, zero, or a positive integer as this Object is less
	 * than, equal to, or greater than the specified Object.
	 * 
	 * @param obj
	 *            Object
	 * @return a negative integer, zero, or a positive integer
	 */
	public int compareTo(Object obj) {
		// Throws ClassCastException for objects that are not BaseInfo.
		return getCollator().compare(name, ((BaseInfo) obj).name);
	}

	/**
	 * Indicates whether this Object is equal to the specified Object. Returns
	 * true if and only if the specified Object is also a BaseInfo, and both
	 * objects have the same name, type.
	 * 
	 * @param info
	 *            Object
	 * @return true if the objects are equal
	 */
	public boolean equals(Object info) {
		if (info instanceof BaseInfo) {
			// A null name here throws NullPointerException.
			return name.equals(((BaseInfo) info).getName())
					&& type == ((BaseInfo) info).getType();
		} else {
			return false;
		}
	}

	/**
	 * Returns a hash code value for the object.
	 * 
	 * @return a hash code value for the object.
	 */
	public int hashCode() {
		// Hashes the concatenated text, so name "ab" with type 1 hashes "ab1"; equal objects
		// always get the same value.
		return (name + type).hashCode();
	}

	/**
	 * 设定类型
	 * 
	 * @param type
	 *            类型
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 设定描述信息
	 * 
	 * @param description
	 *            描述信息
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 设定名称
	 * 
	 * @param name
	 *            名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 将Info对象转化为字符串数组
	 * 
	 * @return String[]
	 */
	public String[] toArray() {
		return new String[] { name, description };
	}

	/**
	 * 将Info对象转化为字符串数组
	 * 
	 * @param userString
	 *            待附加的字符串
	 * @return String[]
	 */
	public String[] toArray(String userString) {
		return new String[] { name, description, userString };
	}

	/**
	 * 返回用来存储需要的对象
	 */
	public Object getValueObject() {
		return valueObject;
	}

	/**
	 * 设置用来存储需要的对象
	 */
	public void setValueObject(Object valueObject) {
		this.valueObject = valueObject;
	}

}
