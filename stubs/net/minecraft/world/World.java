// Stand-in for the host game's World: an empty flat world whose only block surface is the ground
// plane, the top of the blocks at y < groundLevel.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;

public class World {
	public double groundLevel = 4;
	public List<EntityPlayer> field_73010_i = new ArrayList<EntityPlayer>(); // playerEntities

	/** rayTraceBlocks: the first point of the segment from a to b on the ground, or null */
	public MovingObjectPosition func_72933_a(Vec3 a, Vec3 b) {
		if (a.field_72448_b < groundLevel || b.field_72448_b >= groundLevel) {
			return a.field_72448_b < groundLevel ? new MovingObjectPosition(Vec3.func_72443_a(a.field_72450_a, a.field_72448_b, a.field_72449_c)) : null;
		}
		double t = (a.field_72448_b - groundLevel) / (a.field_72448_b - b.field_72448_b);
		return new MovingObjectPosition(Vec3.func_72443_a(a.field_72450_a + (b.field_72450_a - a.field_72450_a) * t, groundLevel,
				a.field_72449_c + (b.field_72449_c - a.field_72449_c) * t));
	}
}
