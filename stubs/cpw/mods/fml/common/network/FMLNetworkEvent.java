// Stand-in for FML's FMLNetworkEvent: joining a server, and a mod channel's packet arriving.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import net.minecraft.network.NetworkManager;

/**
 * FML's FMLNetworkEvent is generic over its net handler type and also holds the handler; this stub
 * keeps only the manager.
 */
public class FMLNetworkEvent extends Event {
	public final NetworkManager manager;

	public FMLNetworkEvent(NetworkManager manager) {
		this.manager = manager;
	}

	/**
	 * FML's event also carries whether the connection is local and its connection type; this stub
	 * carries neither.
	 */
	public static class ClientConnectedToServerEvent extends FMLNetworkEvent {
		public ClientConnectedToServerEvent(NetworkManager manager) {
			super(manager);
		}
	}

	public static class ClientCustomPacketEvent extends FMLNetworkEvent {
		public final FMLProxyPacket packet;

		public ClientCustomPacketEvent(NetworkManager manager, FMLProxyPacket packet) {
			super(manager);
			this.packet = packet;
		}
	}
}
