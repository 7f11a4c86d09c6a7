// Stand-in for Fabric API's PacketSender, not the real interface: nothing of it is called.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Has no methods, unlike Fabric API's PacketSender, which sends packets.
 */
public interface PacketSender {
}
