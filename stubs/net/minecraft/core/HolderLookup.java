package net.minecraft.core;

// Stand-in for Minecraft's HolderLookup: the game's registries, which no command here reads.
public interface HolderLookup {

    interface Provider {
    }
}
