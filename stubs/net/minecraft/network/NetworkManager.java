// Stand-in for the host game's NetworkManager, one connection to a server.
package net.minecraft.network;

public class NetworkManager {
}
