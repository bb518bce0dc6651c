/*
 * Replacement for the browser helper's SessionStore, which the served 2.0.0 lacks: one random
 * Custom Tabs session id per task, the same for that task while the process lives.
 */
package com.google.androidbrowserhelper.trusted;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SessionStore {
    private static final Map<Integer, Integer> sSessionIds = new HashMap<>();
    private static final Random sRandom = new Random();

    public static synchronized int makeSessionId(Integer taskId) {
        return sSessionIds.computeIfAbsent(taskId, id -> sRandom.nextInt());
    }
}
