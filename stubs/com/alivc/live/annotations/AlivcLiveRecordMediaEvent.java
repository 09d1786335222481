// Stand-in for the live pusher SDK's local record events (no registry serves it): the engine's
// event code turned into a constant; codes it doesn't know are UNKNOWN.
package com.alivc.live.annotations;

public enum AlivcLiveRecordMediaEvent {
    UNKNOWN(-1), STARTED(0), STOPPED(1), ERROR(2);

    private final int value;

    AlivcLiveRecordMediaEvent(int value) {
        this.value = value;
    }

    public static AlivcLiveRecordMediaEvent fromValue(int value) {
        for (AlivcLiveRecordMediaEvent event : values()) {
            if (event.value == value) {
                return event;
            }
        }
        return UNKNOWN;
    }

    public boolean isOccurError() {
        return this == ERROR;
    }
}
