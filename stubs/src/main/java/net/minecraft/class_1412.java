// Stand-in for Minecraft 1.20.1's WaterBoundPathNavigation (intermediary class_1412): moves as its parent does.
package net.minecraft;

public class class_1412 extends class_1408 {
    public class_1412(class_1308 mob, class_1937 level) {
        super(mob, level);
    }
}
