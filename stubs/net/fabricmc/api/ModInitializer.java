package net.fabricmc.api;

// Stand-in for Fabric Loader's ModInitializer: the "main" entrypoint, run on every side.
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
