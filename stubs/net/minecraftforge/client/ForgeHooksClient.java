// Stand-in for Forge's ForgeHooksClient: hands a held item to its custom renderer.
package net.minecraftforge.client;

import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer.ItemRenderType;

public class ForgeHooksClient {
	/**
	 * Forge's also checks the render helper and transforms the GL matrix first.
	 */
	public static void renderEquippedItem(ItemRenderType type, IItemRenderer customRenderer, RenderBlocks renderBlocks, EntityLivingBase entity, ItemStack item) {
		customRenderer.renderItem(type, item, renderBlocks, entity);
	}
}
