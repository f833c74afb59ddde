/*
 * Keeps, in one eagerly created shared instance, a map from an action string to a SparseArray of
 * strings. Putting an action replaces any earlier array for it, and an unknown action returns
 * null.
 */
package com.brarolia.shb.ui.service;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class ServerMessInfo {
    private Map<String, SparseArray<String>> dataMap = new HashMap<>();
    private static ServerMessInfo instance = new ServerMessInfo();
    private ServerMessInfo() {
    }

    public static ServerMessInfo getInstance() {
        return instance;
    }

    public void putActionInfo(String action, SparseArray<String> data) {
        dataMap.put(action, data);
    }

    public SparseArray<String> getActionInfo(String action) {
        return dataMap.get(action);
    }
}
