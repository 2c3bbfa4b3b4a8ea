/*
 * Client entry point; it registers nothing, so all economy logic runs server-side.
 */
package me.andy.ecobal.client;

import net.fabricmc.api.ClientModInitializer;

public class EcobalClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
