// Stand-in for the host game's Entity: position, rotation and riding state of a thing in the world.
package net.minecraft.entity;

import net.minecraft.entity.player.EntityPlayer;

public abstract class Entity {
	public double field_70169_q, field_70167_r, field_70166_s; // prevPosX, Y, Z
	public double field_70165_t, field_70163_u, field_70161_v; // posX, Y, Z
	public float field_70126_B, field_70177_z; // prevRotationYaw, rotationYaw
	public float field_70127_C, field_70125_A; // prevRotationPitch, rotationPitch
	public float field_70129_M; // yOffset
	public float field_70131_O = 1.8F; // height
	public Entity field_70153_n; // riddenByEntity
	public Entity field_70154_o; // ridingEntity
	public boolean invisible;

	/** isRiding */
	public boolean func_70115_ae() {
		return field_70154_o != null;
	}

	/** getCommandSenderName */
	public abstract String func_70005_c_();

	/** isInvisibleToPlayer */
	public boolean func_98034_c(EntityPlayer player) {
		return invisible;
	}

	/** getDistanceSqToEntity */
	public double func_70068_e(Entity e) {
		double dx = field_70165_t - e.field_70165_t;
		double dy = field_70163_u - e.field_70163_u;
		double dz = field_70161_v - e.field_70161_v;
		return dx * dx + dy * dy + dz * dz;
	}

	/** setPositionAndRotation: also the previous tick's values, as on spawning */
	public void func_70080_a(double x, double y, double z, float yaw, float pitch) {
		field_70169_q = field_70165_t = x;
		field_70167_r = field_70163_u = y;
		field_70166_s = field_70161_v = z;
		field_70126_B = field_70177_z = yaw;
		field_70127_C = field_70125_A = pitch;
	}
}
