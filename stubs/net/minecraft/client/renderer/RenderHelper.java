// Stand-in for the host game's RenderHelper.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

public class RenderHelper {
	/** enableStandardItemLighting */
	public static void func_74519_b() {
		GL11.glEnable(GL11.GL_LIGHTING);
		// Unlike Minecraft: no LIGHT1, no directions.
		GL11.glEnable(GL11.GL_LIGHT0);
		GL11.glEnable(GL11.GL_COLOR_MATERIAL);
		GL11.glColorMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE);
	}
}
