/*
 * Plain mutable holder: seven public boolean flags, all off unless set, and a map of extra string
 * settings that starts empty and is filled in place.
 */
package com.alivc.live.pusher.rtc;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings the engine is created with (or handed later through setExtras), written out by
 * EngineConverter.toExtrasJson.
 */
public class EngineExtras {
    public boolean separateMixStream;
    public boolean hardwareEncode;
    public boolean externMainStream;
    public boolean audioOnly;
    public boolean h265Encode;
    public boolean aacCodec;
    public boolean resolution1080P;
    /**
     * The user's own engine settings, added to the others.
     */
    public final Map<String, String> userExtras = new HashMap<>();
}
