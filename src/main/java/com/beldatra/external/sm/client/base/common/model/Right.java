/*
 * Pairs an SO identity with a list of AccBit blocks that starts empty.
 */
package com.beldatra.external.sm.client.base.common.model;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * 权限串。一条权限由SO + OST构成。
 * </p>
 * 
 * 
 */
public class Right {
	public SO so;
	// 本质上来说是一个OST，可扩展为OST
	public List<AccBit> accessBit;

	public Right(int _type, String _className, String _oid) {
		this.accessBit = new LinkedList<AccBit>();
		this.so = new SO(_type, _className, _oid);
	}

	/** SO标识 */
	public class SO {
		/** 类型，参见RightInfo.java :APPLICATION_TYPE, MANAGED_OBJECT_TYPE */
		public int type;
		/** 类名 */
		public String className;
		/** 类实例ID */
		public String oid;

		public SO(int _type, String _className, String _oid) {
			this.type = _type;
			this.className = _className;
			this.oid = _oid;
		}

		/**
		 * Application-type identities leave out oid, e.g. type 2 gives "2:C" for class C, while
		 * other types give "1:C:oid"; getKey reuses this, so application entries of one class
		 * share a key.
		 */
		public String toString() {
			if (type == RightInfo.APPLICATION_TYPE) {
				return type + ":" + className;
			}
			return type + ":" + className + ":" + oid;
		}

		public String getKey() {
			return toString();
		}
	}
}
