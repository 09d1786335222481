// Stand-in for the NetEase RTC engine's AI noise suppression modes (no registry serves it): the
// modes the call kit's setAINSMode takes.
package com.netease.lava.nertc.sdk.audio

enum class NERtcAudioAINSMode { OFF, NORMAL, STRONG }
