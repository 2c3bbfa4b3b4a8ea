package net.fabricmc.fabric.api.networking.v1;

// Stand-in for Fabric API's PacketSender: sends packets to a player, which no code here does.
public interface PacketSender {
}
