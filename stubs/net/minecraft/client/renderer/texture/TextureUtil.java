// Stand-in for the host game's TextureUtil: texture names and image upload through GL11.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class TextureUtil {
	/** deleteTexture */
	public static void func_147942_a(int id) {
		GL11.glDeleteTextures(id);
	}

	/** glGenTextures */
	public static int func_110996_a() {
		return GL11.glGenTextures();
	}

	/** uploadTextureImageAllocate: binds id and uploads the image's ARGB pixels */
	public static int func_110989_a(int id, BufferedImage image, boolean blur, boolean clamp) {
		int w = image.getWidth(), h = image.getHeight();
		int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
		IntBuffer pixels = BufferUtils.createIntBuffer(argb.length);
		pixels.put(argb).flip();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		int filter = blur ? GL11.GL_LINEAR : GL11.GL_NEAREST;
		int wrap = clamp ? GL11.GL_CLAMP : GL11.GL_REPEAT;
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, wrap);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, wrap);
		// Uploads the whole image in one glTexImage2D call, whereas Minecraft's allocates the
		// texture first and then uploads it in sub-image chunks.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, w, h, 0, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, pixels);
		return id;
	}
}
