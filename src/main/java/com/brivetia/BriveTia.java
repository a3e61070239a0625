/*
 * Holds the mod id and a shared logger, and logs one line naming the platform each time init is
 * called.
 */
package com.brivetia;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class BriveTia {
    public static final String MOD_ID = "brivetia";
    public static final Logger LOGGER = LogUtils.getLogger();

    private BriveTia() {
    }

    public static void init(String platform) {
        LOGGER.info("Initialized {} on {}", MOD_ID, platform);
    }
}
