// Stand-in for Forge's LivingEvent and its LivingTickEvent: events about one living entity.
package net.minecraftforge.event.entity.living;

import net.minecraft.class_1309;
import net.minecraftforge.eventbus.api.Event;

public class LivingEvent extends Event {
    private final class_1309 entity;

    public LivingEvent(class_1309 entity) {
        this.entity = entity;
    }

    public class_1309 getEntity() {
        return this.entity;
    }

    /**
     * Posted at the start of each living entity's tick, before its AI step.
     */
    public static class LivingTickEvent extends LivingEvent {
        public LivingTickEvent(class_1309 entity) {
            super(entity);
        }
    }
}
