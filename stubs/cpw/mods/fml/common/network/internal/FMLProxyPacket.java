// Stand-in for FML's FMLProxyPacket: a mod channel's bytes.
package cpw.mods.fml.common.network.internal;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.Packet;

/**
 * Unlike FML's FMLProxyPacket, this stub defines none of a packet's read, write or handling
 * methods; it only holds the buffer and the channel name.
 */
public class FMLProxyPacket extends Packet {
	private final ByteBuf payload;
	private final String channel;

	public FMLProxyPacket(ByteBuf payload, String channel) {
		this.payload = payload;
		this.channel = channel;
	}

	public ByteBuf payload() {
		return payload;
	}

	public String channel() {
		return channel;
	}
}
