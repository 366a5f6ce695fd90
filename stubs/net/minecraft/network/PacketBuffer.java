// Stand-in for the host game's PacketBuffer, a ByteBuf over a packet's bytes.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

/**
 * None of the host's extra methods, such as for strings or VarInts.
 */
public class PacketBuffer extends DuplicatedByteBuf {
	public PacketBuffer(ByteBuf buf) {
		super(buf);
	}
}
