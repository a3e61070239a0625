// Stand-in for Minecraft 1.20.1's WallClimberNavigation (intermediary class_1410): moves as its parent does.
package net.minecraft;

public class class_1410 extends class_1409 {
    public class_1410(class_1308 mob, class_1937 level) {
        super(mob, level);
    }
}
