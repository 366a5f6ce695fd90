// Stand-in for the host game's EntityOtherPlayerMP, another player in the world, moved where the
// server says it stands.
package net.minecraft.client.entity;

public class EntityOtherPlayerMP extends AbstractClientPlayer {
	public EntityOtherPlayerMP(String username) {
		super(username);
	}
}
