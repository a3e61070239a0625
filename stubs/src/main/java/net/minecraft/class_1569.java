// Stand-in for Minecraft 1.20.1's Enemy (intermediary class_1569): the marker of hostile mobs.
package net.minecraft;

public interface class_1569 {
}
