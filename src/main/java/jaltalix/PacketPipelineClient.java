package jaltalix;

import jaltalix.networkpacket.BasicPacket;

import net.minecraft.network.NetworkManager;

public class PacketPipelineClient {
	public void initialise() {
	}

	public void registerPacket(Class<? extends BasicPacket> clazz) {
	}

	public void postInitialise() {
	}

	public void sendToServer(NetworkManager manager, BasicPacket packet) {
		throw new UnsupportedOperationException("not written yet");
	}
}
