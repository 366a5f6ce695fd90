/*
 * Packet that announces an added, removed or modified model as an int operation code followed by
 * the readable bytes of the model buffer. The Operation values are the codes written to the wire,
 * so Add, Remove and Modify must keep 0, 1 and 2.
 */
package jaltalix.networkpacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;

import net.minecraft.network.PacketBuffer;

/*アップデートされるモデルの情報*/
public class P200_ModelInfomationUpdate extends BasicPacket {

	public enum Operation
	{
		Add(0),Remove(1),Modify(2);
	    private final int value;
	    Operation(int value) {
	        this.value = value;
	    }
	    
	    public int getValue() {
	    	return value;
	    }
	}
	
	public ByteBuf cspMP = null;
	public Operation operation = null;
	
	public P200_ModelInfomationUpdate(ByteBuf cspMP,Operation op ) throws IOException {
		this.cspMP = cspMP;
		operation = op;
	}
	
	/**
	 * Maps a raw code to an Operation. Any code other than 0, 1 or 2 leaves operation null.
	 */
	public P200_ModelInfomationUpdate(ByteBuf cspMP,int op ) throws IOException {
		this.cspMP = cspMP;
		switch (op) {
		case 0:
			operation = Operation.Add;
			break;
		case 1:
			operation = Operation.Remove;
			break;
		case 2:
			operation = Operation.Modify;
			break;
		default:
			break;
		}
	}
	
	@Override
	public void writePacketData(PacketBuffer buffer) throws IOException {
		buffer.writeInt(operation.getValue());
		// copy() takes the readable bytes without moving the reader index of cspMP, so the same
		// buffer can back further packets. For Modify the wire starts with int 2, followed by the
		// payload.
		buffer.writeBytes(cspMP.copy());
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
