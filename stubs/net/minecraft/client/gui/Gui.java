// Stand-in for the host game's Gui, the base of screens and widgets.
package net.minecraft.client.gui;

import org.lwjgl.opengl.GL11;

public class Gui {
	/** drawRect: a rectangle in the colour 0xAARRGGBB */
	public static void func_73734_a(int left, int top, int right, int bottom, int color) {
		// The corners are used as given; the game's drawRect sorts them first.
		GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_CURRENT_BIT);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4f((color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F, (color & 255) / 255F, (color >>> 24) / 255F);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex3f(left, bottom, 0);
		GL11.glVertex3f(right, bottom, 0);
		GL11.glVertex3f(right, top, 0);
		GL11.glVertex3f(left, top, 0);
		GL11.glEnd();
		GL11.glPopAttrib();
	}
}
