// Stand-in for Forge's IItemRenderer, a mod's own way of drawing an item.
package net.minecraftforge.client;

import net.minecraft.item.ItemStack;

/**
 * Forge's also has handleRenderType and more types and helpers.
 */
public interface IItemRenderer {
	public enum ItemRenderType {
		EQUIPPED, EQUIPPED_FIRST_PERSON;
	}

	public enum ItemRendererHelper {
		BLOCK_3D;
	}

	boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper);

	void renderItem(ItemRenderType type, ItemStack item, Object... data);
}
