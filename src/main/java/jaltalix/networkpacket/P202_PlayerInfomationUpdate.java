/*
 * Player state packet that carries a username and 32 boolean flags. EnableCS and BattleState
 * mirror flags[0] and flags[1]: writePacketData copies them into those slots before sending, and
 * readPacketData copies those slots back out after reading. The other 30 flags travel unchanged.
 */
package jaltalix.networkpacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;

import net.minecraft.network.PacketBuffer;

/*Playerの状態変更要求*/
public class P202_PlayerInfomationUpdate extends BasicPacket {

	public boolean[] flags = new boolean[32];
	public String username="";
	public boolean EnableCS = true;
	public boolean BattleState = true;
	
	public P202_PlayerInfomationUpdate() {
		
	}
	
	public P202_PlayerInfomationUpdate(ByteBuf buf) throws IOException {
		readPacketData(buf);	
	}
	
	@Override
	public void writePacketData(PacketBuffer buffer) throws IOException {
		writeString(username, buffer);
		// The loop runs over all 32 slots but changes only slots 0 and 1, so the named fields
		// override whatever those slots held. For example, EnableCS=false makes the first flag
		// sent false.
		for(int i=0;i<flags.length;i++) {
			switch (i) {
			case 0:
				flags[i]=EnableCS;
				break;
			case 1:
				flags[i]=BattleState;
				break;
			default:
				break;
			}
		}
		for(boolean flag : flags) {
			buffer.writeBoolean(flag);
		}
	}

	@Override
	public void readPacketData(ByteBuf buf) throws IOException {
		username = readString(buf);
		for(int i=0;i<flags.length;i++) {
			flags[i]=buf.readBoolean();
		}
		for(int i=0;i<flags.length;i++) {
			switch (i) {
			case 0:
				EnableCS=flags[i];
				break;
			case 1:
				BattleState=flags[i];
				break;
			default:
				break;
			}
		}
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
