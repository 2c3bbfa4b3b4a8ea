package me.andy.ecobal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;

/**
 * The stand-in dedicated server with the mod loaded through its fabric.mod.json, started once per
 * test JVM in a working folder cleared of config/ and world/. Keeps every message it sends.
 */
public final class TestServer {
    /**
     * Must be declared before SERVER. Static fields initialise in order, and start() binds
     * MESSAGES::add, which throws on a null list.
     */
    public static final List<MinecraftServer.Message> MESSAGES = new ArrayList<>();
    public static final DedicatedServer SERVER = start();

    private static DedicatedServer start() {
        try {
            for (String folder : List.of("config", "world")) {
                if (Files.exists(Path.of(folder))) {
                    try (Stream<Path> files = Files.walk(Path.of(folder))) {
                        // Deepest paths first, since Files.delete refuses a folder that still has
                        // entries.
                        for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                            Files.delete(file);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        DedicatedServer server = new DedicatedServer(MESSAGES::add);
        server.start();
        return server;
    }

    // Runs a console line, such as "eco give ann 5" or "ann: /balance", and returns what it sent.
    public static List<String> run(String line) {
        // Everything appended from this index on came from this line.
        int from = MESSAGES.size();
        SERVER.handleConsoleLine(line);
        return MESSAGES.subList(from, MESSAGES.size()).stream().map(Object::toString).toList();
    }
}
