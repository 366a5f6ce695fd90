// Stand-in for the host game's ItemStack.
package net.minecraft.item;

public class ItemStack {
	private final Item item;

	public ItemStack(Item item) {
		this.item = item;
	}

	/** getItem */
	public Item func_77973_b() {
		return item;
	}

	/** getItemUseAction */
	public EnumAction func_77975_n() {
		return EnumAction.none;
	}

	/** getItemSpriteNumber: 0 for the block atlas, 1 for the item atlas */
	public int func_94608_d() {
		return item instanceof ItemBlock ? 0 : 1;
	}

	/** getItemDamage */
	public int func_77960_j() {
		// Always 0 here, unlike the host.
		return 0;
	}

	public boolean hasEffect(int pass) {
		return false;
	}
}
