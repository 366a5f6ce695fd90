// Stand-in for the host game's Item with its id registry.
package net.minecraft.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.IIcon;

public class Item {
	private static final List<Item> REGISTRY = new ArrayList<Item>();
	public IIcon icon;

	public Item() {
		// Minecraft's constructor registers nothing; here ids follow construction order, from 0.
		REGISTRY.add(this);
	}

	/** getIdFromItem */
	public static int func_150891_b(Item item) {
		return REGISTRY.indexOf(item);
	}

	/** getItemById */
	public static Item func_150899_d(int id) {
		return id >= 0 && id < REGISTRY.size() ? REGISTRY.get(id) : null;
	}

	/** isFull3D */
	public boolean func_77662_d() {
		return false;
	}

	/** shouldRotateAroundWhenRendering */
	public boolean func_77629_n_() {
		return false;
	}

	/** requiresMultipleRenderPasses */
	public boolean func_77623_v() {
		return false;
	}

	public int getRenderPasses(int metadata) {
		return 1;
	}

	/** getColorFromItemStack */
	public int func_82790_a(ItemStack stack, int pass) {
		return 0xFFFFFF;
	}
}
