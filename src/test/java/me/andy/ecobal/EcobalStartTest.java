/*
 * Starts the server as a separate Java process twice in the same temporary folder and types
 * console lines into it. The first run checks that the default message config is written byte for
 * byte as bundled and that an admin give works. The second run checks that the balance survives
 * the restart.
 */
package me.andy.ecobal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EcobalStartTest {

    @Test
    void startWritesDefaultConfigAndKeepsBalancesAcrossRestart(@TempDir Path dir) throws Exception {
        List<String> first = runServer(dir, "join alice", "eco give alice 50", "stop");
        // A new account starts at 150, so giving 50 gives 200.
        assertTrue(first.contains("Successfully given $50.00 to alice. New balance: $200.00"), first.toString());
        try (InputStream bundled = Ecobal.class.getResourceAsStream("/ecobal/message_formatting.yml")) {
            // An exact match means the bundled default file is copied unchanged into
            // config/ecobal.
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8),
                    Files.readString(dir.resolve("config/ecobal/message_formatting.yml")));
        }

        // There is no give in this run, so 200 can only come from the balance saved by the first
        // run.
        List<String> second = runServer(dir, "join alice", "balance alice", "stop");
        assertTrue(second.contains("The balance of alice is: $200.00"), second.toString());
    }

    // Runs the server as its own program in the folder, typing the lines at its console.
    private static List<String> runServer(Path dir, String... lines) throws IOException, InterruptedException {
        // Uses the running test's Java home and classpath so the child runs the same code.
        // Standard error is discarded, so output holds only standard output lines.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.dedicated.DedicatedServer")
                .directory(dir.toFile())
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        // All lines are written and the stream is closed before reading.
        try (Writer console = server.outputWriter()) {
            console.write(String.join("\n", lines) + "\n");
        }
        List<String> output = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        // The run fails unless the process exits within 30 seconds, which depends on the final
        // "stop" line.
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        return output;
    }
}
