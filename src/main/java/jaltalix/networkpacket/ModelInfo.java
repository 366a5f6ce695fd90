package jaltalix.networkpacket;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

import net.minecraft.network.PacketBuffer;

/**
 * A player's model information as the server sends it in P100 and P200: user name, model, its
 * MD5, whether it is shown, and its scale.
 */
public class ModelInfo {
	public String username = "";
	public String model = "";
	public String MD5 = "";
	public boolean enable = true;
	/**
	 * Each instance has its own array; read fills it in place.
	 */
	public float[] scale = new float[] { 1, 1, 1 };

	public ModelInfo() {
	}

	/** The information a player logs in with. */
	public ModelInfo(String username, P000_Login login) {
		this.username = username;
		model = login.model;
		MD5 = login.MD5;
		enable = login.enable;
		// Assigns the reference, so this shares login's scale array.
		scale = login.scale;
	}

	/**
	 * read must take the fields in this same order: three strings, the boolean, then three floats.
	 */
	public void write(PacketBuffer buffer) throws IOException {
		BasicPacket.writeString(username, buffer);
		BasicPacket.writeString(model, buffer);
		BasicPacket.writeString(MD5, buffer);
		buffer.writeBoolean(enable);
		// scale needs at least three entries; any more are not sent.
		for (int i = 0; i < 3; i++) {
			buffer.writeFloat(scale[i]);
		}
	}

	public static ModelInfo read(ByteBuf buf) throws IOException {
		ModelInfo info = new ModelInfo();
		info.username = BasicPacket.readString(buf);
		info.model = BasicPacket.readString(buf);
		info.MD5 = BasicPacket.readString(buf);
		info.enable = buf.readBoolean();
		for (int i = 0; i < 3; i++) {
			info.scale[i] = buf.readFloat();
		}
		return info;
	}
}
