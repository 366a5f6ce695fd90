/*
 * Packet that sends the server's model information in one of two forms: a single prebuilt buffer
 * copied as it is, or a count followed by each buffer in the list. The constructor used decides
 * the form, and writePacketData checks cspMPlist first.
 */
package jaltalix.networkpacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;
import java.util.ArrayList;

import net.minecraft.network.PacketBuffer;

/*サーバ側で保持しているモデル情報を全て送る*/
public class P100_ModelInfomation extends BasicPacket {

	public ArrayList<ByteBuf> modelInfoBuffers = new ArrayList<ByteBuf>();	
	public ByteBuf cspMPlist = null;
	public P100_ModelInfomation(ByteBuf cspMPlist) {
		this.cspMPlist = cspMPlist;
	}
	
	public P100_ModelInfomation(ArrayList buffers) {
		this.modelInfoBuffers = buffers;
	}
	
	@Override
	public void writePacketData(PacketBuffer buffer) throws IOException {
		// A list built from one buffer already holds its count and records.
		if (cspMPlist != null) {
			// This overload takes an explicit index and length, so the reader index of cspMPlist
			// is left unchanged.
			buffer.writeBytes(cspMPlist, cspMPlist.readerIndex(), cspMPlist.readableBytes());
			return;
		}
		// An empty list sends only the int 0.
		buffer.writeInt(modelInfoBuffers.size());
		for(int i=0;i<modelInfoBuffers.size();i++) {
			buffer.writeBytes(modelInfoBuffers.get(i));
		}
	}

	@Override
	public void readPacketData(ByteBuf buf) throws IOException {
		
	}

	@Override
	public void encodeIntoBuffer(ChannelHandlerContext ctx, ByteBuf buf) {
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
