package net.minecraft.server.permissions;

// Stand-in for Minecraft's PermissionSet: here the op levels it holds, from 0 up to its highest.
public class PermissionSet {
    // Holds every permission, so every op level.
    public static final PermissionSet ALL_PERMISSIONS = new PermissionSet(Integer.MAX_VALUE);

    private final int highestLevel;

    protected PermissionSet(int highestLevel) {
        this.highestLevel = highestLevel;
    }

    public boolean hasLevel(int level) {
        return level <= highestLevel;
    }

    // The smallest set holding both
    public PermissionSet union(PermissionSet other) {
        return highestLevel >= other.highestLevel ? this : other;
    }

    // Two sets are equal when they hold the same.
    @Override
    public boolean equals(Object other) {
        return other instanceof PermissionSet set && set.highestLevel == highestLevel;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(highestLevel);
    }
}
