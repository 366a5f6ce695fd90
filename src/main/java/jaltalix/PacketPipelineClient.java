package jaltalix;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import jaltalix.networkpacket.BasicPacket;

import java.util.ArrayList;

import cpw.mods.fml.common.network.FMLEventChannel;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketBuffer;

/**
 * The mod's channel. Each registered packet class gets its discriminator, a byte before the
 * packet's own data, in the order registered; bytes that arrive are decoded into their class
 * through its ByteBuf constructor (or, for P200, its ByteBuf and operation one).
 */
public class PacketPipelineClient {
	public static final String CHANNEL = "JaltaLix";

	public FMLEventChannel channel;
	/**
	 * A class's index in this list is its discriminator. Encoder and decoder must therefore
	 * register the same classes in the same order.
	 */
	private final ArrayList<Class<? extends BasicPacket>> packets = new ArrayList<Class<? extends BasicPacket>>();
	private boolean postInitialised = false;

	public void initialise() {
		channel = NetworkRegistry.INSTANCE.newEventDrivenChannel(CHANNEL);
	}

	public void registerPacket(Class<? extends BasicPacket> clazz) {
		// Duplicates and late registrations are ignored, so an index never shifts once packets
		// flow.
		if (!postInitialised && !packets.contains(clazz)) {
			packets.add(clazz);
		}
	}

	/** No packet is registered after this. */
	public void postInitialise() {
		postInitialised = true;
	}

	public ByteBuf encode(BasicPacket packet) {
		PacketBuffer buffer = new PacketBuffer(Unpooled.buffer());
		int discriminator = packets.indexOf(packet.getClass());
		if (discriminator < 0) {
			throw new IllegalArgumentException("Unregistered packet " + packet.getClass().getName());
		}
		// Only the low 8 bits are written, so only indexes 0 to 255 come through intact.
		buffer.writeByte(discriminator);
		// The packet's own fields follow the discriminator byte. It is given no context.
		packet.encodeIntoBuffer(null, buffer);
		return buffer;
	}

	public BasicPacket decode(ByteBuf bytes) throws Exception {
		// Read unsigned, so the value is 0 to 255 and never negative.
		int discriminator = bytes.readUnsignedByte();
		if (discriminator >= packets.size()) {
			throw new IllegalArgumentException("Unknown packet " + discriminator);
		}
		Class<? extends BasicPacket> clazz = packets.get(discriminator);
		// The slice shares the bytes after the discriminator and starts them at index 0.
		ByteBuf data = bytes.slice(bytes.readerIndex(), bytes.readableBytes());
		try {
			return clazz.getConstructor(ByteBuf.class).newInstance(data);
		} catch (NoSuchMethodException e) {
			// Classes without a ByteBuf-only constructor take an int operation first, then the
			// rest of the data.
			int operation = data.readInt();
			return clazz.getConstructor(ByteBuf.class, int.class).newInstance(data.slice(data.readerIndex(), data.readableBytes()), operation);
		}
	}

	public void sendToServer(NetworkManager manager, BasicPacket packet) {
		manager.func_150725_a(new FMLProxyPacket(encode(packet), CHANNEL));
	}
}
