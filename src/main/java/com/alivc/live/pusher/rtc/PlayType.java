/*
 * Two play modes, chosen per PlayInfo; an RTS_URL play without rtsUrl is refused.
 */
package com.alivc.live.pusher.rtc;

/**
 * How a remote stream is played: a co-streaming user subscribed in the RTC room, or an RTS URL.
 */
public enum PlayType {
    CO_STREAMING_USER,
    RTS_URL
}
