package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;

// Stand-in for Minecraft's CommandSourceStack: who runs a command, the console or a player, and
// where its replies go.
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    // null for the console
    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public String getTextName() {
        return player == null ? "Server" : player.getName().getString();
    }

    // The console holds every op level.
    public PermissionSet permissions() {
        return player == null ? LevelBasedPermissionSet.OWNER : player.permissions();
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored; Minecraft also relays such feedback to other online
        // operators.
        server.send(new MinecraftServer.Message(player, message.get(), false, false));
    }

    public void sendFailure(Component message) {
        server.send(new MinecraftServer.Message(player, message, false, true));
    }
}
