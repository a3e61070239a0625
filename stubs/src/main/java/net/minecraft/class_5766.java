// Stand-in for Minecraft 1.20.1's AmphibiousPathNavigation (intermediary class_5766): moves as its parent does.
package net.minecraft;

public class class_5766 extends class_1408 {
    public class_5766(class_1308 mob, class_1937 level) {
        super(mob, level);
    }
}
