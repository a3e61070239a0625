/*
 * Reflection helpers that locate declared fields by name or by type and read and write them.
 * Writes go through an Unsafe offset when the Unsafe instance could be read at class load. When it
 * could not, fieldOffset yields -1 and putObject falls back to Field.set.
 */
package com.brivetia.core;

import java.lang.reflect.Field;
import java.util.Arrays;

import sun.misc.Unsafe;

public final class ReflectionAccess {
    private static final Unsafe UNSAFE = lookupUnsafe();

    private ReflectionAccess() {
    }

    /**
     * Only fields declared on owner itself are searched, one name at a time; the first name that
     * exists is made accessible and returned.
     */
    public static Field findField(Class<?> owner, String... names) {
        for (String name : names) {
            try {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }

        throw new IllegalStateException("Unable to find field on " + owner.getName() + " using " + Arrays.toString(names));
    }

    /**
     * A preferred name is used only if it exists on owner and its type is assignable to
     * expectedType. Otherwise owner and every superclass are scanned, static fields included, and
     * exactly one assignable field must turn up: two class_1408-typed fields throw, and so does
     * none.
     */
    public static Field findUniqueFieldByType(Class<?> owner, Class<?> expectedType, String... preferredNames) {
        for (String name : preferredNames) {
            try {
                Field field = owner.getDeclaredField(name);
                if (!expectedType.isAssignableFrom(field.getType())) {
                    continue;
                }

                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }

        Field match = null;
        for (Class<?> owningClass = owner; owningClass != null; owningClass = owningClass.getSuperclass()) {
            for (Field field : owningClass.getDeclaredFields()) {
                if (!expectedType.isAssignableFrom(field.getType())) {
                    continue;
                }

                if (match != null) {
                    throw new IllegalStateException("Unable to uniquely identify field on " + owner.getName()
                        + " for type " + expectedType.getName() + " using " + Arrays.toString(preferredNames));
                }

                field.setAccessible(true);
                match = field;
            }
        }

        if (match != null) {
            return match;
        }

        throw new IllegalStateException("Unable to find field on " + owner.getName() + " for type "
            + expectedType.getName() + " using " + Arrays.toString(preferredNames));
    }

    @SuppressWarnings("unchecked")
    public static <T> T getObject(Field field, Object owner) throws IllegalAccessException {
        return (T) field.get(owner);
    }

    public static long fieldOffset(Field field) {
        return UNSAFE == null ? -1L : UNSAFE.objectFieldOffset(field);
    }

    public static void putObject(Object owner, Field field, long offset, Object value) throws IllegalAccessException {
        // A negative offset, which fieldOffset returns when Unsafe is absent, also selects the
        // reflective write.
        if (UNSAFE == null || offset < 0L) {
            field.set(owner, value);
            return;
        }

        UNSAFE.putObject(owner, offset, value);
    }

    private static Unsafe lookupUnsafe() {
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            return (Unsafe) theUnsafe.get(null);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
