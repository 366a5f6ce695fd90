/*
 * Login request packet that carries a model name, an MD5 string, an enable flag and a three-float
 * scale. writePacketData sends model, MD5, enable and then scale[0..2], and readPacketData reads
 * them back in that same order, so the two methods must change together.
 */
package jaltalix.networkpacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;

import net.minecraft.network.PacketBuffer;

/*クライアントからログイン要求*/
public class P000_Login extends BasicPacket {

	public  String model="";
	public  String MD5 = "";
	public  boolean enable = true;
	public  float[] scale = new float[] {1,1,1};
	
	public P000_Login() {
		
	}
	
	public P000_Login(String model, String MD5,float[] scale) throws IOException {
		this.model=model;
		this.MD5=MD5;
		this.scale=scale;
	}
	
	public P000_Login(ByteBuf buf) throws IOException {
		readPacketData(buf);	
	}
	
	@Override
	public void writePacketData(PacketBuffer buffer) throws IOException {
		// Null fields are replaced with defaults in the object itself before writing, so sending
		// the packet also changes its state.
		if(model==null) {model="";}
		writeString(model, buffer);
		if(MD5==null) {MD5="";}
		writeString(MD5, buffer);
		buffer.writeBoolean(enable);
		if(scale==null) {scale = new float[] {1,1,1};}
		// Only the first three scale entries are sent, and an array shorter than three throws
		// here.
		buffer.writeFloat(scale[0]);
		buffer.writeFloat(scale[1]);
		buffer.writeFloat(scale[2]);
	}

	@Override
	public void readPacketData(ByteBuf buf) throws IOException {
		model = readString(buf);
		MD5 = readString(buf);
		enable = buf.readBoolean();
		float[] f = new float[3];
		f[0] = buf.readFloat();
		f[1] = buf.readFloat();
		f[2] = buf.readFloat();
		scale = f;
	}

	@Override
	public void encodeIntoBuffer(ChannelHandlerContext ctx, ByteBuf buf) {
		try {
			// The cast needs buf to be a PacketBuffer. An IOException is only printed, and
			// whatever was written before it stays in buf.
			this.writePacketData((PacketBuffer)buf);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void decodeIntoPacket(ChannelHandlerContext ctx, ByteBuf buf) {
		
	}

}
