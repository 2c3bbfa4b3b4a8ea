package net.minecraft.network.chat;

import java.net.URI;

// Stand-in for Minecraft's ClickEvent: what clicking a chat component does.
public interface ClickEvent {

    record RunCommand(String command) implements ClickEvent {}

    record SuggestCommand(String command) implements ClickEvent {}

    record OpenUrl(URI uri) implements ClickEvent {}

    record CopyToClipboard(String value) implements ClickEvent {}
}
