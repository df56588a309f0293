// Stand-in for the host client framework's resource-bundle access by path ("mainfrm/Res").
package com.beldatra.iview.commstyle.resource;

import java.util.ResourceBundle;

public class ResourceMng {
	private static final ResourceMng instance = new ResourceMng();

	public static ResourceMng getInstance() {
		return instance;
	}

	/** "a/b" is the bundle a.b, i.e. the classpath file a/b.properties. */
	public ResourceBundle getResourceBundleFromPropertyFile(String path) {
		return ResourceBundle.getBundle(path.replace('/', '.'));
	}
}
