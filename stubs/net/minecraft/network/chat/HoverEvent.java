package net.minecraft.network.chat;

// Stand-in for Minecraft's HoverEvent: what hovering over a chat component shows.
public interface HoverEvent {

    record ShowText(Component value) implements HoverEvent {}
}
