// Stand-in for the host game's Block.
package net.minecraft.block;

import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;

public class Block {
	/** getBlockFromItem */
	public static Block func_149634_a(Item item) {
		return item instanceof ItemBlock ? ((ItemBlock) item).field_150939_a : null;
	}

	/** getRenderType: 0 is a plain cube */
	public int func_149645_b() {
		return 0;
	}
}
