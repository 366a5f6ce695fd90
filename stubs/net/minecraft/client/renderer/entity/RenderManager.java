// Stand-in for the host game's RenderManager: the viewing entity and its view angles.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.entity.EntityLivingBase;

public class RenderManager {
	public static RenderManager field_78727_a = new RenderManager(); // instance
	public EntityLivingBase field_78734_h; // livingPlayer
	public float field_78735_i; // playerViewY
	public float field_78732_j; // playerViewX

	/** getFontRenderer */
	public FontRenderer func_78716_a() {
		return Minecraft.func_71410_x().field_71466_p;
	}
}
