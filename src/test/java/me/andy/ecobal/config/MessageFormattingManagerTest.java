/*
 * Checks how the message formatting config in config/ecobal is loaded. A partial YAML file keeps
 * its own values and gains the keys it lacks. An old JSON file is renamed aside, and an unreadable
 * file is overwritten with the bundled default. Each test writes the file first, then calls load
 * or initialize, and reads the parsed values back through MessageFormattingData.get.
 */
package me.andy.ecobal.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import me.andy.ecobal.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MessageFormattingManagerTest {
    private static final Path DIR = Path.of("config/ecobal");
    private static final Path CONFIG = DIR.resolve("message_formatting.yml");

    // The mod must be loaded first: it sets the config and world files these rules work on.
    @BeforeAll
    static void startServer() {
        // Reading SERVER initializes the TestServer class before any test runs; the tick count
        // returned is unused.
        TestServer.SERVER.getTickCount();
    }

    @Test
    void missingKeysAreAddedAndTheUsersValuesKept() throws Exception {
        // Only currency_symbol and the chat line of balance_self are given, and every other key is
        // left out.
        Files.writeString(CONFIG, "currency_symbol: '€'\nbalance_self:\n  chat: 'Mine: %balance%'\n");
        MessageFormattingManager.load();

        MessageFormattingData data = MessageFormattingData.get();
        assertEquals("€", data.currencySymbol());
        // The chat line comes from the file and the other line from the defaults, so defaults are
        // merged field by field, not section by section.
        assertEquals(new MessageFormattingData.MessageEntry("Mine: %balance%", "&aBalance: &e%balance%"), data.balanceSelf());
        // The file does not set this, so the value is the default starting balance.
        assertEquals(150.0, data.startingBalance());
        String saved = Files.readString(CONFIG);
        // The merged result is written back, with the added keys beside the user's own values.
        assertTrue(saved.contains("error_invalid_mode:"));
        assertTrue(saved.contains("Mine: %balance%"));
    }

    @Test
    void legacyJsonIsRenamedToBak() throws Exception {
        Files.writeString(DIR.resolve("message_formatting.json"), "{}");
        MessageFormattingManager.initialize();

        assertFalse(Files.exists(DIR.resolve("message_formatting.json")));
        assertEquals("{}", Files.readString(DIR.resolve("message_formatting.json.bak")));
    }

    @Test
    void fileThatIsNoMappingOrBadYamlIsReplacedByTheBundledDefault() throws Exception {
        // The first string is a YAML list rather than a mapping, and the second has a quote that
        // never closes.
        for (String unreadable : new String[] {"- just\n- a list\n", "currency_symbol: \"€\nbalance_self:\n"}) {
            Files.writeString(CONFIG, unreadable);
            MessageFormattingManager.load();

            try (InputStream bundled = MessageFormattingManager.class.getResourceAsStream("/ecobal/message_formatting.yml")) {
                assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8), Files.readString(CONFIG));
            }
            // In both cases the data in memory also equals the built-in default.
            assertEquals(MessageFormattingData.createDefault(), MessageFormattingData.get());
        }
    }
}
