// Stand-in for the host game's InventoryPlayer: the hotbar and the selected slot.
package net.minecraft.entity.player;

import net.minecraft.item.ItemStack;

public class InventoryPlayer {
	public ItemStack[] field_70462_a = new ItemStack[36]; // mainInventory
	public int field_70461_c; // currentItem

	/** getCurrentItem */
	public ItemStack func_70448_g() {
		return field_70461_c < 9 ? field_70462_a[field_70461_c] : null;
	}
}
