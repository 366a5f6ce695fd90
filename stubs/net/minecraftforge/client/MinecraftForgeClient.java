// Stand-in for Forge's MinecraftForgeClient: the registry of custom item renderers.
package net.minecraftforge.client;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer.ItemRenderType;

public class MinecraftForgeClient {
	private static final Map<Item, IItemRenderer> RENDERERS = new IdentityHashMap<Item, IItemRenderer>();

	public static void registerItemRenderer(Item item, IItemRenderer renderer) {
		RENDERERS.put(item, renderer);
	}

	public static IItemRenderer getItemRenderer(ItemStack item, ItemRenderType type) {
		// The render type is ignored here, unlike Forge, which hands back the renderer only when
		// its handleRenderType accepts that type and otherwise gives null.
		return RENDERERS.get(item.func_77973_b());
	}
}
