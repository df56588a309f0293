package com.beldatra.sm.client.base;

import com.beldatra.iview.commstyle.commini.CommStyleInfo;
import com.beldatra.iview.framework.pluginmanagement.Plugin;
import com.beldatra.iview.framework.pluginmanagement.PluginManager;

import java.io.IOException;

/**
 * Style access per plugin. An unknown plugin name makes the reads return null and the user write
 * do nothing.
 */
public class PluginService {
	
	private static PluginService instance = null;
	
	private PluginService() {
	}
	
	public static PluginService getInstance() {
		if (null == instance) {
			instance = new PluginService();
		}
		
		return instance;
	}
	
	/**
	 * get the user's comm style info
	 * @param pluginName the plugin name 
	 * @param fileName the style file name 
	 * @return the commstyleinfo
	 */
	public CommStyleInfo getUserCommStyleInfo(String pluginName, String fileName) {
		// null when no plugin has this name.
		Plugin plugin = PluginManager.getInstance().getPlugin(pluginName);
		if (null != plugin) {
			return plugin.getCommStyleParser().getUserCommStyleInfo(fileName);
		}
		
		return null;
	}
	
	/**
	 * get current plugin's style file
	 * @param pluginName the plugin name
	 * @param fileName the style file name
	 * @return CommStyleInfo
	 */
	public CommStyleInfo getPluginCommStyleInfo(String pluginName, String fileName) {
		Plugin plugin = PluginManager.getInstance().getPlugin(pluginName);
		if (null != plugin) {
			return plugin.getCommStyleParser().getCommStyleInfo(fileName);
		}
		
		return null;
	}
	
	/**
	 * write back the change to user
	 * @param pluginName : the plugin name 
	 * @param ssi the commstyleinfo instance
	 * @return void
	 * @throws IOException 
	 */
	public void writeUserCommStyleInfo(String pluginName, CommStyleInfo ssi) throws IOException {
		// A missing plugin is silently ignored: nothing is written and nothing is thrown.
		Plugin plugin = PluginManager.getInstance().getPlugin(pluginName);
		if (null != plugin) {
			plugin.getCommStyleParser().writeToUser(ssi);
		}

	}
	
	/**
	 * write back to plugin's common configuration file
	 * @param ssi
	 * @throws IOException 
	 */
	public void writeCommStyleInfo(CommStyleInfo ssi) throws IOException {
		// No plugin lookup; the info object writes itself back.
		ssi.writeBack(); 
	}
	
}
