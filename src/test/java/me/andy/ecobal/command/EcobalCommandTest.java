/*
 * Drives /ecobal, /ecobalpage and the console command ecobal reset on the shared test server. The
 * help test reads raw messages to check hover text, the suggested click command, and clamping of a
 * page past the end. The reset test checks the reported account count, that every stored balance
 * becomes 150, and that no account is created for an unseen UUID.
 */
package me.andy.ecobal.command;

import static me.andy.ecobal.TestServer.MESSAGES;
import static me.andy.ecobal.TestServer.SERVER;
import static me.andy.ecobal.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import me.andy.ecobal.api.EconomyManager;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class EcobalCommandTest {

    @Test
    void helpPagesShowHoverAndClickAndClampToTheLastPage() {
        SERVER.join("hal");
        // run returns only strings, so the message count is noted first to find the matching raw
        // message and its style.
        int from = MESSAGES.size();
        List<String> first = run("hal: /ecobal");
        // from plus the line's index in first points at the same message in MESSAGES.
        Style balanceLine = MESSAGES.get(from + first.indexOf("[hal] /balance")).text().getStyle();
        assertEquals("Check your balance.", ((HoverEvent.ShowText) balanceLine.hoverEvent()).value().getString());
        assertEquals(new ClickEvent.SuggestCommand("/balance"), balanceLine.clickEvent());

        List<String> second = run("hal: /ecobalpage 2");
        assertTrue(second.contains("[hal] Admin Commands:"));
        assertFalse(second.contains("[hal] /balance"));
        // Page 5 is past the end and gives the same lines as page 2, the last page.
        assertEquals(second, run("hal: /ecobalpage 5"));
    }

    @Test
    void globalResetSetsEveryStoredBalanceToTheStart() {
        ServerPlayer rex = SERVER.join("rex");
        EconomyManager.setBalance(rex.getUUID(), 999);
        EconomyManager.setBalance(UUID.randomUUID(), 5);
        UUID neverSeen = UUID.randomUUID();
        // Counted before the reset, so it includes rex and the random account just made.
        int accounts = EconomyManager.getAllBalances().size();

        assertEquals(List.of("Successfully reset " + accounts + " player balances to $150.00."), run("ecobal reset"));
        assertTrue(EconomyManager.getAllBalances().values().stream().allMatch(balance -> balance == 150.0));
        // Only existing accounts are reset; none is made for players who have none.
        assertFalse(EconomyManager.getAllBalances().containsKey(neverSeen));
    }
}
