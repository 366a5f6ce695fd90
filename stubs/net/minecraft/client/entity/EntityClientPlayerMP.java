// Stand-in for the host game's EntityClientPlayerMP, the local player and its connection.
package net.minecraft.client.entity;

import net.minecraft.client.network.NetHandlerPlayClient;

public class EntityClientPlayerMP extends AbstractClientPlayer {
	public float field_71080_cy, field_71086_bY; // prevTimeInPortal, timeInPortal
	public NetHandlerPlayClient field_71174_a; // sendQueue

	public EntityClientPlayerMP(String username, NetHandlerPlayClient sendQueue) {
		super(username);
		field_71174_a = sendQueue;
	}
}
