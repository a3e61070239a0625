/*
 * Maps a squared distance to an AI tick interval across three bands; the constructor keeps
 * nearDistance at least 1 and midDistance not below it.
 */
package com.brivetia.config;

import net.minecraft.class_3532;

public record ThrottleSettings(
    int nearDistance,
    int midDistance,
    int midTickInterval,
    int farTickInterval
) {
    public static final int MAX_AI_INTERVAL = 20;

    public ThrottleSettings {
        nearDistance = Math.max(1, nearDistance);
        midDistance = Math.max(nearDistance, midDistance);
        midTickInterval = class_3532.method_15340(midTickInterval, 1, MAX_AI_INTERVAL);
        farTickInterval = class_3532.method_15340(farTickInterval, 1, MAX_AI_INTERVAL);
    }

    /**
     * Compares against squared thresholds, inclusive at each edge. With the NORMAL values, 400 (a
     * distance of 20) is above 256 and within 2304, so the result is 4.
     */
    public int intervalFor(double distanceSqr) {
        if (distanceSqr <= square(this.nearDistance)) {
            return 1;
        }
        if (distanceSqr <= square(this.midDistance)) {
            return this.midTickInterval;
        }
        return this.farTickInterval;
    }

    private static double square(int value) {
        // The cast happens before multiplying, so squaring a large int does not overflow.
        return (double) value * value;
    }
}
