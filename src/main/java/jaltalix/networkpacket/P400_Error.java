/*
 * Error notice packet whose whole payload is one int error code, written and read as a single int
 * so that both sides stay in step.
 */
package jaltalix.networkpacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;

import net.minecraft.network.PacketBuffer;

/*エラー通知*/
public class P400_Error extends BasicPacket {

	public int errorCode=-1;
	
	public P400_Error(int error) {
		errorCode = error;
	}
	
	public P400_Error(ByteBuf buf) throws IOException {
		readPacketData(buf);	
	}
	
	@Override
	public void writePacketData(PacketBuffer buffer) throws IOException {
		buffer.writeInt(errorCode);
	}

	@Override
	public void readPacketData(ByteBuf buf) throws IOException {
		errorCode = buf.readInt();
	}

	@Override
	public void encodeIntoBuffer(ChannelHandlerContext ctx, ByteBuf buf) {
		// The cast needs buf to be a PacketBuffer, and an IOException is only printed.
		try {
			this.writePacketData((PacketBuffer)buf);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void decodeIntoPacket(ChannelHandlerContext ctx, ByteBuf buf) {
		
	}
}
