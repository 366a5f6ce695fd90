// Stand-in for the host game's EntityRenderer: its camera set-up, a perspective from the view
// entity's eye, behind it in third person and in front of it, looking back, in the front view.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Project;

public class EntityRenderer {
	private final Minecraft mc;

	public EntityRenderer(Minecraft mc) {
		this.mc = mc;
	}

	/** setupCameraTransform */
	public void func_78479_a(float partialTicks, int pass) {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		Project.gluPerspective(mc.field_71474_y.field_74334_X, (float) mc.field_71443_c / (float) mc.field_71440_d, 0.05F,
				mc.field_71474_y.field_151451_c * 16 * 2.0F);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		// Ignores pass and adds no view bobbing or hurt shake, unlike the host's.
		EntityLivingBase e = mc.field_71451_h;
		float pitch = e.field_70127_C + (e.field_70125_A - e.field_70127_C) * partialTicks;
		float yaw = e.field_70126_B + (e.field_70177_z - e.field_70126_B) * partialTicks;
		int view = mc.field_71474_y.field_74320_O;
		if (view > 0) {
			GL11.glTranslatef(0, 0, -4);
			if (view == 2) {
				GL11.glRotatef(180, 0, 1, 0);
			}
		}
		GL11.glRotatef(view == 2 ? -pitch : pitch, 1, 0, 0);
		GL11.glRotatef(yaw + 180, 0, 1, 0);
	}
}
