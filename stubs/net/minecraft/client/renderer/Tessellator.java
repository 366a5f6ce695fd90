// Stand-in for the host game's Tessellator: collects vertices and draws them through GL11.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

public class Tessellator {
	public static Tessellator field_78398_a = new Tessellator(); // instance
	private final List<float[]> vertices = new ArrayList<float[]>();
	private int drawMode;
	private float[] color;
	private float[] normal;
	private float u, v;
	private boolean hasTexture;

	/** startDrawingQuads */
	public void func_78382_b() {
		func_78371_b(GL11.GL_QUADS);
	}

	/** startDrawing */
	public void func_78371_b(int mode) {
		// Minecraft's throws IllegalStateException when already drawing; this stub just discards
		// any pending vertices.
		vertices.clear();
		drawMode = mode;
		color = null;
		normal = null;
		hasTexture = false;
	}

	/** setNormal */
	public void func_78375_b(float x, float y, float z) {
		normal = new float[] { x, y, z };
	}

	/** setColorRGBA_F */
	public void func_78369_a(float r, float g, float b, float a) {
		color = new float[] { r, g, b, a };
	}

	/** addVertexWithUV */
	public void func_78374_a(double x, double y, double z, double u, double v) {
		this.u = (float) u;
		this.v = (float) v;
		hasTexture = true;
		func_78377_a(x, y, z);
	}

	/** addVertex */
	public void func_78377_a(double x, double y, double z) {
		float[] c = color, n = normal;
		vertices.add(new float[] { (float) x, (float) y, (float) z, u, v,
				c == null ? -1 : c[0], c == null ? 0 : c[1], c == null ? 0 : c[2], c == null ? 0 : c[3],
				n == null ? 0 : 1, n == null ? 0 : n[0], n == null ? 0 : n[1], n == null ? 0 : n[2] });
	}

	/** draw: returns the number of vertices drawn */
	public int func_78381_a() {
		// There is no check that drawing was started, unlike Minecraft, which throws
		// IllegalStateException; vertices go out as immediate-mode GL calls.
		GL11.glBegin(drawMode);
		for (float[] p : vertices) {
			if (p[5] >= 0) {
				GL11.glColor4f(p[5], p[6], p[7], p[8]);
			}
			if (p[9] > 0) {
				GL11.glNormal3f(p[10], p[11], p[12]);
			}
			if (hasTexture) {
				GL11.glTexCoord2f(p[3], p[4]);
			}
			GL11.glVertex3f(p[0], p[1], p[2]);
		}
		GL11.glEnd();
		int n = vertices.size();
		vertices.clear();
		return n;
	}
}
