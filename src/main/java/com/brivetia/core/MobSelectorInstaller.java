/*
 * Swaps a mob's two goal selectors and its navigation for throttled wrappers by writing the fields
 * located through ReflectionAccess. The fields and their offsets are resolved once, when the class
 * initialises. INSTALLED_ENTITIES then records which mob UUIDs are done, so later ticks return at
 * once, until BriveTiaHooks removes an entry on death or clears them all on server start and stop.
 */
package com.brivetia.core;

import com.brivetia.ai.ThrottledGoalSelector;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1308;
import net.minecraft.class_1355;
import net.minecraft.class_1408;

import org.slf4j.Logger;

public final class MobSelectorInstaller {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The nested navigation classes are all named with this prefix, for example
     * ...ThrottledPathNavigationFactory$ThrottledGroundPathNavigation, so isWrappedNavigation
     * recognises all five by class name.
     */
    private static final String THROTTLED_NAVIGATION_PREFIX = ThrottledPathNavigationFactory.class.getName() + "$Throttled";
    /**
     * Names are tried in order; if none matches, the exception is thrown during class
     * initialisation, outside the catch in ensureInstalled.
     */
    private static final Field GOAL_SELECTOR_FIELD = ReflectionAccess.findField(class_1308.class, "goalSelector", "f_21345_");
    private static final Field TARGET_SELECTOR_FIELD = ReflectionAccess.findField(class_1308.class, "targetSelector", "f_21346_");
    private static final Field NAVIGATION_FIELD = ReflectionAccess.findUniqueFieldByType(class_1308.class, class_1408.class, "navigation", "f_21343_");
    private static final long GOAL_SELECTOR_OFFSET = ReflectionAccess.fieldOffset(GOAL_SELECTOR_FIELD);
    private static final long TARGET_SELECTOR_OFFSET = ReflectionAccess.fieldOffset(TARGET_SELECTOR_FIELD);
    private static final long NAVIGATION_OFFSET = ReflectionAccess.fieldOffset(NAVIGATION_FIELD);
    private static final Set<UUID> INSTALLED_ENTITIES = ConcurrentHashMap.newKeySet();

    private MobSelectorInstaller() {
    }

    public static boolean ensureInstalled(class_1308 mob) {
        if (INSTALLED_ENTITIES.contains(mob.method_5667())) {
            return true;
        }

        try {
            class_1355 goalSelector = ReflectionAccess.getObject(GOAL_SELECTOR_FIELD, mob);
            class_1355 targetSelector = ReflectionAccess.getObject(TARGET_SELECTOR_FIELD, mob);
            class_1408 navigation = ReflectionAccess.getObject(NAVIGATION_FIELD, mob);

            // Each instanceof check stops a wrapper from being wrapped again when the UUID was
            // cleared but the field still holds a wrapper, or when an earlier attempt replaced one
            // field and then failed.
            if (!(goalSelector instanceof ThrottledGoalSelector)) {
                ReflectionAccess.putObject(mob, GOAL_SELECTOR_FIELD, GOAL_SELECTOR_OFFSET, new ThrottledGoalSelector(mob, goalSelector));
            }
            if (!(targetSelector instanceof ThrottledGoalSelector)) {
                ReflectionAccess.putObject(mob, TARGET_SELECTOR_FIELD, TARGET_SELECTOR_OFFSET, new ThrottledGoalSelector(mob, targetSelector));
            }
            if (!isWrappedNavigation(navigation)) {
                class_1408 wrappedNavigation = ThrottledPathNavigationFactory.wrap(mob, navigation);
                // The factory returns the same instance for navigation classes it does not handle,
                // and the field is then left as it is.
                if (wrappedNavigation != navigation) {
                    ReflectionAccess.putObject(mob, NAVIGATION_FIELD, NAVIGATION_OFFSET, wrappedNavigation);
                }
            }

            INSTALLED_ENTITIES.add(mob.method_5667());
            return true;
        } catch (ClassCastException | ReflectiveOperationException | IllegalStateException exception) {
            LOGGER.warn("Falling back to full AI for {} because selector wrapping failed", mob.method_5864(), exception);
            return false;
        }
    }

    public static void clear(class_1308 mob) {
        INSTALLED_ENTITIES.remove(mob.method_5667());
    }

    public static void clearAll() {
        INSTALLED_ENTITIES.clear();
    }

    private static boolean isWrappedNavigation(class_1408 navigation) {
        return navigation.getClass().getName().startsWith(THROTTLED_NAVIGATION_PREFIX);
    }
}
