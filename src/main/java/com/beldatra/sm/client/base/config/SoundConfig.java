/*
 * Loads, caches and saves two sound warnings, one for failed login and one for failed unlock. The
 * login entry comes from the plugin's own soundconfig section and the unlock entry from the user's
 * copy. getCurrenSoundInfo fills the cache lazily, and save replaces it and writes both sections
 * back. Bad paths, flags or times fall back to a default file, disabled, or 3, and a failed load
 * adds a disabled default entry.
 */
package com.beldatra.sm.client.base.config;

import com.beldatra.external.sf.sound.SoundInfo;
import com.beldatra.iview.commstyle.commini.AreaDescContainer;
import com.beldatra.iview.commstyle.commini.CommStyleInfo;
import com.beldatra.iview.commstyle.commini.DescContainer;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.PluginService;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoundConfig {
	private IviewLogger log = SMTraceProxy.getLogger(SoundConfig.class);
	public static final String LOGIN_FAILED_WARNING = "LOGIN_FAILED_WARNING";
	public static final String UNLOCK_FAILED_WARNING = "UNLOCK_FAILED_WARNING";
	
	/**
	 * Item names read from and written to each warning's container; parseSound and
	 * save(DescContainer, SoundInfo) must use the same ones.
	 */
	private static final String SOUND_FLAG = "flag";
	private static final String SOUND_PATH = "path";
	private static final String SOUND_TIME = "time";
	private static final String DEFAULT_SOUND_PATH = "plugins/authentication/style/conf/authentication/loginfail.wav";
	private static final int SOUND_ENABLE = 1;
	private static final int SOUND_DISENABLE = 0;
	private static final int DAFAULT_TIME = 3;
	private static final int TIME_MAX = 1000;
	private static final int TIME_MIN = 1;
	
	/**
	 * Set only by a successful load; the private save methods write into these, so saving before
	 * any load fails with an exception.
	 */
	private AreaDescContainer serverCurrentDesc;
	private AreaDescContainer clientCurrentDesc;
	private CommStyleInfo serverStyleInfo;
	private CommStyleInfo clientStyleInfo;

	//当前声音设置的缓存
	private List<SoundInfo> currentSoundSettingCache = new ArrayList<SoundInfo>();
	
	private static final SoundConfig instance = new SoundConfig();
	
	private SoundConfig() {//NOSONAR
	}
	
	public static SoundConfig getInstance() {
		return instance;
	}
	
	/**
	 * Loads only while the cache is empty, so clearCache forces a fresh read on the next
	 * getCurrenSoundInfo. If a section is absent no entry is added, and the cache may stay empty
	 * and reload on every call.
	 */
	private void load() {
		if (currentSoundSettingCache.isEmpty()) {
			loadClientStyleInfo();
			loadServerStyleInfo();
		}
	}

	private void loadClientStyleInfo() {
		try {
			// A null path item makes new File(null) throw NullPointerException, which the catch
			// turns into the disabled default entry.
			clientStyleInfo = PluginService.getInstance().getPluginCommStyleInfo("authentication", "authentication/soundconfig");
			if (null != clientStyleInfo && clientStyleInfo.getAreaDescContainerCount() > 0) {
				clientCurrentDesc = clientStyleInfo.getAreaDescContainer(0);
				currentSoundSettingCache.add(parseSound(clientCurrentDesc.getDescContainer(LOGIN_FAILED_WARNING), LOGIN_FAILED_WARNING, ResCenter.getInstance().getString(LOGIN_FAILED_WARNING)));
			}
		}catch (Exception e) {
			log.error("", e);
			currentSoundSettingCache.add(new SoundInfo(LOGIN_FAILED_WARNING, ResCenter.getInstance().getString(LOGIN_FAILED_WARNING), false, getDefaultAbsPath(), DAFAULT_TIME, null));
		}
	}

	private void loadServerStyleInfo() {
		try {
			serverStyleInfo = PluginService.getInstance().getUserCommStyleInfo("authentication", "authentication/soundconfig");
			if (null != serverStyleInfo && serverStyleInfo.getAreaDescContainerCount() > 0) {
				serverCurrentDesc = serverStyleInfo.getAreaDescContainer(0);
				currentSoundSettingCache.add(parseSound(serverCurrentDesc.getDescContainer(UNLOCK_FAILED_WARNING), UNLOCK_FAILED_WARNING, ResCenter.getInstance().getString(UNLOCK_FAILED_WARNING)));
			}
		}catch (Exception e) {
			log.error("", e);
			currentSoundSettingCache.add(new SoundInfo(UNLOCK_FAILED_WARNING, ResCenter.getInstance().getString(UNLOCK_FAILED_WARNING), false, getDefaultAbsPath(), DAFAULT_TIME, null));
		}
	}
	
	/**
	 * A time outside 1..1000 becomes 3; a non-numeric time parses to 0 and also becomes 3. Any
	 * flag other than "1", including bad text, leaves the sound disabled.
	 */
	private SoundInfo parseSound(DescContainer desc, String key, String name) {
		String path = getAbsPath(desc.getParasItemValue(SOUND_PATH));
        boolean flag = toInt(desc.getParasItemValue(SOUND_FLAG)) == SOUND_ENABLE? true : false;
		int time = toInt(desc.getParasItemValue(SOUND_TIME));
		if (time > TIME_MAX || time < TIME_MIN) {
		    time = DAFAULT_TIME;	
		}
		return new SoundInfo(key, name, flag, path, time, null);
	}

	/**
	 * Builds a new list on each call with both warnings disabled, the default file and time 3; the
	 * cache is not touched.
	 */
	public List<SoundInfo> getDefaultSoundInfo() {
		List<SoundInfo> defaultSoundSettingCache = new ArrayList<SoundInfo>();
		defaultSoundSettingCache.add(new SoundInfo(LOGIN_FAILED_WARNING, ResCenter.getInstance().getString(LOGIN_FAILED_WARNING), false, getDefaultAbsPath(), DAFAULT_TIME, null));
		defaultSoundSettingCache.add(new SoundInfo(UNLOCK_FAILED_WARNING, ResCenter.getInstance().getString(UNLOCK_FAILED_WARNING), false, getDefaultAbsPath(), DAFAULT_TIME, null));
		
		return defaultSoundSettingCache;
	}
	
	/**
	 * Returns the live cache list, so changes a caller makes to it change the cache directly.
	 */
	public List<SoundInfo> getCurrenSoundInfo() {
		load();
		return currentSoundSettingCache;
	}

	/**
	 * Replaces the cache with the given list, in the given order. The list is copied first, because
	 * it may be the cache itself. Entries whose key matches neither warning are cached but never
	 * written. Returns true only if every entry was set and both writes succeed. If the first write
	 * throws, the second is skipped.
	 */
	public boolean save(List<SoundInfo> soundList) {
		soundList = new ArrayList<SoundInfo>(soundList);
		clearCache();
		boolean saved = true;
		for (SoundInfo info : soundList) {
			currentSoundSettingCache.add(info);
			// &= does not short-circuit, so every entry is still cached and written after an
			// earlier one fails.
			saved &= save(info);
		}
		try {
			PluginService.getInstance().writeCommStyleInfo(clientStyleInfo);
			PluginService.getInstance().writeUserCommStyleInfo("authentication", serverStyleInfo);
			return saved;
		} catch (IOException e) {
			log.error("Error while saving sound settings for user", e);
			return false;
		}
	}

	public void clearCache() {
		currentSoundSettingCache.clear();
	}
	
	/**
	 * Keys matching neither warning write nothing and still count as success. A null container
	 * from the load step throws here and yields false.
	 */
	private boolean save(SoundInfo soundInfo) {
		try {
			if (LOGIN_FAILED_WARNING.equals(soundInfo.getKey())) {
				save(clientCurrentDesc.getDescContainer(LOGIN_FAILED_WARNING), soundInfo);
			}else if (UNLOCK_FAILED_WARNING.equals(soundInfo.getKey())) {
				save(serverCurrentDesc.getDescContainer(UNLOCK_FAILED_WARNING), soundInfo);
			}
			return true;
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}
	
	private void save(DescContainer desc, SoundInfo soundInfo) {
		desc.setParasItem(SOUND_PATH, soundInfo.getSoundFile());
		// Stored as "1" or "0", the same form parseSound reads back as enabled or disabled.
		desc.setParasItem(SOUND_FLAG, soundInfo.isPlay() == true ? "1" : "0");
		desc.setParasItem(SOUND_TIME, Integer.toString(soundInfo.getPlayTime()));
	}
	
	/**
	 * Returns 0 on null or non-numeric input, which parseSound reads as disabled with an
	 * out-of-range time.
	 */
	private int toInt(String str) {
		try {
			return Integer.valueOf(str);
		}catch (Exception e) {
			log.error("", e);
		}
		return 0;
	}

	/**
	 * A relative path resolves against the process working directory; a missing file is logged and
	 * replaced by the default file's absolute path.
	 */
	private String getAbsPath(String p) {
		File f = new File(p);
		if (f.exists()) {
			return f.getAbsolutePath();
		}
		else {
			log.error("Error file path : "+p+"");
			return getDefaultAbsPath();
		}
	}
	
	private String getDefaultAbsPath() {
		return new File(DEFAULT_SOUND_PATH).getAbsolutePath();
	}
}
