// Stand-in for the live pusher SDK's audio scene choice (no registry serves it).
package com.alivc.live.pusher;

public enum AlivcAudioSceneModeEnum {
    AUDIO_SCENE_DEFAULT_MODE, AUDIO_SCENE_EDUCATION_MODE, AUDIO_SCENE_MUSIC_MODE
}
