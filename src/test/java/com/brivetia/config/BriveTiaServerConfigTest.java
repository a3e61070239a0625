/*
 * Writes config text into the world's serverconfig folder, starts the server through
 * TestWorld.forge and reads back what BriveTiaServerConfig made of it. The checks cover the
 * default file written on first start, which preset is chosen, how numbers are clamped and custom
 * values applied, the entity id lists, and a file that cannot be read. Each load restarts the
 * server, so its settings replace the previous ones.
 */
package com.brivetia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivetia.TestWorld;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1588;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BriveTiaServerConfigTest {
    private static final class_1299<class_1588> HUSK = new class_1299<>("minecraft:husk");
    private static final class_1299<class_1588> SKELETON = new class_1299<>("minecraft:skeleton");

    @TempDir
    Path world;

    /**
     * Starting the server is what makes the mod read the file; the returned path lets tests check
     * the file's text.
     */
    private Path load(String config) throws IOException {
        TestWorld.forge(this.world, config);
        return this.world.resolve("serverconfig").resolve("brivetia-server.toml");
    }

    @Test
    void serverStartWritesTheDefaultsOnceThenReadsTheFile() throws IOException {
        Path file = load(null);
        assertTrue(Files.readString(file).contains("mode = \"NORMAL\""));
        assertEquals(ThrottleMode.NORMAL.distanceSettings(), BriveTiaServerConfig.getActiveSettings());

        // The written text survives a later start with null, so defaults are written only when no
        // file exists.
        load("mode = \"AGGRESSIVE\"\n");
        load(null);
        assertEquals("mode = \"AGGRESSIVE\"\n", Files.readString(file));
        assertEquals(ThrottleMode.AGGRESSIVE.distanceSettings(), BriveTiaServerConfig.getActiveSettings());
        assertEquals(ThrottleMode.AGGRESSIVE.closeRangeSettings(), BriveTiaServerConfig.getActiveCloseRangeSettings());

        // A stop event with a null server is enough to reset the settings to NORMAL.
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(null));
        assertEquals(ThrottleMode.NORMAL.distanceSettings(), BriveTiaServerConfig.getActiveSettings());
    }

    @Test
    void theLastQuotedValueWinsUnknownKeysPassAndBareOrCommentedValuesKeepTheDefaultsWhileNumbersAreClamped()
        throws IOException {
        // Traced: the second mode line beats SAFE and turbo is ignored. 32 with a trailing comment
        // keeps the default 16, 1000 clamps to 128 and 5 to 20, and FALSE reads as false.
        load("mode = \"SAFE\"\nmode = \"aggressive\"\nturbo = 3\nhordeAlertRadius = 32 # wider\n"
            + "sharedTargetDistance = 1000\nhordeAlertDurationTicks = 5\nenableHordeAlerts = FALSE\n");
        assertEquals(ThrottleMode.AGGRESSIVE.distanceSettings(), BriveTiaServerConfig.getActiveSettings());
        assertEquals(16, BriveTiaServerConfig.hordeAlertRadius());
        assertEquals(128, BriveTiaServerConfig.sharedTargetDistance());
        assertEquals(20, BriveTiaServerConfig.hordeAlertDurationTicks());
        assertFalse(BriveTiaServerConfig.hordeAlertsEnabled());

        // An unquoted mode keeps NORMAL, and a radius of 2 is raised to 4.
        load("mode = SAFE\nhordeAlertRadius = 2\n");
        assertEquals(ThrottleMode.NORMAL.distanceSettings(), BriveTiaServerConfig.getActiveSettings());
        assertEquals(4, BriveTiaServerConfig.hordeAlertRadius());
    }

    @Test
    void customValuesReplaceThePresetWithinTheSettingsOwnBounds() throws IOException {
        // Out-of-range custom values clamp: 0 and -5 to 1, 50 to 20, 0 to 1. The radius 99 drops
        // to 32, both caps of 100 to 64, 0 groups rise to 1, and 500 grace ticks drop to 100.
        load("mode = \"SAFE\"\nuseCustomValues = true\nnearDistance = 0\nmidDistance = -5\nmidTickInterval = 50\n"
            + "farTickInterval = 0\nenableCloseRangeArbitration = false\ncloseRangeRadius = 99\nactiveAiCap = 100\n"
            + "pathRecalcCap = 100\ncloseRangeStaggerGroups = 0\nattackerGraceTicks = 500\n");
        ThrottleSettings distance = BriveTiaServerConfig.getActiveSettings();
        assertEquals(List.of(1, 1, 20, 1), List.of(distance.nearDistance(), distance.midDistance(),
            distance.midTickInterval(), distance.farTickInterval()));
        CloseRangeSettings closeRange = BriveTiaServerConfig.getActiveCloseRangeSettings();
        assertEquals(List.of(false, 32, 64, 64, 1, 100), List.of(closeRange.enabled(), closeRange.radius(),
            closeRange.activeAiCap(), closeRange.pathRecalcCap(), closeRange.staggerGroups(), closeRange.attackerGraceTicks()));
    }

    @Test
    void idListsDropInvalidEntriesAndMalformedListsAndTheBlacklistWins() throws IOException {
        // "Minecraft:Zombie" still matches the zombie type, while "a,b" and the bare x are
        // dropped. The blacklist removes husk, and skeleton, never listed, is disabled.
        load("entityWhitelist = [\"Minecraft:Zombie\", \"minecraft:husk\", \"a,b\", x]\nentityBlacklist = [\"minecraft:husk\"]\n");
        assertTrue(BriveTiaServerConfig.isEntityEnabled(TestWorld.ZOMBIE));
        assertFalse(BriveTiaServerConfig.isEntityEnabled(HUSK));
        assertFalse(BriveTiaServerConfig.isEntityEnabled(SKELETON));

        // A whitelist with no valid entry, and one missing its closing bracket, both leave
        // skeleton enabled.
        load("entityWhitelist = [\"bad id!\", \"x,y\"]\n");
        assertTrue(BriveTiaServerConfig.isEntityEnabled(SKELETON));
        load("entityWhitelist = [\"minecraft:husk\", \"minecraft:zombie\"\n");
        assertTrue(BriveTiaServerConfig.isEntityEnabled(SKELETON));
    }

    @Test
    void aFileThatCannotBeReadLeavesTheDefaults() throws IOException {
        // A directory in place of the file cannot be read as text, so the start falls back to
        // NORMAL rather than failing.
        Path file = load("mode = \"SAFE\"\n");
        Files.delete(file);
        Files.createDirectory(file);
        load(null);
        assertEquals(ThrottleMode.NORMAL.distanceSettings(), BriveTiaServerConfig.getActiveSettings());
    }
}
