/*
 * Passes the NeoForge entry class's constructor, the loader name and a temporary world to
 * TestWorld.assertLoaderJoins, which makes all the checks.
 */
package com.brivetia.neoforge;

import com.brivetia.TestWorld;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BriveTiaNeoForgeTest {
    @Test
    void constructionRegistersTheHandlersAndLogsTheInitLine(@TempDir Path world) throws IOException {
        TestWorld.assertLoaderJoins(BriveTiaNeoForge::new, "NeoForge", world);
    }
}
