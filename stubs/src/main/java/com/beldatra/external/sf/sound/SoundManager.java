// Stand-in for the sound library's interface of a module that owns configurable sounds.
package com.beldatra.external.sf.sound;

import java.util.List;

public interface SoundManager {

	List<SoundInfo> getSoundInfo();

	boolean saveSound(List<SoundInfo> soundList);
}
