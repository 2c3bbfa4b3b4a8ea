/*
 * Checks EconomyManager's rules directly against the shared test server. Each test uses fresh
 * random UUIDs so accounts made by other tests cannot collide with its own. Covered: deposits
 * start from the starting balance, overdrafts are refused, negative balances are clamped, top
 * balances are ordered and cut, amounts are formatted, and a new world with no files starts empty.
 */
package me.andy.ecobal.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import me.andy.ecobal.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EconomyManagerTest {

    // The mod must be loaded first: it sets the config and world files these rules work on.
    @BeforeAll
    static void startServer() {
        // Reading any member loads TestServer, which starts the server once for the whole JVM.
        TestServer.SERVER.getTickCount();
    }

    @Test
    void depositStartsFromTheStartingBalanceAndIgnoresNonPositiveAmounts() {
        UUID id = UUID.randomUUID();
        // A new account opens at 150, so a deposit of 50 gives 200.
        EconomyManager.deposit(id, 50);
        assertEquals(200.0, EconomyManager.getBalance(id));
        // Zero and negative deposits are ignored, so the balance stays 200.
        EconomyManager.deposit(id, 0);
        EconomyManager.deposit(id, -5);
        assertEquals(200.0, EconomyManager.getBalance(id));
    }

    @Test
    void withdrawRefusesOverdraftsAndSetBalanceClampsAtZero() {
        UUID id = UUID.randomUUID();
        EconomyManager.setBalance(id, 40);
        // 50 is more than 40, so the withdraw is refused and the balance stays 40.
        assertFalse(EconomyManager.withdraw(id, 50));
        assertEquals(40.0, EconomyManager.getBalance(id));
        assertTrue(EconomyManager.withdraw(id, 40));
        assertEquals(0.0, EconomyManager.getBalance(id));
        // -5 is stored as 0.
        EconomyManager.setBalance(id, -5);
        assertEquals(0.0, EconomyManager.getBalance(id));
    }

    @Test
    void topBalancesAreRichestFirstAndCutToTheCount() {
        UUID poorest = UUID.randomUUID();
        UUID middle = UUID.randomUUID();
        UUID richest = UUID.randomUUID();
        // Balances in the billions put these three above any account the other tests make, so the
        // top two are exactly richest and middle.
        EconomyManager.setBalance(middle, 2e9);
        EconomyManager.setBalance(poorest, 1e9);
        EconomyManager.setBalance(richest, 3e9);

        assertEquals(List.of(richest, middle), List.copyOf(EconomyManager.getTopBalances(2).keySet()));
    }

    @Test
    void formatBalanceGroupsAndRoundsToTwoDecimals() {
        assertEquals("$1,234.50", EconomyManager.formatBalance(1234.5));
        // 1234567.891 rounds to .89 and is grouped in threes.
        assertEquals("$1,234,567.89", EconomyManager.formatBalance(1234567.891));
    }

    @Test
    void aSecondWorldWithoutFilesStartsWithNoBalancesOrNames(@TempDir Path otherWorld) {
        UUID id = UUID.randomUUID();
        EconomyManager.setBalance(id, 40);
        EconomyManager.updatePlayerNameCache(id, "ann");
        // A server whose world path is an empty temporary folder. After initialize, the earlier
        // balance and name are gone: the balance reads 0.0 and the name falls back to the UUID
        // text.
        EconomyManager.initialize(new MinecraftServer(message -> {}) {
            @Override
            public Path getWorldPath(LevelResource resource) {
                return otherWorld;
            }
        });

        assertEquals(0.0, EconomyManager.getPlayerBalance(id));
        assertEquals(id.toString(), EconomyManager.getPlayerName(id));
    }
}
