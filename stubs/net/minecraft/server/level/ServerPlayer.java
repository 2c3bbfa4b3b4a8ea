package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;

// Stand-in for Minecraft's ServerPlayer: a connected player with a name, an id and permissions.
public class ServerPlayer {
    private final MinecraftServer server;
    private final String name;
    private PermissionSet permissions = LevelBasedPermissionSet.ALL;

    public ServerPlayer(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    // The offline-mode UUID, made from the name, so a player keeps it across restarts.
    public UUID getUUID() {
        // An online-mode server gives the account's UUID instead.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Component getName() {
        return Component.literal(name);
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        server.send(new MinecraftServer.Message(this, message, actionBar, false));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }

    public PermissionSet permissions() {
        return permissions;
    }

    // An operator holds every op level.
    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }
}
