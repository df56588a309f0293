package com.beldatra.sm.client.loginui.cmlinelogin;

import com.beldatra.iview.framework.Main;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the login UI's callers what the client's start (Main) holds.
 */
public final class MainProxy
{
	private static final IviewLogger log = SMTraceProxy.getLogger(MainProxy.class);

	/** The component version bundles of this client: keys ComponentName and VersionID. */
	private static final String[] COMPONENT_VERSION_BUNDLES = { "loginui.ComponentVersion" };

	private static final MainProxy instance = new MainProxy();

	private MainProxy()
	{
	}

	public static MainProxy getInstance()
	{
		return instance;
	}

	public ModuleManager getModuleManager()
	{
		return Main.instance().getModuleManager();
	}

	public String getVersionID()
	{
		return Main.instance().getVersionID();
	}

	/**
	 * The client's component version bundles; a bundle that cannot be found is left out.
	 */
	public ResourceBundle[] getComponentVersionIDs()
	{
		List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();
		for (String name : COMPONENT_VERSION_BUNDLES)
		{
			try
			{
				bundles.add(ResourceBundle.getBundle(name));
			}
			catch (MissingResourceException e)
			{
				log.error("MainProxy | component version bundle " + name + " not found.", e);
			}
		}
		return bundles.toArray(new ResourceBundle[bundles.size()]);
	}
}
