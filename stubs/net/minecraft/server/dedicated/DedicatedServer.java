package net.minecraft.server.dedicated;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for a Minecraft dedicated server with Fabric Loader, doing the host's part only: it
 * loads the mods through their fabric.mod.json, fires the events they register for, ticks 20
 * times a second and runs the lines typed at its console between ticks. Console lines: "join
 * NAME", "op NAME", "NAME: /COMMAND" for a command typed by that player, "stop", or a command of
 * the console without its slash. Started with -Dfabric-api.datagen it runs the data generators.
 */
public class DedicatedServer extends MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private static final Pattern PLAYER_COMMAND = Pattern.compile("(\\S+): /(.+)");
    private static final String STOP = "stop";
    private static final long NANOS_PER_TICK = 50_000_000L;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack console = new CommandSourceStack(this, null);

    public DedicatedServer(Consumer<Message> output) {
        super(output);
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("fabric-api.datagen") != null) {
            runDataGenerators();
            return;
        }
        DedicatedServer server = new DedicatedServer(System.out::println);
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread tickThread = new Thread(() -> server.tickUntilStopped(lines), "Server thread");
        tickThread.start();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // The end of the input stops the server as "stop" does.
        do {
            line = input.readLine();
            lines.add(line == null ? STOP : line);
        } while (line != null && !line.trim().equals(STOP));
        tickThread.join();
    }

    // Loads the mods as the loader does on a dedicated server (client entrypoints are not run),
    // then builds the commands and starts.
    public void start() {
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            mod.onInitialize();
        }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new HolderLookup.Provider() {}, Commands.CommandSelection.DEDICATED);
        // Fabric API fires SERVER_STARTING and then SERVER_STARTED; this stub fires only
        // SERVER_STARTING, so a listener on SERVER_STARTED is never called.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        LOGGER.info("Server started");
    }

    private void tickUntilStopped(BlockingQueue<String> lines) {
        long nextTick = System.nanoTime();
        while (true) {
            tick();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.trim().equals(STOP)) {
                    stop();
                    return;
                }
                handleConsoleLine(line);
            }
            nextTick += NANOS_PER_TICK;
            LockSupport.parkNanos(nextTick - System.nanoTime());
        }
    }

    public void tick() {
        tickCount++;
        // Only END_SERVER_TICK fires here, while Fabric API also fires START_SERVER_TICK at the
        // start of each tick, so a mod listening for the start of a tick is never called.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        // Fabric API fires SERVER_STOPPING before SERVER_STOPPED; here only SERVER_STOPPED fires.
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        LOGGER.info("Server stopped");
    }

    public void handleConsoleLine(String line) {
        String[] words = line.trim().split("\\s+");
        Matcher playerCommand = PLAYER_COMMAND.matcher(line.trim());
        if (words.length == 2 && words[0].equals("join")) {
            join(words[1]);
        } else if (words.length == 2 && words[0].equals("op")) {
            op(words[1]);
        } else if (playerCommand.matches()) {
            ServerPlayer player = online(playerCommand.group(1));
            if (player != null) {
                runCommand(player.createCommandSourceStack(), playerCommand.group(2));
            }
        } else if (!line.isBlank()) {
            runCommand(console, line);
        }
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = getPlayerList().getPlayerByName(name);
        if (player == null) {
            player = new ServerPlayer(this, name);
            getPlayerList().getPlayers().add(player);
        }
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player), new PacketSender() {}, this);
        // A vanilla server broadcasts the join message to every online player; this stub sends it
        // only to the console.
        console.sendSuccess(() -> Component.literal(name + " joined the game"), false);
        return player;
    }

    public void op(String name) {
        ServerPlayer player = online(name);
        if (player != null) {
            player.setPermissions(LevelBasedPermissionSet.OWNER);
            console.sendSuccess(() -> Component.literal("Made " + name + " a server operator"), false);
        }
    }

    private ServerPlayer online(String name) {
        ServerPlayer player = getPlayerList().getPlayerByName(name);
        if (player == null) {
            console.sendFailure(Component.literal("No player named " + name + " is online"));
        }
        return player;
    }

    // A command line that does not parse, or a command that throws, is answered to whoever typed it.
    public void runCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", command, e);
            source.sendFailure(Component.literal("The command failed: " + e));
        }
    }

    // Runs every fabric-datagen entrypoint and writes the packs they created.
    private static void runDataGenerators() throws IOException {
        Path output = Path.of(System.getProperty("fabric-api.datagen.output-dir", "generated")).toAbsolutePath();
        int written = 0;
        for (DataGeneratorEntrypoint entrypoint : FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
            FabricDataGenerator generator = new FabricDataGenerator(output);
            entrypoint.onInitializeDataGenerator(generator);
            written += generator.run();
        }
        LOGGER.info("Data generation wrote {} pack(s) to {}", written, output);
    }
}
