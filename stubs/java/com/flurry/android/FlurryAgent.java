/*
 * Unlike the real agent, which reports to the Flurry service, each call here only updates these
 * public static fields, which a run can read back.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent (an analytics service, not rebuilt): it keeps the
 * sessions and events it is given, with their parameters and timed flags, and sends nothing.
 */
public final class FlurryAgent {

    /** One logged event; ended is set on a timed event by endTimedEvent. */
    public static final class Event {
        public final String name;
        public final Map<String, String> params;
        public final boolean timed;
        public Map<String, String> endParams;
        public boolean ended;

        Event(String name, Map<String, String> params, boolean timed) {
            this.name = name;
            this.params = params == null ? Collections.<String, String>emptyMap()
                    : new HashMap<String, String>(params);
            this.timed = timed;
        }
    }

    public static boolean logEnabled;
    public static String apiKey;
    public static final List<Context> sessions = new ArrayList<Context>();
    public static final List<Event> events = new ArrayList<Event>();

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * The context is ignored here, while the real init uses it to start the agent.
     */
    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context) {
        sessions.add(context);
    }

    public static void onEndSession(Context context) {
        sessions.remove(context);
    }

    public static void logEvent(String name) {
        logEvent(name, null, false);
    }

    public static void logEvent(String name, boolean timed) {
        logEvent(name, null, timed);
    }

    public static void logEvent(String name, Map<String, String> params) {
        logEvent(name, params, false);
    }

    public static void logEvent(String name, Map<String, String> params, boolean timed) {
        events.add(new Event(name, params, timed));
    }

    public static void endTimedEvent(String name) {
        endTimedEvent(name, null);
    }

    public static void endTimedEvent(String name, Map<String, String> params) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Event event = events.get(i);
            if (event.timed && !event.ended && event.name.equals(name)) {
                event.ended = true;
                event.endParams = params == null ? null : new HashMap<String, String>(params);
                return;
            }
        }
    }
}
