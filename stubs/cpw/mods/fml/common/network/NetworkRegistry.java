// Stand-in for FML's NetworkRegistry: the mods' channels by name.
package cpw.mods.fml.common.network;

import java.util.HashMap;
import java.util.Map;

import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import net.minecraft.network.NetworkManager;

public class NetworkRegistry {
	public static final NetworkRegistry INSTANCE = new NetworkRegistry();
	private final Map<String, FMLEventChannel> channels = new HashMap<String, FMLEventChannel>();

	public FMLEventChannel newEventDrivenChannel(String name) {
		FMLEventChannel channel = new FMLEventChannel();
		// A repeated name replaces the channel here; FML throws instead.
		channels.put(name, channel);
		return channel;
	}

	/** Hands a packet that arrived to its channel's handlers, as the game does each tick. */
	public void deliver(NetworkManager manager, FMLProxyPacket packet) {
		FMLEventChannel channel = channels.get(packet.channel());
		if (channel != null) {
			channel.post(new FMLNetworkEvent.ClientCustomPacketEvent(manager, packet));
		}
	}
}
