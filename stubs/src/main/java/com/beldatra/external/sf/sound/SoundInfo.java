// Stand-in for the sound library's description of one configurable sound.
package com.beldatra.external.sf.sound;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class SoundInfo {

	/** Folder of a plug-in's configuration in an installed client; the host stand-in serves it from the classpath. */
	private static final String PLUGIN_CONF_DIR = "/style/conf/";

	private final String key;

	private final String name;

	private final boolean play;

	private final String soundFile;

	private final int playTime;

	private final URL audioClip;

	/**
	 * @param playTime seconds to play
	 * @param audioClip the clip, or null to take it from soundFile
	 */
	public SoundInfo(String key, String name, boolean play, String soundFile, int playTime, URL audioClip) {
		this.key = key;
		this.name = name;
		this.play = play;
		this.soundFile = soundFile;
		this.playTime = playTime;
		this.audioClip = audioClip;
	}

	public String getKey() {
		return key;
	}

	public boolean isPlay() {
		return play;
	}

	public String getSoundFile() {
		return soundFile;
	}

	public int getPlayTime() {
		return playTime;
	}

	/**
	 * The clip given, else the sound file: the file itself when it exists, otherwise, for a file
	 * in a plug-in's configuration folder, the same path on the classpath. Null when neither exists.
	 */
	public URL getAudioClip() {
		if (audioClip != null || soundFile == null) {
			return audioClip;
		}
		File file = new File(soundFile);
		if (file.isFile()) {
			try {
				return file.toURI().toURL();
			} catch (MalformedURLException e) {
				return null;
			}
		}
		String path = soundFile.replace('\\', '/');
		int i = path.lastIndexOf(PLUGIN_CONF_DIR);
		if (i < 0) {
			return null;
		}
		return SoundInfo.class.getClassLoader().getResource(path.substring(i + PLUGIN_CONF_DIR.length()));
	}
}
