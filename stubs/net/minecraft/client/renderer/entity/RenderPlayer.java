// Stand-in for the host game's RenderPlayer. Its draw of a player, without the mod, is a plain
// box of the player's size.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.entity.AbstractClientPlayer;

import org.lwjgl.opengl.GL11;

public class RenderPlayer {
	/** doRender: the player at (x, y, z) from the camera, y at eye height */
	public void func_76986_a(AbstractClientPlayer player, double x, double y, double z, float yaw, float partialTicks) {
		GL11.glPushMatrix();
		GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_CURRENT_BIT);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glTranslated(x, y - player.field_70129_M, z);
		GL11.glRotatef(-yaw, 0, 1, 0);
		GL11.glColor4f(0.3F, 0.4F, 0.9F, 1);
		GL11.glBegin(GL11.GL_QUADS);
		float w = 0.3F, h = player.field_70131_O;
		float[][] faces = { { -w, 0, w, w, h, w }, { -w, 0, -w, w, h, -w } };
		for (float[] f : faces) {
			GL11.glVertex3f(f[0], f[1], f[2]);
			GL11.glVertex3f(f[3], f[1], f[5]);
			GL11.glVertex3f(f[3], f[4], f[5]);
			GL11.glVertex3f(f[0], f[4], f[2]);
			GL11.glVertex3f(f[2], f[1], f[0]);
			GL11.glVertex3f(f[5], f[1], f[3]);
			GL11.glVertex3f(f[5], f[4], f[3]);
			GL11.glVertex3f(f[2], f[4], f[0]);
		}
		GL11.glEnd();
		GL11.glPopAttrib();
		GL11.glPopMatrix();
	}
}
