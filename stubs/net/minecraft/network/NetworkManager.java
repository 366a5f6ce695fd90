// Stand-in for the host game's NetworkManager, one connection to a server. Connected, it talks to
// the stand-in server over TCP: first the user name, then frames of a channel name, a length and
// the bytes. Unconnected, what is sent is dropped. Packets that arrive wait until the game takes
// them on its thread: the mods' channels go to FML, the host's PLAYERS channel (where the other
// players stand) to the connection's NetHandlerPlayClient.
package net.minecraft.network;

import io.netty.buffer.Unpooled;
import io.netty.util.concurrent.GenericFutureListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import net.minecraft.client.network.NetHandlerPlayClient;

public class NetworkManager {
	public static final String PLAYERS = "MC|Players";
	private DataOutputStream out;
	private NetHandlerPlayClient netHandler;
	private final ConcurrentLinkedQueue<FMLProxyPacket> received = new ConcurrentLinkedQueue<FMLProxyPacket>();

	public static NetworkManager connect(String host, int port, String username) throws IOException {
		final NetworkManager manager = new NetworkManager();
		Socket socket = new Socket(host, port);
		manager.out = new DataOutputStream(socket.getOutputStream());
		manager.out.writeUTF(username);
		manager.out.flush();
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		Thread reader = new Thread("Client network") {
			@Override
			public void run() {
				try {
					while (true) {
						String channel = in.readUTF();
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						manager.received.add(new FMLProxyPacket(Unpooled.wrappedBuffer(data), channel));
					}
				} catch (IOException e) {
					manager.out = null;
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		return manager;
	}

	/** scheduleOutboundPacket */
	public void func_150725_a(Packet packet, GenericFutureListener<?>... listeners) {
		DataOutputStream o = out;
		if (o == null || !(packet instanceof FMLProxyPacket)) {
			return;
		}
		FMLProxyPacket p = (FMLProxyPacket) packet;
		byte[] data = new byte[p.payload().readableBytes()];
		p.payload().getBytes(p.payload().readerIndex(), data);
		try {
			synchronized (o) {
				o.writeUTF(p.channel());
				o.writeInt(data.length);
				o.write(data);
				o.flush();
			}
		} catch (IOException e) {
			out = null;
		}
	}

	/** setNetHandler */
	public void func_150719_a(NetHandlerPlayClient handler) {
		netHandler = handler;
	}

	/** processReceivedPackets */
	public void func_74428_b() {
		for (FMLProxyPacket p; (p = received.poll()) != null;) {
			if (p.channel().equals(PLAYERS)) {
				netHandler.handlePlayer(p.payload());
			} else {
				NetworkRegistry.INSTANCE.deliver(this, p);
			}
		}
	}

	/** isChannelOpen */
	public boolean func_150724_d() {
		return out != null;
	}
}
