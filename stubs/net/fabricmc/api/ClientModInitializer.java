package net.fabricmc.api;

// Stand-in for Fabric Loader's ClientModInitializer: the "client" entrypoint, run on clients only.
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
