/*
 * Keeps a copy of the given map, so later changes to that map go unseen.
 */
package com.quicksdk.utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the channel framework's configuration: the values that the game configures, read
 * by key. A key never set reads as the empty string.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    private Map<String, String> values = new HashMap<>();

    public static AppConfig getInstance() {
        return instance;
    }

    /** Replaces the whole configuration. */
    public void setConfig(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    public String getConfigValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
