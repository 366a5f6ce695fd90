// Stand-in for the host game's OpenGlHelper.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

public class OpenGlHelper {
	public static int field_77478_a = GL13.GL_TEXTURE0; // defaultTexUnit

	/** setActiveTexture */
	public static void func_77473_a(int texture) {
		GL13.glActiveTexture(texture);
	}

	/** glBlendFunc, separate for colour and alpha */
	public static void func_148821_a(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {
		GL14.glBlendFuncSeparate(srcRGB, dstRGB, srcAlpha, dstAlpha);
	}
}
