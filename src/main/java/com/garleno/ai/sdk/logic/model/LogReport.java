/*
 * A plain holder for one log upload. Setters fill the app, OS, install, device and SDK fields and
 * the event list. There are no getters, and each LogEvent records its own time when it is made.
 */
package com.garleno.ai.sdk.logic.model;

import java.util.List;

/**
 * A batch of SDK events for the ad server's log, with the app and device they come from.
 */
public class LogReport {
    private String appId;
    private String os;
    private String installId;
    private String deviceId;
    private String deviceType;
    private String deviceVersion;
    private String sdkVersion;
    private List<LogEvent> events;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * The list is held as passed, not copied here, so later changes to it show up in the report.
     */
    public void setEvents(List<LogEvent> events) {
        this.events = events;
    }

    /**
     * One event, such as an ad shown or clicked, and when it happened.
     */
    public static class LogEvent {
        private final String event;
        private final String adId;
        private final long time;

        public LogEvent(String event, String adId) {
            this.event = event;
            this.adId = adId;
            // The wall-clock time in milliseconds when the event object is created, which can be
            // well before the report is sent.
            this.time = System.currentTimeMillis();
        }
    }
}
