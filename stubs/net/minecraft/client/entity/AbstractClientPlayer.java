// Stand-in for the host game's AbstractClientPlayer, a player as the client sees it.
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;

public abstract class AbstractClientPlayer extends EntityPlayer {
	public AbstractClientPlayer(String username) {
		super(username);
	}
}
