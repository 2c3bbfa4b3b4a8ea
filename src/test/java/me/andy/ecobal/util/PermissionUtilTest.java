/*
 * Checks what an operator may do that another player may not: eco give, and an unlimited
 * permission limit. The ecobal help still lists /balance to anyone.
 */
package me.andy.ecobal.util;

import static me.andy.ecobal.TestServer.SERVER;
import static me.andy.ecobal.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class PermissionUtilTest {

    @Test
    void adminCommandsNeedAnOperatorWhileHelpIsOpenToAll() {
        SERVER.join("pat");
        SERVER.join("olga");
        SERVER.op("olga");

        // For a non-operator the give literal is hidden, so the word fails as an unknown argument.
        assertEquals(List.of("[pat] FAILED: Unknown argument: give"), run("pat: /eco give pat 5"));
        assertEquals("[olga] Successfully given $5.00 to pat. New balance: $155.00", run("olga: /eco give pat 5").get(0));
        // The console may give as well, and the balance goes on from 155 to 160.
        assertEquals("Successfully given $5.00 to pat. New balance: $160.00", run("eco give pat 5").get(0));
        assertTrue(run("pat: /ecobal").contains("[pat] /balance"));
    }

    @Test
    void permissionLimitIsUnlimitedForOperatorsOnly() {
        ServerPlayer sam = SERVER.join("sam");
        assertEquals(3, PermissionUtil.getPermissionLimit(sam.createCommandSourceStack(), "ecobal.homes", 3));
        SERVER.op("sam");
        // The call is the same but comes after op, so Integer.MAX_VALUE replaces the given default
        // of 3.
        assertEquals(Integer.MAX_VALUE, PermissionUtil.getPermissionLimit(sam.createCommandSourceStack(), "ecobal.homes", 3));
    }
}
