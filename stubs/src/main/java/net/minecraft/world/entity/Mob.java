// Stand-in for Minecraft 1.20.1's Mob under Mojang's name, as Forge's and NeoForge's handlers see it.
package net.minecraft.world.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;

public class Mob extends class_1308 {
    public Mob(class_1299<? extends Mob> type, class_1937 level) {
        super(type, level);
    }
}
