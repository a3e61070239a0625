// Stand-in for Minecraft 1.20.1's Player (intermediary class_1657); not the game's code.
package net.minecraft;

public class class_1657 extends class_1309 {
    private static final class_1299<class_1657> PLAYER = new class_1299<>("minecraft:player");

    private boolean spectator;

    public class_1657(class_1937 level) {
        super(PLAYER, level);
    }

    public boolean method_7325() {
        return this.spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }
}
