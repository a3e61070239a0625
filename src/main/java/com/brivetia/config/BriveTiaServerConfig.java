/*
 * Loads server-side throttle and horde settings from a simple key = value file and publishes them
 * through static volatile fields that the getters read. load resolves the file and writes a
 * commented default file when none exists. It then parses the file line by line into a
 * ConfigValues holder, and apply turns that holder into the active values. apply either builds
 * ThrottleSettings and CloseRangeSettings from the custom keys or takes both from the chosen
 * ThrottleMode preset, and it clamps the horde numbers. Any IOException while loading falls back
 * to reset, which applies an untouched ConfigValues.
 */
package com.brivetia.config;

import com.brivetia.BriveTia;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_5218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class BriveTiaServerConfig {
    public static final String FILE_NAME = "brivetia-server.toml";

    /**
     * Until load or reset runs, these fields hold the same values as ConfigValues and the NORMAL
     * preset. Each field is volatile on its own, so a reader sees each new value as apply writes
     * it, not the whole set as one unit.
     */
    private static volatile ThrottleSettings activeSettings = ThrottleMode.NORMAL.distanceSettings();
    private static volatile CloseRangeSettings activeCloseRangeSettings = ThrottleMode.NORMAL.closeRangeSettings();
    private static volatile boolean hordeAlertsEnabled = true;
    private static volatile boolean shareHordeTargets = true;
    private static volatile int hordeAlertRadius = 16;
    private static volatile int hordeAlertDurationTicks = 60;
    private static volatile int sharedTargetDistance = 24;
    private static volatile boolean affectBosses = false;
    private static volatile Set<String> entityWhitelist = Set.of();
    private static volatile Set<String> entityBlacklist = Set.of();

    private BriveTiaServerConfig() {
    }

    public static void load(MinecraftServer server) {
        // The file is serverconfig/brivetia-server.toml under the directory the server returns for
        // class_5218.field_24188.
        Path configPath = server.method_27050(class_5218.field_24188).resolve("serverconfig").resolve(FILE_NAME);

        try {
            Files.createDirectories(configPath.getParent());

            // An existing file is never overwritten, so edits survive. The default text is written
            // only when the path is absent, and it is then parsed like any other file.
            if (Files.notExists(configPath)) {
                Files.writeString(configPath, defaultConfigText());
                BriveTia.LOGGER.info("Created default config at {}", configPath);
            }

            apply(parse(configPath));
            BriveTia.LOGGER.info("Loaded config from {}", configPath);
        } catch (IOException exception) {
            // A read or write failure discards every value from the file, not just one line, and
            // restores the defaults before logging.
            reset();
            BriveTia.LOGGER.warn("Failed to load {}. Using defaults instead.", configPath, exception);
        }
    }

    /**
     * A fresh ConfigValues carries the NORMAL mode name with useCustomValues false, so this
     * restores that preset along with the default horde, boss and list settings.
     */
    public static void reset() {
        apply(new ConfigValues());
    }

    public static ThrottleSettings getActiveSettings() {
        return activeSettings;
    }

    public static CloseRangeSettings getActiveCloseRangeSettings() {
        return activeCloseRangeSettings;
    }

    public static boolean hordeAlertsEnabled() {
        return hordeAlertsEnabled;
    }

    public static boolean shareHordeTargets() {
        return shareHordeTargets;
    }

    public static int hordeAlertRadius() {
        return hordeAlertRadius;
    }

    public static int hordeAlertDurationTicks() {
        return hordeAlertDurationTicks;
    }

    public static int sharedTargetDistance() {
        return sharedTargetDistance;
    }

    public static boolean affectBosses() {
        return affectBosses;
    }

    /**
     * The registry id is lowercased to match the normalized sets. A non-empty whitelist rejects
     * any id not in it, and the blacklist is checked afterwards, so an id in both lists is
     * disabled. For example, with whitelist ["minecraft:zombie"], "minecraft:husk" is rejected;
     * with an empty whitelist, anything not blacklisted passes.
     */
    public static boolean isEntityEnabled(class_1299<?> entityType) {
        String entityId = class_7923.field_41177.method_10221(entityType).toString().toLowerCase(Locale.ROOT);
        if (!entityWhitelist.isEmpty() && !entityWhitelist.contains(entityId)) {
            return false;
        }
        return !entityBlacklist.contains(entityId);
    }

    /**
     * Only a small subset of TOML is read: one key = value per line, split at the first '=', with
     * blank lines, '#' lines and lines without '=' skipped. Keys match case-sensitively and
     * unknown keys are ignored. A later line for the same key overwrites an earlier one. A value
     * that fails to parse keeps whatever the key held before, so "nearDistance = 20 # blocks"
     * fails parseInt and leaves 16.
     */
    private static ConfigValues parse(Path configPath) throws IOException {
        ConfigValues values = new ConfigValues();

        for (String rawLine : Files.readAllLines(configPath)) {
            String line = rawLine.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }

            String[] parts = line.split("=", 2);
            if (parts.length != 2) {
                continue;
            }

            String key = parts[0].trim();
            String value = parts[1].trim();

            switch (key) {
                // mode must be quoted; an unquoted value such as NORMAL fails parseString and
                // keeps the previous mode string.
                case "mode" -> values.mode = parseString(value, values.mode);
                case "useCustomValues" -> values.useCustomValues = parseBoolean(value, values.useCustomValues);
                case "nearDistance" -> values.nearDistance = parseInt(value, values.nearDistance);
                case "midDistance" -> values.midDistance = parseInt(value, values.midDistance);
                case "midTickInterval" -> values.midTickInterval = parseInt(value, values.midTickInterval);
                case "farTickInterval" -> values.farTickInterval = parseInt(value, values.farTickInterval);
                case "enableCloseRangeArbitration" -> values.enableCloseRangeArbitration = parseBoolean(value, values.enableCloseRangeArbitration);
                case "closeRangeRadius" -> values.closeRangeRadius = parseInt(value, values.closeRangeRadius);
                case "activeAiCap" -> values.activeAiCap = parseInt(value, values.activeAiCap);
                case "pathRecalcCap" -> values.pathRecalcCap = parseInt(value, values.pathRecalcCap);
                case "closeRangeStaggerGroups" -> values.closeRangeStaggerGroups = parseInt(value, values.closeRangeStaggerGroups);
                case "attackerGraceTicks" -> values.attackerGraceTicks = parseInt(value, values.attackerGraceTicks);
                case "enableHordeAlerts" -> values.enableHordeAlerts = parseBoolean(value, values.enableHordeAlerts);
                case "shareHordeTargets" -> values.shareHordeTargets = parseBoolean(value, values.shareHordeTargets);
                case "hordeAlertRadius" -> values.hordeAlertRadius = parseInt(value, values.hordeAlertRadius);
                case "hordeAlertDurationTicks" -> values.hordeAlertDurationTicks = parseInt(value, values.hordeAlertDurationTicks);
                case "sharedTargetDistance" -> values.sharedTargetDistance = parseInt(value, values.sharedTargetDistance);
                case "affectBosses" -> values.affectBosses = parseBoolean(value, values.affectBosses);
                // Lists are replaced outright: a malformed list gives an empty list instead of
                // keeping the earlier one, and an empty whitelist turns off whitelist filtering.
                case "entityWhitelist" -> values.entityWhitelist = parseStringList(value);
                case "entityBlacklist" -> values.entityBlacklist = parseStringList(value);
                default -> {
                }
            }
        }

        return values;
    }

    private static void apply(ConfigValues values) {
        // An unrecognized mode name resolves to NORMAL here.
        ThrottleMode selectedMode = ThrottleMode.fromName(values.mode);
        // With useCustomValues set, the mode preset is ignored for both records, and the custom
        // numbers are bounded by the records' own constructors.
        activeSettings = values.useCustomValues
            ? new ThrottleSettings(
                values.nearDistance,
                values.midDistance,
                values.midTickInterval,
                values.farTickInterval
            )
            : selectedMode.distanceSettings();
        activeCloseRangeSettings = values.useCustomValues
            ? new CloseRangeSettings(
                values.enableCloseRangeArbitration,
                values.closeRangeRadius,
                values.activeAiCap,
                values.pathRecalcCap,
                values.closeRangeStaggerGroups,
                values.attackerGraceTicks
            )
            : selectedMode.closeRangeSettings();
        hordeAlertsEnabled = values.enableHordeAlerts;
        shareHordeTargets = values.shareHordeTargets;
        // Horde values are clamped here rather than in a record; hordeAlertRadius = 100 becomes 64
        // and hordeAlertDurationTicks = 5 becomes 20.
        hordeAlertRadius = clamp(values.hordeAlertRadius, 4, 64);
        hordeAlertDurationTicks = clamp(values.hordeAlertDurationTicks, 20, 200);
        sharedTargetDistance = clamp(values.sharedTargetDistance, 4, 128);
        affectBosses = values.affectBosses;
        entityWhitelist = normalizeEntityIds(values.entityWhitelist);
        entityBlacklist = normalizeEntityIds(values.entityBlacklist);
    }

    /**
     * The values written here match the ConfigValues defaults, so a newly created file parses to
     * the same settings as reset. Lines end with the platform separator, which Files.readAllLines
     * splits correctly on every platform.
     */
    private static String defaultConfigText() {
        String lineSeparator = System.lineSeparator();

        StringBuilder builder = new StringBuilder();
        builder.append("# Preset AI throttle mode: SAFE, NORMAL, or AGGRESSIVE.").append(lineSeparator);
        builder.append("mode = \"NORMAL\"").append(lineSeparator).append(lineSeparator);
        builder.append("# When true, the custom values below override the selected mode preset.").append(lineSeparator);
        builder.append("useCustomValues = false").append(lineSeparator).append(lineSeparator);
        builder.append("# Entities within this many blocks of the nearest player run AI every tick.").append(lineSeparator);
        builder.append("nearDistance = 16").append(lineSeparator);
        builder.append("# Entities between nearDistance and this distance use midTickInterval.").append(lineSeparator);
        builder.append("midDistance = 48").append(lineSeparator);
        builder.append("# AI tick interval for entities between nearDistance and midDistance.").append(lineSeparator);
        builder.append("midTickInterval = 4").append(lineSeparator);
        builder.append("# AI tick interval for entities farther than midDistance.").append(lineSeparator);
        builder.append("farTickInterval = 15").append(lineSeparator).append(lineSeparator);
        builder.append("# Close-range frontline arbitration lets only the horde's front line keep full AI near players.").append(lineSeparator);
        builder.append("enableCloseRangeArbitration = true").append(lineSeparator);
        builder.append("# Radius around players where frontline leader selection applies.").append(lineSeparator);
        builder.append("closeRangeRadius = 10").append(lineSeparator);
        builder.append("# Maximum number of frontline leaders that can run full AI in the same tick.").append(lineSeparator);
        builder.append("activeAiCap = 8").append(lineSeparator);
        builder.append("# Maximum number of frontline leaders that can recalculate pathfinding in the same tick.").append(lineSeparator);
        builder.append("pathRecalcCap = 3").append(lineSeparator);
        builder.append("# Number of stagger groups used for throttled close-range followers.").append(lineSeparator);
        builder.append("closeRangeStaggerGroups = 3").append(lineSeparator);
        builder.append("# Short grace window for recently attacking followers inside close range.").append(lineSeparator);
        builder.append("attackerGraceTicks = 8").append(lineSeparator).append(lineSeparator);
        builder.append("# When true, nearby hostile mobs can be alerted by one mob entering combat.").append(lineSeparator);
        builder.append("enableHordeAlerts = true").append(lineSeparator);
        builder.append("# When true, alerted mobs may adopt the horde leader's target when it is valid for them.").append(lineSeparator);
        builder.append("shareHordeTargets = true").append(lineSeparator);
        builder.append("# Radius in blocks used to alert a local horde when a hostile mob finds a target.").append(lineSeparator);
        builder.append("hordeAlertRadius = 16").append(lineSeparator);
        builder.append("# How long a horde alert stays active after being broadcast.").append(lineSeparator);
        builder.append("hordeAlertDurationTicks = 60").append(lineSeparator);
        builder.append("# Maximum distance at which an alerted mob may adopt a horde target.").append(lineSeparator);
        builder.append("sharedTargetDistance = 24").append(lineSeparator).append(lineSeparator);
        builder.append("# When true, vanilla bosses handled by this mod can also be throttled.").append(lineSeparator);
        builder.append("affectBosses = false").append(lineSeparator).append(lineSeparator);
        builder.append("# Optional list of entity ids allowed to use this mod. Leave empty to allow all supported hostile mobs.").append(lineSeparator);
        builder.append("entityWhitelist = []").append(lineSeparator);
        builder.append("# Entity ids to exclude from this mod. Blacklist wins over whitelist.").append(lineSeparator);
        builder.append("entityBlacklist = []").append(lineSeparator);
        return builder.toString();
    }

    /**
     * Returns min when value is below it and max when value is above it, so clamp(2, 4, 64) gives
     * 4. This relies on min <= max, which every call here meets.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Out-of-range numbers such as 99999999999 also throw NumberFormatException and return the
     * fallback.
     */
    private static int parseInt(String rawValue, int fallback) {
        try {
            return Integer.parseInt(rawValue.trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Only true and false, in any letter case, are accepted; forms like yes or 1 return the
     * fallback.
     */
    private static boolean parseBoolean(String rawValue, boolean fallback) {
        String value = rawValue.trim().toLowerCase(Locale.ROOT);
        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }
        return fallback;
    }

    /**
     * Only a value wrapped in double quotes is accepted. The quotes are stripped and the \" and \\
     * escapes are undone. A bare "" yields an empty string, and anything unquoted returns the
     * fallback.
     */
    private static String parseString(String rawValue, String fallback) {
        String value = rawValue.trim();
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return fallback;
    }

    /**
     * Splits on commas outside quotes; a quote preceded by a backslash does not toggle the quoted
     * state. Each piece goes through parseString with an empty fallback, so unquoted or empty
     * entries are dropped: ["minecraft:zombie", husk] yields only minecraft:zombie. A value
     * without surrounding brackets returns an empty list.
     */
    private static List<String> parseStringList(String rawValue) {
        String value = rawValue.trim();
        if (!value.startsWith("[") || !value.endsWith("]")) {
            return List.of();
        }

        String body = value.substring(1, value.length() - 1).trim();
        if (body.isEmpty()) {
            return List.of();
        }

        List<String> entries = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inQuotes = false;

        for (int index = 0; index < body.length(); index++) {
            char character = body.charAt(index);
            if (character == '"' && (index == 0 || body.charAt(index - 1) != '\\')) {
                inQuotes = !inQuotes;
                // The quote stays in the buffer because parseString needs the surrounding quotes
                // to accept the entry.
                current.append(character);
                continue;
            }

            if (character == ',' && !inQuotes) {
                String parsed = parseString(current.toString().trim(), "");
                if (!parsed.isEmpty()) {
                    entries.add(parsed);
                }
                current.setLength(0);
                continue;
            }

            current.append(character);
        }

        // The last entry has no trailing comma, so it is flushed after the loop.
        String parsed = parseString(current.toString().trim(), "");
        if (!parsed.isEmpty()) {
            entries.add(parsed);
        }

        return List.copyOf(entries);
    }

    /**
     * Ids are trimmed and lowercased. Entries that fail to parse as an id are discarded,
     * and duplicates collapse into the set.
     */
    private static Set<String> normalizeEntityIds(List<String> values) {
        return values.stream()
            .map(String::trim)
            .map(value -> value.toLowerCase(Locale.ROOT))
            .filter(value -> !value.isEmpty())
            .filter(value -> class_2960.method_12829(value) != null)
            .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Mutable holder for one parse. Its field initializers are the values each key keeps when it
     * is absent or unparsable, and they equal the NORMAL preset.
     */
    private static final class ConfigValues {
        private String mode = ThrottleMode.NORMAL.name();
        private boolean useCustomValues = false;
        private int nearDistance = 16;
        private int midDistance = 48;
        private int midTickInterval = 4;
        private int farTickInterval = 15;
        private boolean enableCloseRangeArbitration = true;
        private int closeRangeRadius = 10;
        private int activeAiCap = 8;
        private int pathRecalcCap = 3;
        private int closeRangeStaggerGroups = 3;
        private int attackerGraceTicks = 8;
        private boolean enableHordeAlerts = true;
        private boolean shareHordeTargets = true;
        private int hordeAlertRadius = 16;
        private int hordeAlertDurationTicks = 60;
        private int sharedTargetDistance = 24;
        private boolean affectBosses = false;
        private List<String> entityWhitelist = List.of();
        private List<String> entityBlacklist = List.of();
    }
}
