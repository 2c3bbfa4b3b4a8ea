package me.lucko.fabric.api.permissions.v0;

import net.minecraft.commands.CommandSourceStack;

// Stand-in for the Fabric permissions API with no permission provider installed: every check
// answers its default.
public final class Permissions {

    public static boolean check(CommandSourceStack source, String permission, boolean defaultValue) {
        return defaultValue;
    }

    // The default here is whether the source's permissions reach the op level.
    public static boolean check(CommandSourceStack source, String permission, int defaultRequiredLevel) {
        return source.permissions().hasLevel(defaultRequiredLevel);
    }
}
