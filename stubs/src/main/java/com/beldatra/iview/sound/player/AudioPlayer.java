// Stand-in for the host client's audio player: plays a clip with javax.sound.sampled.
package com.beldatra.iview.sound.player;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class AudioPlayer {

	private static final Logger LOG = Logger.getLogger(AudioPlayer.class.getName());

	private final String name;

	public AudioPlayer(String name) {
		this.name = name;
	}

	/**
	 * Plays the clip over and over for millis milliseconds on a daemon thread and returns at once.
	 * A missing clip or no audio device is logged and nothing is played.
	 */
	public void startPlaying(final URL clip, final int millis) {
		if (clip == null || millis <= 0) {
			LOG.warning(name + ": nothing to play (clip " + clip + ", " + millis + " ms)");
			return;
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				play(clip, millis);
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}

	private void play(URL url, int millis) {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(url); Clip clip = AudioSystem.getClip()) {
			clip.open(in);
			clip.loop(Clip.LOOP_CONTINUOUSLY);
			Thread.sleep(millis);
			clip.stop();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Exception | LinkageError e) {
			// No audio device, an unsupported file or a missing file.
			LOG.log(Level.WARNING, name + ": cannot play " + url, e);
		}
	}
}
