// Stand-in for the host game's EntityClientPlayerMP, the local player and its connection.
package net.minecraft.client.entity;

import net.minecraft.client.network.NetHandlerPlayClient;

public class EntityClientPlayerMP extends AbstractClientPlayer {
	public NetHandlerPlayClient field_71174_a; // sendQueue

	public EntityClientPlayerMP(String username, NetHandlerPlayClient sendQueue) {
		super(username);
		field_71174_a = sendQueue;
	}
}
