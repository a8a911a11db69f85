/*
 * Holds a plain mutable bundle of tracking values (app id, server URL, device id, a list of event
 * strings and an integer level) in the nested PayloadFields class, with one getter and one setter
 * per field. Nothing is validated or defaulted beyond Java's null and zero.
 */
package com.ishumei.tracker;

import java.util.List;

public final class TrackerPayload {

    public static final class PayloadFields {
        private String appId;
        private String serverUrl;
        private String deviceId;
        /**
         * setEvents stores the caller's list reference itself, so later changes to that list show
         * through getEvents.
         */
        private List<String> events;
        /**
         * Stays 0 until setLevel is called, and no range is enforced.
         */
        private int level;

        public final String getAppId() {
            return appId;
        }

        public final void setAppId(String appId) {
            this.appId = appId;
        }

        public final String getDeviceId() {
            return deviceId;
        }

        public final void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public final String getServerUrl() {
            return serverUrl;
        }

        public final void setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public final List<String> getEvents() {
            return events;
        }

        public final void setEvents(List<String> events) {
            this.events = events;
        }

        public final int getLevel() {
            return level;
        }

        public final void setLevel(int level) {
            this.level = level;
        }
    }
}
