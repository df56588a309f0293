// Stand-in for the host client's sound settings module: it holds the modules' SoundManagers and adds the Sound settings page.
package com.beldatra.iview.sound;

import com.beldatra.external.sf.sound.ISoundSettingModule;
import com.beldatra.external.sf.sound.SoundManager;
import com.beldatra.iview.framework.modulemanagement.BaseModule;
import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.framework.util.FrameworkUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SoundSettingModule extends BaseModule implements ISoundSettingModule {

	public static final String MODULE_NAME = "com.beldatra.sound";

	private final List<SoundManager> soundManagers = new CopyOnWriteArrayList<SoundManager>();

	public SoundSettingModule(ModuleManager mm) throws ModuleManagementException {
		super(mm);
		FrameworkUtilities.getSystemSettingsManager().addClientModuleSettings(SoundSettingPage.class.getName(), "SoundSettingPage");
	}

	@Override
	public String getModuleName() {
		return MODULE_NAME;
	}

	/**
	 * Adds a manager once; adding the same one again changes nothing.
	 */
	@Override
	public void addSoundManager(SoundManager soundManager) {
		if (soundManager != null && !soundManagers.contains(soundManager)) {
			soundManagers.add(soundManager);
		}
	}

	public List<SoundManager> getSoundManagers() {
		return new ArrayList<SoundManager>(soundManagers);
	}
}
