/*
 * Replaces a mob's path navigation with a subclass of its exact class whose path requests are
 * gated by AdaptiveAITickManager. createWrapped matches five classes by exact identity, and for
 * any other class, including subclasses of those five, it returns the original unchanged.
 * Otherwise wrap copies the old instance's field values into the new one. While shouldAllowPath is
 * false, the subclasses skip recomputation, answer path creation with the path already held, and
 * keep driving that path when asked to move elsewhere.
 */
package com.brivetia.core;

import com.brivetia.ai.AdaptiveAITickManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.class_11;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1409;
import net.minecraft.class_1410;
import net.minecraft.class_1412;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5766;

public final class ThrottledPathNavigationFactory {
    private ThrottledPathNavigationFactory() {
    }

    /**
     * Checked exceptions from the copy reach MobSelectorInstaller, which logs them, and the mob's
     * field keeps the old navigation.
     */
    public static class_1408 wrap(class_1308 mob, class_1408 original) throws ReflectiveOperationException {
        class_1408 wrapped = createWrapped(mob, original);
        // Identity here means createWrapped found no match, so there is nothing to copy.
        if (wrapped == original) {
            return original;
        }

        copyNavigationState(original, wrapped);
        return wrapped;
    }

    private static class_1408 createWrapped(class_1308 mob, class_1408 original) {
        Class<?> navigationClass = original.getClass();
        // The comparison is exact: a navigation whose class extends class_1409 without being it
        // falls through to return original.
        if (navigationClass == class_1410.class) {
            // Built from the mob and its level; the remaining state is copied afterwards by wrap.
            return new ThrottledWallClimberNavigation(mob, mob.method_37908());
        }
        if (navigationClass == class_1409.class) {
            return new ThrottledGroundPathNavigation(mob, mob.method_37908());
        }
        if (navigationClass == class_1407.class) {
            return new ThrottledFlyingPathNavigation(mob, mob.method_37908());
        }
        if (navigationClass == class_1412.class) {
            return new ThrottledWaterBoundPathNavigation(mob, mob.method_37908());
        }
        if (navigationClass == class_5766.class) {
            return new ThrottledAmphibiousPathNavigation(mob, mob.method_37908());
        }
        return original;
    }

    private static void copyNavigationState(class_1408 source, class_1408 target) throws IllegalAccessException {
        // The walk goes from the source's class up through each superclass still assignable to
        // class_1408. The target extends that same exact class, so every field found here also
        // exists on it.
        for (Class<?> owner = source.getClass(); owner != null && class_1408.class.isAssignableFrom(owner); owner = owner.getSuperclass()) {
            for (Field field : owner.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Fields named mob or level are not copied, keeping what the new instance's
                // constructor stored; the match is on the field name string alone.
                if ("mob".equals(field.getName()) || "level".equals(field.getName())) {
                    continue;
                }

                field.setAccessible(true);
                // Values are copied by reference, so any mutable object held in a field is shared
                // between the old and the new instance.
                field.set(target, field.get(source));
            }
        }
    }

    /**
     * Every gated override asks this with its own mob, and the decision itself is made entirely in
     * AdaptiveAITickManager.
     */
    private static boolean shouldAllowPath(class_1308 mob) {
        return AdaptiveAITickManager.shouldAllowPathRecalculation(mob);
    }

    /**
     * May return null when nothing is held; callers then receive that null as the created path.
     */
    private static class_11 holdCurrentPath(class_1408 navigation) {
        return navigation.method_6345();
    }

    /**
     * Keeps driving the held path at the new speed; true only if a path exists and is not done.
     */
    private static boolean continueHeldPath(class_1408 navigation, double speedModifier) {
        // The speed is applied before the check, even when the result turns out false.
        navigation.method_6344(speedModifier);
        return navigation.method_6345() != null && !navigation.method_6357();
    }

    /**
     * The five nested classes have the same overrides and must stay identical; each gates on
     * shouldAllowPath for its own mob.
     */
    private static final class ThrottledGroundPathNavigation extends class_1409 {
        private ThrottledGroundPathNavigation(class_1308 mob, class_1937 level) {
            super(mob, level);
        }

        @Override
        public void method_6356() {
            // While throttled, the recompute is skipped entirely.
            if (shouldAllowPath(this.field_6684)) {
                super.method_6356();
            }
        }

        @Override
        public class_11 method_6348(class_2338 blockPos, int reachableRadius) {
            // While throttled, the block position and radius are ignored and the held path,
            // possibly null, is returned.
            return shouldAllowPath(this.field_6684) ? super.method_6348(blockPos, reachableRadius) : holdCurrentPath(this);
        }

        @Override
        public class_11 method_6349(class_1297 entity, int reachableRadius) {
            // A caller that passes this result on to method_6334 hands back the held path, which
            // the reference test there lets through to super.
            return shouldAllowPath(this.field_6684) ? super.method_6349(entity, reachableRadius) : holdCurrentPath(this);
        }

        @Override
        public boolean method_6337(double x, double y, double z, double speedModifier) {
            // While throttled the coordinates are never tried; the result reports only whether a
            // held, unfinished path remains.
            return shouldAllowPath(this.field_6684) ? super.method_6337(x, y, z, speedModifier) : continueHeldPath(this, speedModifier);
        }

        @Override
        public boolean method_6335(class_1297 entity, double speedModifier) {
            // Entity form of the same rule: while throttled the target entity is ignored and the
            // held path keeps running.
            return shouldAllowPath(this.field_6684) ? super.method_6335(entity, speedModifier) : continueHeldPath(this, speedModifier);
        }

        @Override
        public boolean method_6334(class_11 path, double speedModifier) {
            // While throttled, only the path already held, compared by reference, reaches super;
            // null or any other path keeps the held one. Passing the current path back in therefore
            // still calls super.
            if (!shouldAllowPath(this.field_6684) && (path == null || path != this.method_6345())) {
                return continueHeldPath(this, speedModifier);
            }

            // Worked case: path P is held and the mob is throttled. Passing Q drives P at the new
            // speed and returns whether P is still live, passing P reaches super, and once the
            // gate opens Q and null reach super as well.
            return super.method_6334(path, speedModifier);
        }
    }

    /**
     * Wall-climbing variant; the overrides match the ground class one for one, and only the base
     * class differs.
     */
    private static final class ThrottledWallClimberNavigation extends class_1410 {
        private ThrottledWallClimberNavigation(class_1308 mob, class_1937 level) {
            super(mob, level);
        }

        @Override
        public void method_6356() {
            // The gate is read on every call, so recomputation resumes the first time
            // shouldAllowPath returns true.
            if (shouldAllowPath(this.field_6684)) {
                super.method_6356();
            }
        }

        @Override
        public class_11 method_6348(class_2338 blockPos, int reachableRadius) {
            // A throttled create call hands back the held path instead of computing a new one.
            return shouldAllowPath(this.field_6684) ? super.method_6348(blockPos, reachableRadius) : holdCurrentPath(this);
        }

        @Override
        public class_11 method_6349(class_1297 entity, int reachableRadius) {
            return shouldAllowPath(this.field_6684) ? super.method_6349(entity, reachableRadius) : holdCurrentPath(this);
        }

        @Override
        public boolean method_6337(double x, double y, double z, double speedModifier) {
            // While throttled, the coordinate target is dropped and the held path continues at the
            // given speed.
            return shouldAllowPath(this.field_6684) ? super.method_6337(x, y, z, speedModifier) : continueHeldPath(this, speedModifier);
        }

        @Override
        public boolean method_6335(class_1297 entity, double speedModifier) {
            return shouldAllowPath(this.field_6684) ? super.method_6335(entity, speedModifier) : continueHeldPath(this, speedModifier);
        }

        @Override
        public boolean method_6334(class_11 path, double speedModifier) {
            // Uses the same reference test as the ground class, so the held path survives any
            // replacement except itself.
            if (!shouldAllowPath(this.field_6684) && (path == null || path != this.method_6345())) {
                return continueHeldPath(this, speedModifier);
            }

            return super.method_6334(path, speedModifier);
        }
    }

    /**
     * Flying variant, built for an exact class_1407; it behaves like the ground class override for
     * override.
     */
    private static final class ThrottledFlyingPathNavigation extends class_1407 {
        private ThrottledFlyingPathNavigation(class_1308 mob, class_1937 level) {
            super(mob, level);
        }

        @Override
        public void method_6356() {
            // While throttled this call does nothing; a later allowed call performs the recompute.
            if (shouldAllowPath(this.field_6684)) {
                super.method_6356();
            }
        }

        @Override
        public class_11 method_6348(class_2338 blockPos, int reachableRadius) {
            // The block target and radius only matter when the gate is open.
            return shouldAllowPath(this.field_6684) ? super.method_6348(blockPos, reachableRadius) : holdCurrentPath(this);
        }

        @Override
        public class_11 method_6349(class_1297 entity, int reachableRadius) {
            return shouldAllowPath(this.field_6684) ? super.method_6349(entity, reachableRadius) : holdCurrentPath(this);
        }

        @Override
        public boolean method_6337(double x, double y, double z, double speedModifier) {
            // While throttled this returns false if no path is held or the held one is done, even
            // though the coordinates were never tried.
            return shouldAllowPath(this.field_6684) ? super.method_6337(x, y, z, speedModifier) : continueHeldPath(this, speedModifier);
        }

        @Override
        public boolean method_6335(class_1297 entity, double speedModifier) {
            return shouldAllowPath(this.field_6684) ? super.method_6335(entity, speedModifier) : continueHeldPath(this, speedModifier);
        }

        @Override
        public boolean method_6334(class_11 path, double speedModifier) {
            // Throttled calls with null or a different path keep the held one and report only
            // whether it is still live.
            if (!shouldAllowPath(this.field_6684) && (path == null || path != this.method_6345())) {
                return continueHeldPath(this, speedModifier);
            }

            return super.method_6334(path, speedModifier);
        }
    }

    /**
     * Water-bound variant for an exact class_1412; its overrides mirror the ground class.
     */
    private static final class ThrottledWaterBoundPathNavigation extends class_1412 {
        private ThrottledWaterBoundPathNavigation(class_1308 mob, class_1937 level) {
            super(mob, level);
        }

        @Override
        public void method_6356() {
            // The same per-call gate decides whether the base recompute runs.
            if (shouldAllowPath(this.field_6684)) {
                super.method_6356();
            }
        }

        @Override
        public class_11 method_6348(class_2338 blockPos, int reachableRadius) {
            // Returns the held path, possibly null, while throttled.
            return shouldAllowPath(this.field_6684) ? super.method_6348(blockPos, reachableRadius) : holdCurrentPath(this);
        }

        @Override
        public class_11 method_6349(class_1297 entity, int reachableRadius) {
            return shouldAllowPath(this.field_6684) ? super.method_6349(entity, reachableRadius) : holdCurrentPath(this);
        }

        @Override
        public boolean method_6337(double x, double y, double z, double speedModifier) {
            // Throttled moves reuse the held path at the new speed.
            return shouldAllowPath(this.field_6684) ? super.method_6337(x, y, z, speedModifier) : continueHeldPath(this, speedModifier);
        }

        @Override
        public boolean method_6335(class_1297 entity, double speedModifier) {
            return shouldAllowPath(this.field_6684) ? super.method_6335(entity, speedModifier) : continueHeldPath(this, speedModifier);
        }

        @Override
        public boolean method_6334(class_11 path, double speedModifier) {
            // Only the held path itself passes the throttle here.
            if (!shouldAllowPath(this.field_6684) && (path == null || path != this.method_6345())) {
                return continueHeldPath(this, speedModifier);
            }

            return super.method_6334(path, speedModifier);
        }
    }

    /**
     * Amphibious variant, the fifth match in createWrapped, for an exact class_5766.
     */
    private static final class ThrottledAmphibiousPathNavigation extends class_5766 {
        private ThrottledAmphibiousPathNavigation(class_1308 mob, class_1937 level) {
            super(mob, level);
        }

        @Override
        public void method_6356() {
            // Recomputation waits until shouldAllowPath returns true for this mob.
            if (shouldAllowPath(this.field_6684)) {
                super.method_6356();
            }
        }

        @Override
        public class_11 method_6348(class_2338 blockPos, int reachableRadius) {
            // Path creation returns the held path while throttled.
            return shouldAllowPath(this.field_6684) ? super.method_6348(blockPos, reachableRadius) : holdCurrentPath(this);
        }

        @Override
        public class_11 method_6349(class_1297 entity, int reachableRadius) {
            return shouldAllowPath(this.field_6684) ? super.method_6349(entity, reachableRadius) : holdCurrentPath(this);
        }

        @Override
        public boolean method_6337(double x, double y, double z, double speedModifier) {
            // While throttled, the result reflects only the held path's state.
            return shouldAllowPath(this.field_6684) ? super.method_6337(x, y, z, speedModifier) : continueHeldPath(this, speedModifier);
        }

        @Override
        public boolean method_6335(class_1297 entity, double speedModifier) {
            return shouldAllowPath(this.field_6684) ? super.method_6335(entity, speedModifier) : continueHeldPath(this, speedModifier);
        }

        @Override
        public boolean method_6334(class_11 path, double speedModifier) {
            // Any path other than the held one, or null, keeps the held path while throttled.
            if (!shouldAllowPath(this.field_6684) && (path == null || path != this.method_6345())) {
                return continueHeldPath(this, speedModifier);
            }

            return super.method_6334(path, speedModifier);
        }
    }
}
