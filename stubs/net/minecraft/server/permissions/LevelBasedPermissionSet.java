package net.minecraft.server.permissions;

// Stand-in for Minecraft's LevelBasedPermissionSet: the op levels, each holding itself and those below.
public final class LevelBasedPermissionSet extends PermissionSet {
    public static final LevelBasedPermissionSet ALL = new LevelBasedPermissionSet(0);
    public static final LevelBasedPermissionSet MODERATOR = new LevelBasedPermissionSet(1);
    public static final LevelBasedPermissionSet GAMEMASTER = new LevelBasedPermissionSet(2);
    public static final LevelBasedPermissionSet ADMIN = new LevelBasedPermissionSet(3);
    public static final LevelBasedPermissionSet OWNER = new LevelBasedPermissionSet(4);

    private LevelBasedPermissionSet(int level) {
        super(level);
    }
}
