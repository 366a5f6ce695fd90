// Stand-in for the host game's Packet, the base of what goes over a connection.
package net.minecraft.network;

/**
 * The host's Packet declares read, write and processing methods; this has none.
 */
public abstract class Packet {
}
