/*
 * Server-side entry point that wires the economy into the server lifecycle. Message settings load
 * at mod init, balance storage binds to the world when the server starts, and joining players
 * refresh the name cache. Changed data is flushed on a fixed tick interval and always when the
 * server stops, and the command trees are registered. The command classes route permission checks
 * through checkPermission, which hands them to PermissionUtil.
 */
package me.andy.ecobal;

import me.andy.ecobal.api.EconomyManager;
import me.andy.ecobal.command.ConfigCommands;
import me.andy.ecobal.command.EcobalCommand;
import me.andy.ecobal.command.EconomyCommands;
import me.andy.ecobal.command.MessageCommands;
import me.andy.ecobal.config.MessageFormattingManager;
import me.andy.ecobal.util.PermissionUtil;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ecobal implements ModInitializer {

    // MOD IDENTITY
    public static final String MOD_ID = "ecobal";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // PERMISSION CONSTANTS
    public static final String PERMISSION_COMMAND_USE = "ecobal.command.use";
    public static final String PERMISSION_BAL = "ecobal.bal";
    public static final String PERMISSION_PAY = "ecobal.pay";
    public static final String PERMISSION_TOP = "ecobal.top";
    public static final String PERMISSION_ECO_ADMIN = "ecobal.eco";

    /**
     * Pass-through so command classes share one entry point for permission checks; defaultOpLevel
     * is forwarded unchanged.
     */
    public static boolean checkPermission(CommandSourceStack source, String permissionNode, int defaultOpLevel) {

        return PermissionUtil.checkPermission(source, permissionNode, defaultOpLevel);
    }

    @Override
    public void onInitialize() {
        LOGGER.info("{} loaded as an Economy API!", MOD_ID);

        // 1. Initialize message configuration first
        MessageFormattingManager.initialize();

        // 2. Server Lifecycle Events
        ServerLifecycleEvents.SERVER_STARTING.register((MinecraftServer server) -> {
            // The storage paths depend on the world folder, so accounts cannot be loaded before a
            // server exists.
            EconomyManager.initialize(server);
        });

        // 3. Player Connection Events (To update name cache)
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            var player = handler.player;
            EconomyManager.updatePlayerNameCache(player.getUUID(), player.getName().getString());
        });

        // 4. Server Tick Event (For dirty data saving every 5 minutes / 6000 ticks)
        ServerTickEvents.END_SERVER_TICK.register((MinecraftServer server) -> {
            // At 20 ticks per second, 6000 ticks is five minutes; saveBalances returns at once
            // unless something changed, so most of these calls write nothing.
            if (server.getTickCount() % 6000 == 0) {
                EconomyManager.saveBalances();
            }
        });

        // 5. Register Commands (Centralized)
        EcobalCommand.init();
        EconomyCommands.registerCommands();
        MessageCommands.registerCommands();
        ConfigCommands.registerCommands();

        // 6. Server Stop Event (Ensures data is saved on close)
        ServerLifecycleEvents.SERVER_STOPPED.register((MinecraftServer server) -> {
            // forceSave ignores the dirty flag, so the final state is written even if a periodic
            // save has just run.
            EconomyManager.forceSave();
        });
    }
}
