package net.minecraft.server;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

// Stand-in for Minecraft's server: the world folder, the tick count, the online players, and the
// place where every message sent to the console or a player ends up.
public class MinecraftServer {
    private final Consumer<Message> output;
    private final PlayerList playerList = new PlayerList();
    protected int tickCount;

    public MinecraftServer(Consumer<Message> output) {
        this.output = output;
    }

    // The world lives in the folder "world" under the working directory.
    public Path getWorldPath(LevelResource resource) {
        return Path.of("world").toAbsolutePath().resolve(resource.id()).normalize();
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void send(Message message) {
        output.accept(message);
    }

    /**
     * A message as it reaches the console (player null) or a player, in chat or on the action bar.
     */
    public record Message(ServerPlayer player, Component text, boolean actionBar, boolean failure) {

        // As the console shows it: plain text without § codes, a player's behind the player's name.
        @Override
        public String toString() {
            String shown = (failure ? "FAILED: " : "") + text.getString().replaceAll("§.", "");
            if (player == null) {
                return shown;
            }
            return "[" + player.getName().getString() + (actionBar ? " action bar] " : "] ") + shown;
        }
    }
}
