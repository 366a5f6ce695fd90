/*
 * Declares the four operations each packet subclass must supply, and shares string helpers so that
 * writing and reading agree on one length-prefixed UTF-8 form.
 */
package jaltalix.networkpacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.PacketBuffer;

/**
 * A packet of the mod's channel. A string goes over the wire as its UTF-8 length (an int) then its
 * bytes.
 */
public abstract class BasicPacket {

	public abstract void writePacketData(PacketBuffer buffer) throws IOException;

	public abstract void readPacketData(ByteBuf buf) throws IOException;

	public abstract void encodeIntoBuffer(ChannelHandlerContext ctx, ByteBuf buf);

	public abstract void decodeIntoPacket(ChannelHandlerContext ctx, ByteBuf buf);

	protected static void writeString(String s, PacketBuffer buffer) throws IOException {
		// The prefix counts bytes, not chars: "é" is one char but two bytes.
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		buffer.writeInt(bytes.length);
		buffer.writeBytes(bytes);
	}

	protected static String readString(ByteBuf buf) throws IOException {
		int length = buf.readInt();
		// Checking first turns a negative or oversized length into an IOException, not a
		// NegativeArraySizeException or a Netty read past the end.
		if (length < 0 || length > buf.readableBytes()) {
			throw new IOException("String length " + length + " is past the packet's end");
		}
		byte[] bytes = new byte[length];
		buf.readBytes(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
