/*
 * Drives the player and admin economy commands as console lines on the shared test server. "name:
 * /cmd" runs as that player, and its replies are prefixed with "[name]". Each test joins players
 * with its own names, and new accounts open at 150. The tests check reply text, reply order across
 * sender and target, and stored balances after both successful and refused changes. The top
 * balance test adds twelve named accounts that never joined and pages through them, taking the
 * page count from every stored account because other tests add accounts too.
 */
package me.andy.ecobal.command;

import static me.andy.ecobal.TestServer.SERVER;
import static me.andy.ecobal.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.UUID;

import me.andy.ecobal.api.EconomyManager;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class EconomyCommandsTest {

    @Test
    void balanceShowsOwnAndOtherBalances() {
        SERVER.join("ann");
        ServerPlayer cal = SERVER.join("cal");

        // ann's first /balance opens her account at 150.
        assertEquals(List.of("[ann] Your current balance is: $150.00"), run("ann: /balance"));
        // Looking up another player reads their balance without opening an account for them.
        assertEquals(List.of("[ann] The balance of cal is: $0.00"), run("ann: /balance cal"));
        assertFalse(EconomyManager.getAllBalances().containsKey(cal.getUUID()));
        assertEquals(List.of("[ann] FAILED: Player not found."), run("ann: /balance nobody"));
        // A bare line runs as the console, which has no balance of its own.
        assertEquals(List.of("FAILED: Only a player can use this command."), run("balance"));
    }

    @Test
    void payMovesMoneyAndTellsBothPlayers() {
        ServerPlayer pam = SERVER.join("pam");
        ServerPlayer pete = SERVER.join("pete");

        // The sender's line comes first, then the recipient's.
        assertEquals(List.of("[pam] You paid pete $25.50.", "[pete] You received $25.50 from pam."), run("pam: /pay pete 25.5"));
        // 150 - 25.5 = 124.5 for pam, and 150 + 25.5 = 175.5 for pete.
        assertEquals(124.5, EconomyManager.getBalance(pam.getUUID()));
        assertEquals(175.5, EconomyManager.getBalance(pete.getUUID()));
    }

    @Test
    void payRefusesSelfUnknownPlayersAndMissingMoney() {
        ServerPlayer poor = SERVER.join("poor");
        SERVER.join("rich");

        assertEquals(List.of("[poor] FAILED: You cannot pay yourself."), run("poor: /pay poor 5"));
        assertEquals(List.of("[poor] FAILED: Player not found."), run("poor: /pay nobody 5"));
        // 150.01 is more than the 150 held, so nothing moves.
        assertEquals(List.of("[poor] FAILED: You do not have enough money for that payment."), run("poor: /pay rich 150.01"));
        assertEquals(150.0, EconomyManager.getBalance(poor.getUUID()));
    }

    @Test
    void balanceTopPagesRichestFirstWithOfflineNames() {
        // Twelve players who never joined this run, far richer than anyone the other tests make
        for (int i = 1; i <= 12; i++) {
            UUID id = UUID.randomUUID();
            EconomyManager.updatePlayerNameCache(id, "top" + i);
            // Balances run from 999,999 down to 999,988, one lower for each step of i.
            EconomyManager.setBalance(id, 1_000_000 - i);
        }

        List<String> first = run("balancetop");
        // The header, ten rows and the page line make 12 lines, so the default footer adds no
        // line.
        assertEquals(12, first.size());
        assertEquals("------------------- Top Balances -------------------", first.get(0));
        assertEquals("#1 top1: $999,999.00", first.get(1));
        assertEquals("#10 top10: $999,990.00", first.get(10));
        assertEquals("Page 1/" + totalPages() + " (Showing players 1-10)", first.get(11));

        List<String> second = run("balancetop 2");
        // Index 0 is the header, so rank 11 is the first row of page 2.
        assertEquals("#11 top11: $999,989.00", second.get(1));
        assertEquals("#12 top12: $999,988.00", second.get(2));
    }

    private static int totalPages() {
        // The same rounded-up division by ten as /balancetop.
        return (EconomyManager.getAllBalances().size() + 9) / 10;
    }

    @Test
    void ecoGiveTakeSetAndResetChangeTheTargetAndTellIt() {
        SERVER.join("boss");
        // The /eco subcommands need operator level 2.
        SERVER.op("boss");
        ServerPlayer tia = SERVER.join("tia");

        assertEquals(List.of("[boss] Successfully given $50.00 to tia. New balance: $200.00", "[tia] Your balance was increased to $200.00."),
                run("boss: /eco give tia 50"));
        assertEquals(List.of("[boss] Successfully taken $30.00 from tia. New balance: $170.00", "[tia] Your balance was decreased to $170.00."),
                run("boss: /eco take tia 30"));
        // 1000 is more than 170, so the take is refused and the balance stays 170.
        assertEquals(List.of("[boss] FAILED: Could not take $1,000.00 from tia (Balance too low)."), run("boss: /eco take tia 1000"));
        assertEquals(170.0, EconomyManager.getBalance(tia.getUUID()));
        // Set accepts 0, unlike give and take.
        assertEquals(List.of("[boss] Successfully set tia's balance to $0.00.", "[tia] Your balance was set to $0.00."),
                run("boss: /eco set tia 0"));
        // Reset goes back to the starting balance of 150.
        assertEquals(List.of("[boss] Successfully reset tia's balance to $150.00.", "[tia] Your balance has been reset to $150.00."),
                run("boss: /eco reset tia"));
        assertEquals(List.of("[boss] FAILED: Player not found."), run("boss: /eco give nobody 5"));
    }
}
