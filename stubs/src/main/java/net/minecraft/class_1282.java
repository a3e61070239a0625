// Stand-in for Minecraft 1.20.1's DamageSource (intermediary class_1282): who dealt a hit.
package net.minecraft;

public class class_1282 {
    private final class_1297 attacker;
    private final class_1297 directEntity;

    public class_1282(class_1297 attacker, class_1297 directEntity) {
        this.attacker = attacker;
        this.directEntity = directEntity;
    }

    public class_1297 method_5529() {
        return this.attacker;
    }

    public class_1297 method_5526() {
        return this.directEntity;
    }
}
