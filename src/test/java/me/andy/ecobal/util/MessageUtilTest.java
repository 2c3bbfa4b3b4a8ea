/*
 * Checks that the delivery mode decides where balance replies go: a player gets chat, the action
 * bar or both, while the console gets chat lines only.
 */
package me.andy.ecobal.util;

import static me.andy.ecobal.TestServer.SERVER;
import static me.andy.ecobal.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MessageUtilTest {

    @Test
    void deliveryModeChoosesChatActionBarOrBoth() {
        SERVER.join("dee");

        run("ecobal mode actionbar");
        assertEquals(List.of("[dee action bar] Balance: $150.00"), run("dee: /balance"));
        // The console has no action bar, so it gets nothing in this mode.
        assertEquals(List.of(), run("balance dee"));

        run("ecobal mode both");
        // In both mode the chat line comes first, followed by the action bar line.
        assertEquals(List.of("[dee] Your current balance is: $150.00", "[dee action bar] Balance: $150.00"), run("dee: /balance"));
        assertEquals(List.of("The balance of dee is: $150.00"), run("balance dee"));

        // Chat is set again at the end, which is the mode MessageCommandsTest expects at its
        // start.
        run("ecobal mode chat");
        assertEquals(List.of("[dee] Your current balance is: $150.00"), run("dee: /balance"));
    }
}
