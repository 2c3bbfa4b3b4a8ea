/*
 * Runs the console commands eco start and eco symbol on the shared server. It checks the reply
 * text, the saved config file and how the change shows up in later /balance replies. Each test
 * ends by putting the default value back, so tests that run later still see $ and 150.
 */
package me.andy.ecobal.command;

import static me.andy.ecobal.TestServer.SERVER;
import static me.andy.ecobal.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigCommandsTest {

    @Test
    void startingBalanceAppliesToNewAccountsAndIsSaved() throws Exception {
        SERVER.join("old");
        // Opens old's account at the current start of 150 before the change.
        run("old: /balance");

        assertEquals(List.of("Starting balance set to: $200.00"), run("eco start 200"));
        assertTrue(Files.readString(Path.of("config/ecobal/message_formatting.yml")).contains("starting_balance: 200.0"));
        SERVER.join("new");
        assertEquals(List.of("[new] Your current balance is: $200.00"), run("new: /balance"));
        // An existing account keeps its 150. Only accounts opened after the change get 200.
        assertEquals(List.of("[old] Your current balance is: $150.00"), run("old: /balance"));
        run("eco start 150");
    }

    @Test
    void symbolChangesEveryBalanceAndLongSymbolsAreRefused() {
        SERVER.join("sym");
        assertEquals(List.of("Currency symbol set to: €"), run("eco symbol €"));
        assertEquals(List.of("[sym] Your current balance is: €150.00"), run("sym: /balance"));
        // "dollars" has 7 characters, more than the 5 allowed, so the symbol stays €.
        assertEquals(List.of("FAILED: Currency symbol must be 5 characters or less."), run("eco symbol dollars"));
        assertEquals(List.of("[sym] Your current balance is: €150.00"), run("sym: /balance"));
        run("eco symbol $");
    }
}
