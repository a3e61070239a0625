// Stand-in for Minecraft 1.20.1's ProfilerFiller (intermediary class_3695): nothing is profiled.
package net.minecraft;

public interface class_3695 {
    class_3695 INACTIVE = new class_3695() {
    };
}
