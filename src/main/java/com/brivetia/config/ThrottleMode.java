/*
 * Three named presets, each pairing a ThrottleSettings with a CloseRangeSettings that are built
 * once when the enum initializes and shared by every lookup. Name lookup ignores letter case.
 */
package com.brivetia.config;

public enum ThrottleMode {
    SAFE(
        new ThrottleSettings(24, 64, 2, 10),
        new CloseRangeSettings(true, 12, 10, 4, 2, 10)
    ),
    NORMAL(
        new ThrottleSettings(16, 48, 4, 15),
        new CloseRangeSettings(true, 10, 8, 3, 3, 8)
    ),
    AGGRESSIVE(
        new ThrottleSettings(10, 36, 6, 20),
        new CloseRangeSettings(true, 8, 6, 2, 4, 6)
    );

    private final ThrottleSettings distanceSettings;
    private final CloseRangeSettings closeRangeSettings;

    ThrottleMode(ThrottleSettings distanceSettings, CloseRangeSettings closeRangeSettings) {
        this.distanceSettings = distanceSettings;
        this.closeRangeSettings = closeRangeSettings;
    }

    public ThrottleSettings distanceSettings() {
        return this.distanceSettings;
    }

    public CloseRangeSettings closeRangeSettings() {
        return this.closeRangeSettings;
    }

    /**
     * A null or unrecognized name returns NORMAL, since equalsIgnoreCase is false for null;
     * "aggressive" matches AGGRESSIVE.
     */
    public static ThrottleMode fromName(String name) {
        for (ThrottleMode mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return NORMAL;
    }

    /**
     * Uses the same case-insensitive match as fromName, but reports a miss instead of substituting
     * NORMAL.
     */
    public static boolean isValid(String name) {
        for (ThrottleMode mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
