// Stand-in for the host game's NetHandlerPlayClient, the client side of a server connection: it
// adds, moves and removes the other players as the server tells of them.
package net.minecraft.client.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.network.NetworkManager;

public class NetHandlerPlayClient {
	private final NetworkManager netManager;

	public NetHandlerPlayClient(NetworkManager netManager) {
		this.netManager = netManager;
		netManager.func_150719_a(this);
	}

	/** getNetworkManager */
	public NetworkManager func_147298_b() {
		return netManager;
	}

	/**
	 * A player's name, then where it stands (x, y, z, yaw), or nothing more when it has left. The
	 * previous place stays as the last tick left it, so the draw interpolates to the new one.
	 */
	public void handlePlayer(ByteBuf data) {
		byte[] name = new byte[data.readUnsignedShort()];
		data.readBytes(name);
		String username = new String(name, StandardCharsets.UTF_8);
		List<EntityPlayer> players = Minecraft.func_71410_x().field_71441_e.field_73010_i;
		EntityPlayer other = null;
		for (EntityPlayer p : players) {
			if (p.func_70005_c_().equals(username)) {
				other = p;
			}
		}
		if (!data.isReadable()) {
			players.remove(other);
			return;
		}
		double x = data.readDouble(), y = data.readDouble(), z = data.readDouble();
		float yaw = data.readFloat();
		if (other == null) {
			other = new EntityOtherPlayerMP(username);
			other.func_70080_a(x, y, z, yaw, 0);
			players.add(other);
		}
		other.field_70165_t = x;
		other.field_70163_u = y;
		other.field_70161_v = z;
		other.field_70177_z = other.field_70761_aq = other.field_70759_as = yaw;
	}
}
