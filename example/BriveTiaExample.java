// Example: does the loader's and the game's part on the stand-ins in stubs/, to start the mod and watch it work.

import com.brivetia.config.BriveTiaServerConfig;
import com.brivetia.core.BriveTiaHooks;
import com.brivetia.fabric.BriveTiaFabric;
import com.brivetia.forge.BriveTiaForge;
import com.brivetia.neoforge.BriveTiaNeoForge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1528;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class BriveTiaExample {
    /**
     * Length of the run in ticks; the hurt and the death each fire once, at HURT_TICK and
     * DEATH_TICK, so both must lie within 1..TICKS or the loop never reaches them.
     */
    private static final int TICKS = 300;
    private static final int HURT_TICK = 100;
    private static final int DEATH_TICK = 200;
    /**
     * The same amount goes to the hook or event and to hurtMob.hurt, so both loader paths report
     * the same hit.
     */
    private static final float HIT = 4.0F;

    private BriveTiaExample() {
    }

    /**
     * Arguments: the loader (forge, neoforge or fabric) and, if given, the world folder.
     */
    public static void main(String[] args) {
        // With no arguments the run uses forge. The name is matched exactly, so "Forge" falls to
        // the default branch and throws before any server is built.
        String loader = args.length > 0 ? args[0] : "forge";
        // Every later event goes either through the Fabric callbacks or through
        // MinecraftForge.EVENT_BUS, and neoforge takes the bus path too, so one flag picks the
        // route.
        boolean fabric = loader.equals("fabric");
        // For forge and neoforge, constructing the loader class is what starts the mod; fabric
        // needs the explicit onInitialize call. This runs before the server start is posted, so
        // the handlers it registers see that start.
        switch (loader) {
            case "forge" -> new BriveTiaForge();
            case "neoforge" -> new BriveTiaNeoForge();
            case "fabric" -> new BriveTiaFabric().onInitialize();
            default -> throw new IllegalArgumentException("The loader is forge, neoforge or fabric, not " + loader);
        }

        // The default folder depends on the loader, e.g. target/world-fabric, so runs for
        // different loaders keep separate config files.
        Path world = Path.of(args.length > 1 ? args[1] : "target/world-" + loader);
        MinecraftServer server = new MinecraftServer(world);
        if (fabric) {
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        } else {
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        }
        // This only reports whether the start left a config file under the world's serverconfig
        // folder; a missing file does not stop the run.
        Path config = world.resolve("serverconfig").resolve(BriveTiaServerConfig.FILE_NAME);
        System.out.println("Config file: " + config + (Files.exists(config) ? "" : " (missing)"));

        class_3218 level = new class_3218(class_1937.field_25179);
        class_1657 player = new class_1657(level);
        level.addFreshEntity(player);
        class_1299<class_1588> zombie = new class_1299<>("minecraft:zombie");
        List<class_1308> mobs = new ArrayList<>();
        // These are x,z spots for the seven zombies. Their order fixes which mobs indexes 5 and 6
        // pick below.
        double[][] places = {{3, 0}, {0, 4}, {-3, -3}, {15, 0}, {0, 30}, {-60, 0}, {0, -120}};
        for (double[] place : places) {
            mobs.add(spawn(level, new class_1588(zombie, level), place[0], place[1]));
        }
        // The pig and the wither are added after the zombies, at indexes 7 and 8, so neither can
        // become hurtMob or dyingMob.
        mobs.add(spawn(level, new Mob(new class_1299<Mob>("minecraft:pig"), level), 5, 5));
        mobs.add(spawn(level, new class_1528(new class_1299<class_1528>("minecraft:wither"), level), 40, 0));
        // Index 6 is the zombie at (0, -120) and index 5 the one at (-60, 0); reordering places
        // changes which mobs are hit and killed.
        class_1308 hurtMob = mobs.get(6);
        class_1308 dyingMob = mobs.get(5);
        // The player is passed as both arguments, and this one source serves for the hit and for
        // the death.
        class_1282 byPlayer = new class_1282(player, player);

        for (int tick = 1; tick <= TICKS; tick++) {
            // The level time advances before any event of this tick is posted.
            level.tickTime();
            if (tick == HURT_TICK) {
                // Forge posts the hurt event while the hit is applied; Fabric's LivingEntityMixin
                // calls the hook at hurt's return.
                if (fabric) {
                    // Java evaluates hurtMob.hurt as an argument, so the hook runs only after hurt
                    // has returned and receives its boolean.
                    BriveTiaHooks.onLivingHurt(hurtMob, byPlayer, HIT, hurtMob.hurt(byPlayer, HIT));
                } else {
                    // On the bus path the event is posted before hurt is called, which is the
                    // reverse of the Fabric order.
                    MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(hurtMob, byPlayer, HIT));
                    hurtMob.hurt(byPlayer, HIT);
                }
            }
            if (tick == DEATH_TICK) {
                // Both loaders reach the mod at die's head.
                if (fabric) {
                    BriveTiaHooks.onLivingDeath(dyingMob);
                } else {
                    MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(dyingMob, byPlayer));
                }
                // For both loaders, die is called once, after the hook or event has run.
                dyingMob.die(byPlayer);
            }
            for (class_1308 mob : mobs) {
                // Mobs for which method_5805 is false get neither the tick hook nor an AI step;
                // the report marks these "(dead)".
                if (!mob.method_5805()) {
                    continue;
                }
                // Forge posts the tick event before the AI step; Fabric's MobMixin calls the hook at
                // serverAiStep's head.
                if (fabric) {
                    BriveTiaHooks.onMobServerTick(mob);
                } else {
                    MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(mob));
                }
                // The AI step follows the hook or event, so what the mod decided on this tick
                // governs this step.
                mob.serverAiStep();
            }
        }

        // The server stops through the same route that started it, fabric callbacks or the bus.
        if (fabric) {
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        } else {
            MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        }

        // The "goal passes" and "paths" columns print goalSelector.tickCount and
        // navigation.pathComputations, which add up over the whole run.
        System.out.printf("%-24s %8s %-16s %12s %12s%n", "mob", "distance", "target", "goal passes", "paths");
        for (class_1308 mob : mobs) {
            class_1309 target = mob.method_5968();
            System.out.printf("%-24s %8.1f %-16s %12d %12d%n",
                mob.method_5864() + (mob.method_5805() ? "" : " (dead)"),
                Math.sqrt(mob.method_5858(player)),
                target == null ? "-" : String.valueOf(target.method_5864()),
                mob.goalSelector.tickCount,
                mob.navigation.pathComputations);
        }
    }

    /**
     * This sets the mob at height 0, adds it to the level and returns it, so the caller can keep
     * it in the mob list.
     */
    private static class_1308 spawn(class_3218 level, class_1308 mob, double x, double z) {
        mob.setPos(x, 0, z);
        level.addFreshEntity(mob);
        return mob;
    }
}
