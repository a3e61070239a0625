// Stand-in for Forge's LivingHurtEvent: a hit about to be applied.
package net.minecraftforge.event.entity.living;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

public class LivingHurtEvent extends LivingEvent {
    private final class_1282 source;
    /**
     * Final here, unlike Forge's, which has setAmount.
     */
    private final float amount;

    public LivingHurtEvent(class_1309 entity, class_1282 source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }

    public class_1282 getSource() {
        return this.source;
    }

    public float getAmount() {
        return this.amount;
    }
}
