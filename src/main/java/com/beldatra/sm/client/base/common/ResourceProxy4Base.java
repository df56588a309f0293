package com.beldatra.sm.client.base.common;

import com.beldatra.sm.client.base.auth.ResCenter;

import java.text.MessageFormat;

/**
 * This class is responsible for the resource proxy in
 * baseplatform.
 * 
 * 
 */
public class ResourceProxy4Base {

	/**
	 * <code>proxy</code> Field.
	 */
	private static ResourceProxy4Base proxy;

	/**
	 * 设置代理对象.
	 * 
	 * @param p
	 */
	public static void setInstance(ResourceProxy4Base p) {
		// Passing a subclass here replaces the proxy. Passing null makes the next getInstance
		// create a default proxy.
		proxy = p;

	}

	/**
	 * 提供代理对象.
	 * 
	 * @return
	 */
	public static ResourceProxy4Base getInstance() {
		if (null == proxy) {
			proxy = new ResourceProxy4Base();
		}
		return proxy;
	}

	/**
	 * 返回指定资源静态变量对应的字符串.
	 * 
	 * @param key
	 * @return
	 */
	public String getResource(String key) {
		try {
			return ResCenter.getInstance().getString(key);
		} catch (Exception e) {
			// On any lookup failure the key itself is returned, so callers always get a non-null
			// string for a non-null key.
			return key;
		}
	}

	/**
	 * 返回指定资源静态变量对应的字符串，并用给定的字符串填充其中的参数。
	 * 
	 * @param mainString
	 * @param fields
	 * @return
	 */
	public String getMergeString(String mainString, String[] fields) {
		String bundledString = getResource(mainString);
		// MessageFormat rules apply: "{0} of {1}" with ["a","b"] gives "a of b". A placeholder
		// with no matching field stays as written.
		MessageFormat mf = new MessageFormat(bundledString);
		bundledString = mf.format(fields);
		return bundledString;
	}
}
