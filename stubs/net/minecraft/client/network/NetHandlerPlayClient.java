// Stand-in for the host game's NetHandlerPlayClient, the client side of a server connection.
package net.minecraft.client.network;

import net.minecraft.network.NetworkManager;

public class NetHandlerPlayClient {
	private final NetworkManager netManager;

	public NetHandlerPlayClient(NetworkManager netManager) {
		this.netManager = netManager;
	}

	/** getNetworkManager */
	public NetworkManager func_147298_b() {
		return netManager;
	}
}
