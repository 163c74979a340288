/*
 * Builds the list of Unity messages afresh on every call from Robolectric's ShadowLog entries
 * under the tag "Unity". It keeps only lines with the prefix and strips the prefix off.
 * callbacks() narrows the result to GameWorld.CallluaCallBack messages and strips that prefix too.
 * Nothing is cached, so each call sees everything logged so far, and callers slice by index or
 * count matches.
 */
package com.obvator.testsupport;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Messages the app sent to Unity, as "object.method: message", read from the stand-in's log lines. */
public final class Unity {
    private static final String PREFIX = "UnitySendMessage ";

    public static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(PREFIX)) out.add(item.msg.substring(PREFIX.length()));
        }
        return out;
    }

    /** The CallluaCallBack messages to GameWorld only. */
    public static List<String> callbacks() {
        List<String> out = new ArrayList<>();
        for (String m : messages()) {
            if (m.startsWith("GameWorld.CallluaCallBack: ")) out.add(m.substring("GameWorld.CallluaCallBack: ".length()));
        }
        return out;
    }
}
