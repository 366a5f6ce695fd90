// Stand-in for the game's server, as far as the mod's channel goes. It listens on this machine
// only (--port, 25565 unless given; 0 picks a free one) and takes the stand-in NetworkManager's
// connections: it keeps the logged-in players' model information, answers a P000 login with P100
// (everyone's information), tells the other players with P200 (Add, Modify, and Remove when one
// leaves), and passes P201 and P202 on to them. On the host's PLAYERS channel it tells the others
// where a player stands, with its name, and that it has left.
package net.minecraft.server.dedicated;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import jaltalix.PacketPipelineClient;
import jaltalix.networkpacket.BasicPacket;
import jaltalix.networkpacket.ModelInfo;
import jaltalix.networkpacket.P000_Login;
import jaltalix.networkpacket.P100_ModelInfomation;
import jaltalix.networkpacket.P200_ModelInfomationUpdate;
import jaltalix.networkpacket.P201_AnimationStatus;
import jaltalix.networkpacket.P202_PlayerInfomationUpdate;
import jaltalix.networkpacket.P400_Error;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketBuffer;

public class DedicatedServer {
	private final PacketPipelineClient pipeline = new PacketPipelineClient();
	private final Map<String, DataOutputStream> clients = new LinkedHashMap<String, DataOutputStream>();
	private final Map<String, ModelInfo> infos = new LinkedHashMap<String, ModelInfo>();

	public DedicatedServer() {
		// the mod registers its packets in this order
		pipeline.registerPacket(P000_Login.class);
		pipeline.registerPacket(P100_ModelInfomation.class);
		pipeline.registerPacket(P200_ModelInfomationUpdate.class);
		pipeline.registerPacket(P201_AnimationStatus.class);
		pipeline.registerPacket(P400_Error.class);
		pipeline.registerPacket(P202_PlayerInfomationUpdate.class);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 1 && args[0].equals("--port") ? Integer.parseInt(args[1]) : 25565;
		System.out.println("[server] listening on port " + new DedicatedServer().start(port));
	}

	/** Starts taking connections; returns the port. */
	public int start(int port) throws IOException {
		// Binds to loopback only, so other machines cannot connect; the game's server listens on
		// every address unless server-ip is set.
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread("Server accept") {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket s = server.accept();
						new Thread("Server connection") {
							@Override
							public void run() {
								serve(s);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.start();
		return server.getLocalPort();
	}

	private void serve(Socket s) {
		String name = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			name = in.readUTF();
			synchronized (this) {
				// A second login under the same name replaces the first one's stream without
				// closing it; the game's server disconnects the older login.
				clients.put(name, new DataOutputStream(s.getOutputStream()));
			}
			while (true) {
				String channel = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (channel.equals(PacketPipelineClient.CHANNEL)) {
					handle(name, data);
				} else if (channel.equals(NetworkManager.PLAYERS)) {
					place(name, data);
				}
			}
		} catch (Exception e) {
			if (name != null) {
				leave(name);
			}
		}
	}

	private synchronized void handle(String name, byte[] data) throws Exception {
		BasicPacket packet = pipeline.decode(Unpooled.wrappedBuffer(data));
		if (packet instanceof P000_Login) {
			ModelInfo info = new ModelInfo(name, (P000_Login) packet);
			boolean known = infos.containsKey(name);
			infos.put(name, info);
			System.out.println("[server] " + name + " logged in with " + info.model);
			ArrayList<ByteBuf> records = new ArrayList<ByteBuf>();
			for (ModelInfo i : infos.values()) {
				records.add(record(i));
			}
			send(name, PacketPipelineClient.CHANNEL, pipeline.encode(new P100_ModelInfomation(records)));
			sendOthers(name, PacketPipelineClient.CHANNEL, pipeline.encode(new P200_ModelInfomationUpdate(record(info),
					known ? P200_ModelInfomationUpdate.Operation.Modify : P200_ModelInfomationUpdate.Operation.Add)));
		} else if (packet instanceof P201_AnimationStatus || packet instanceof P202_PlayerInfomationUpdate) {
			sendOthers(name, PacketPipelineClient.CHANNEL, Unpooled.wrappedBuffer(data));
		}
	}

	/** Tells the others where name stands; with no place, that it has left. */
	private synchronized void place(String name, byte[] place) {
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		sendOthers(name, NetworkManager.PLAYERS, Unpooled.buffer().writeShort(n.length).writeBytes(n).writeBytes(place));
	}

	private synchronized void leave(String name) {
		clients.remove(name);
		place(name, new byte[0]);
		ModelInfo info = infos.remove(name);
		if (info != null) {
			try {
				sendOthers(name, PacketPipelineClient.CHANNEL, pipeline.encode(new P200_ModelInfomationUpdate(record(info), P200_ModelInfomationUpdate.Operation.Remove)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static ByteBuf record(ModelInfo info) throws IOException {
		PacketBuffer buffer = new PacketBuffer(Unpooled.buffer());
		info.write(buffer);
		return buffer;
	}

	private void sendOthers(String name, String channel, ByteBuf bytes) {
		for (String other : new ArrayList<String>(clients.keySet())) {
			if (!other.equals(name)) {
				send(other, channel, bytes.duplicate());
			}
		}
	}

	private void send(String name, String channel, ByteBuf bytes) {
		DataOutputStream out = clients.get(name);
		byte[] data = new byte[bytes.readableBytes()];
		bytes.getBytes(bytes.readerIndex(), data);
		try {
			out.writeUTF(channel);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			clients.remove(name);
		}
	}
}
