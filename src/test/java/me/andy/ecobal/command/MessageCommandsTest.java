/*
 * Drives the ecobal mode and reload commands through the run helper and checks both the replies
 * and the YAML file on disk. The first assertion expects the Chat mode, so the mode test switches
 * back to chat at its end.
 */
package me.andy.ecobal.command;

import static me.andy.ecobal.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageCommandsTest {
    private static final Path CONFIG = Path.of("config/ecobal/message_formatting.yml");

    @Test
    void modeIsShownSetAndKeptOnInvalidInput() throws Exception {
        assertEquals(List.of("Current message delivery mode: Chat"), run("ecobal mode"));
        // The & of the mode's name is no colour code and stays in the text.
        assertEquals(List.of("Message delivery mode set to: Chat & Action Bar"), run("ecobal mode both"));
        // The chosen mode is written to the file, not only kept in memory.
        assertTrue(Files.readString(CONFIG).contains("message_delivery_mode: BOTH"));
        // An unknown name is rejected, and the next line shows that the earlier mode stays set.
        assertEquals(List.of("FAILED: Invalid mode: loud. Valid options are CHAT, ACTIONBAR, BOTH."), run("ecobal mode loud"));
        assertEquals(List.of("Current message delivery mode: Chat & Action Bar"), run("ecobal mode"));
        run("ecobal mode chat");
    }

    @Test
    void reloadTakesUpAnEditedFile() throws Exception {
        assertEquals(List.of("EcoBal configs reloaded."), run("ecobal reload"));
        // This edit goes only to disk, so the reply can change only if the next reload reads the
        // file back.
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("EcoBal configs reloaded.", "Fresh from disk."));

        assertEquals(List.of("Fresh from disk."), run("ecobal reload"));
    }
}
