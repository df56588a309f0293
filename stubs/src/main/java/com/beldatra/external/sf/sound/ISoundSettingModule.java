// Stand-in for the sound library's interface of the host's sound settings module.
package com.beldatra.external.sf.sound;

public interface ISoundSettingModule {

	void addSoundManager(SoundManager soundManager);
}
