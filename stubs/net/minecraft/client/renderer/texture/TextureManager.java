// Stand-in for the host game's TextureManager. The host's resource packs are not rebuilt: a bound
// location gets an empty texture of its own.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public class TextureManager {
	private final Map<String, Integer> textures = new HashMap<String, Integer>();

	/** bindTexture */
	public void func_110577_a(ResourceLocation location) {
		Integer id = textures.get(location.func_110623_a());
		if (id == null) {
			id = TextureUtil.func_110996_a();
			textures.put(location.func_110623_a(), id);
		}
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
	}

	/** getResourceLocation: the block atlas for sprite number 0, else the item atlas */
	public ResourceLocation func_130087_a(int spriteNumber) {
		return new ResourceLocation(spriteNumber == 0 ? "textures/atlas/blocks.png" : "textures/atlas/items.png");
	}
}
