/*
 * Holds four password rule names in a fixed order, each mapped to the string of characters the
 * rule counts: uppercase letters, lowercase letters, digits and special characters. A single
 * instance is created on the first call to getInstance and reused afterward. Both getters return
 * the internal map and list themselves, not copies, so every caller sees the same collections.
 */
package com.beldatra.sm.client.base.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 密码检查工厂。 <br>
 * 
 *                   <p>
 *                   The PasswordCheckFactory class implements the factory
 *                   pattern.
 * 
 */
public class PasswordCheckFactory {

	/** 特殊字符串 */
	private static final String SPECIALCHARACTER = "~!@#$%^&*()_+-={}|[]\\:\";'<>?,./` ";
	/** 大写字符串 */
	private static final String UPPERCHARACTER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/** 小写字符串 */
	private static final String LOWERCHARACTER = "abcdefghijklmnopqrstuvwxyz";
	/** 数值字符串 */
	private static final String NUMBERCHARACTER = "0123456789";
	/** 保存检查方法的键值对 */
	private Map<String, String> checkerMap = new HashMap<String, String>();
	/** 检查方法列表 */
	private List<String> checkerList = new ArrayList<String>();

	/** 工厂类自己实例 */
	private static PasswordCheckFactory factory;

	/**
	 * 默认构造方法。 <br>
	 * 
	 */
	private PasswordCheckFactory() {
		init();
	}

	/**
	 * 初始化检查方法列表。 <br>
	 * 
	 */
	private void init() {
		// Each key names a minimum-count rule, and its value is the set of characters that count
		// toward that rule.
		checkerMap.put("MinUppercaseNum", UPPERCHARACTER);
		checkerMap.put("MinLowercaseNum", LOWERCHARACTER);
		checkerMap.put("MinNumberNum", NUMBERCHARACTER);
		checkerMap.put("MinSpecCharNum", SPECIALCHARACTER);

		// The list repeats the map keys in a fixed order, because HashMap iteration order is
		// undefined.
		checkerList.add("MinUppercaseNum");
		checkerList.add("MinLowercaseNum");
		checkerList.add("MinNumberNum");
		checkerList.add("MinSpecCharNum");
	}

	/**
	 * 返回自己实例。 <br>
	 * 
	 * @return
	 */
	public static PasswordCheckFactory getInstance() {
		// The instance is created on the first call, and later calls return the same one.
		if (factory == null) {
			factory = new PasswordCheckFactory();
		}
		return factory;
	}

	/**
	 * 获取检查方法列表。 <br>
	 * 
	 * @return Map<String,String>
	 */
	public Map<String, String> getChecker() {
		return this.checkerMap;
	}
	
	/**
	 * 获取检查方法名称列表 <br>
	 * 
	 * @return List<String>
	 */
	public List<String> getCheckerNameList() {
		return this.checkerList;
	}
}
