/*
 * Plays configured login-failure sounds through one shared instance, passing all loading, saving
 * and cache clearing on to the SoundConfig singleton.
 */
package com.beldatra.sm.client.base.sound;

import com.beldatra.external.sf.sound.SoundInfo;
import com.beldatra.external.sf.sound.SoundManager;
import com.beldatra.iview.sound.player.AudioPlayer;
import com.beldatra.sm.client.base.config.SoundConfig;

import java.util.List;

/**
 * 
 * <p>Title: 管理登录失败声音播放</p>
 * 
 */

public class LoginFailSoundManager implements SoundManager
{
    /** loginFailSoundManager */
    private static final LoginFailSoundManager instance = new LoginFailSoundManager();

    public static LoginFailSoundManager getInstance()
    {
        return instance;
    }

    private LoginFailSoundManager()
    {

    }

    public void clear()
    {
        SoundConfig.getInstance().clearCache();
    }

    public List<SoundInfo> getDefaultSoundInfo()
    {
        return SoundConfig.getInstance().getDefaultSoundInfo();
    }

    public List<SoundInfo> getSoundInfo()
    {
        return SoundConfig.getInstance().getCurrenSoundInfo();
    }

    public boolean saveSound(List<SoundInfo> soundList)
    {
        return SoundConfig.getInstance().save(soundList);
    }

    /**
     * Plays only the first entry whose key equals the given key; with no match nothing happens.
     */
    public void play(String key)
    {
        for (SoundInfo info : getSoundInfo())
        {
            if (info.getKey().equals(key))
            {
                play(info);
                break;
            }
        }
    }

    /**
     * Nothing plays when the sound is disabled or its play time is 0; otherwise a new player
     * starts with play time times 1000, so 3 becomes 3000.
     */
    public void play(SoundInfo sound)
    {
        int times = sound.getPlayTime();
        if (sound.isPlay() && times != 0)
        {
            AudioPlayer audioPlayer = new AudioPlayer("Security sound player");
            audioPlayer.startPlaying(sound.getAudioClip(), times * 1000);
        }
    }

}
