/*
 * Packet that reports animation playback for a user, made of a motion name, an MD5 string, an
 * operation code, a sync code, a BGM flag and BGM info. The codes travel as plain ints, and
 * getOper and getSyncOper turn them back into enums, returning null for codes they don't map.
 * writePacketData and readPacketData use the same field order, so they must change together.
 */
package jaltalix.networkpacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;

import net.minecraft.network.PacketBuffer;

/*アニメーション再生を通知するパケット*/
public class P201_AnimationStatus extends BasicPacket {

	public String username="";
	public String vmd="";
	public String MD5="";
	/**
	 * Both codes start at -1, which each getter maps to null.
	 */
	public int oper = -1;
	public int syncOper = -1;
	public long startTime = 0;
	public boolean hasBGM = false;
	public String BGMinfo = "";
	
	/**
	 * syncOper, hasBGM and BGMinfo keep their defaults, so unless the caller sets them the packet
	 * sends -1, false and an empty string.
	 */
	public P201_AnimationStatus(String username,String vmd,String MD5,int oper) {
		this.username =username;
		this.vmd= vmd;
		this.MD5= MD5;
		this.oper = oper;
	}
	
	public P201_AnimationStatus(ByteBuf buf) throws IOException {
		readPacketData(buf);	
	}
	
	public enum SyncOperation
	{
		Begin(0),End(1),Cancel(2),Join(3),Start(4),Playing(5);
	    private final int value;
	    SyncOperation(int value) {
	        this.value = value;
	    }
	    
	    public int getValue() {
	    	return value;
	    }
	}
	
	public enum Operation {
		Play(0),Stop(1),SyncPlay(2);
	    private final int value;
	    Operation(int value) {
	        this.value = value;
	    }
	    
	    public int getValue() {
	    	return value;
	    }
	}
	
	public SyncOperation getSyncOper() {
		// Only 0 to 4 are mapped, and any other value, including -1, returns null.
		switch (syncOper) {
		case 0:
			return SyncOperation.Begin;
		case 1:
			return SyncOperation.End;
		case 2:
			return SyncOperation.Cancel;
		case 3:
			return SyncOperation.Join;
		case 4:
			return SyncOperation.Start;
		default:
			return null;
		}
	}
	
	public Operation getOper() {
		switch (oper) {
		case 0:
			return Operation.Play;
		case 1:
			return Operation.Stop;
		case 2:
			return Operation.SyncPlay;
		default:
			return null;
		}
	}
	
	@Override
	public void writePacketData(PacketBuffer buffer) throws IOException {
		// The wire order is three strings, oper and syncOper as ints, the BGM flag, then BGMinfo.
		writeString(username, buffer);
		writeString(vmd, buffer);
		writeString(MD5, buffer);
		buffer.writeInt(oper);
		buffer.writeInt(syncOper);
		buffer.writeBoolean(hasBGM);
		writeString(BGMinfo, buffer);
	}

	@Override
	public void readPacketData(ByteBuf buf) throws IOException {
		username = readString(buf);
		vmd = readString(buf);
		MD5 = readString(buf);
		oper = buf.readInt();
		syncOper = buf.readInt();
		hasBGM = buf.readBoolean();
		BGMinfo = readString(buf);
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
