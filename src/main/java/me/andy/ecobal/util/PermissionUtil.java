/*
 * Answers permission questions through the Fabric permissions API when that mod is present, and
 * through vanilla operator levels otherwise. Whether the mod is present is looked up once and
 * cached. The first exception from the API switches every later call to the operator-level path
 * for the rest of the process.
 */
package me.andy.ecobal.util;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;

public class PermissionUtil {
    /**
     * Null means not yet looked up.
     */
    private static Boolean isPermissionsApiLoaded = null;
    private static boolean hasPermissionApiFailed = false;

    private static boolean checkPermissionsApiLoaded() {
        if (isPermissionsApiLoaded == null) {
            isPermissionsApiLoaded = FabricLoader.getInstance().isModLoaded("fabric-permissions-api-v0");
        }
        return isPermissionsApiLoaded;
    }

    public static int getPermissionLimit(CommandSourceStack source, String basePermission, int defaultLimit) {
        if (checkPermissionsApiLoaded() && !hasPermissionApiFailed) {
            try {
                // Resolution order: .unlimited gives Integer.MAX_VALUE, then the highest node from
                // .256 down to .2, then the bare node as a limit of 1, else defaultLimit; holding
                // base.5 and base.10 returns 10.
                if (Permissions.check(source, basePermission + ".unlimited", false)) {
                    return Integer.MAX_VALUE;
                }
                // Highest numbered node (basePermission.N) wins
                int maxAllowed = -1;
                // Up to 255 checks per call; .1 is never queried, because the bare node stands for
                // it.
                for (int i = 256; i > 1; i--) {
                    if (Permissions.check(source, basePermission + "." + i, false)) {
                        maxAllowed = i;
                        break;
                    }
                }
                if (maxAllowed != -1) {
                    return maxAllowed;
                }
                if (Permissions.check(source, basePermission, false)) {
                    return 1;
                }
                // With the API present, an operator holding none of these nodes gets defaultLimit,
                // not the unlimited value the fallback would give.
                return defaultLimit;
            } catch (Throwable e) {
                hasPermissionApiFailed = true;
                return getOpLimitFallback(source, defaultLimit);
            }
        }
        return getOpLimitFallback(source, defaultLimit);
    }

    public static boolean checkPermission(CommandSourceStack source, String permissionNode, int defaultOpLevel) {
        if (checkPermissionsApiLoaded() && !hasPermissionApiFailed) {
            try {
                // defaultOpLevel goes to the library as the level to fall back on.
                return Permissions.check(source, permissionNode, defaultOpLevel);
            } catch (Throwable e) {
                hasPermissionApiFailed = true;
            }
        }
        return checkOpLevel(source, defaultOpLevel);
    }

    private static boolean checkOpLevel(CommandSourceStack source, int requiredLevel) {
        PermissionSet permissionSet;
        // Levels 0 to 4 map to the vanilla sets; any other value demands all permissions.
        switch (requiredLevel) {
            case 0:
                permissionSet = LevelBasedPermissionSet.ALL;
                break;
            case 1:
                permissionSet = LevelBasedPermissionSet.MODERATOR;
                break;
            case 2:
                permissionSet = LevelBasedPermissionSet.GAMEMASTER;
                break;
            case 3:
                permissionSet = LevelBasedPermissionSet.ADMIN;
                break;
            case 4:
                permissionSet = LevelBasedPermissionSet.OWNER;
                break;
            default:
                permissionSet = PermissionSet.ALL_PERMISSIONS;
                break;
        }

        // Subset test: adding the required set leaves the source's permissions unchanged only if
        // they already contain it.
        return source.permissions().equals(source.permissions().union(permissionSet));
    }

    private static int getOpLimitFallback(CommandSourceStack source, int defaultLimit) {
        // Operator level 2 or above means unlimited.
        return checkOpLevel(source, 2) ? Integer.MAX_VALUE : defaultLimit;
    }
}
