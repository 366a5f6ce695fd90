// Stand-in for the host game's EntityPlayer: a named player with an inventory.
package net.minecraft.entity.player;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

public abstract class EntityPlayer extends EntityLivingBase {
	private final String username;
	public InventoryPlayer field_71071_by = new InventoryPlayer(); // inventory
	public Object field_71104_cf; // fishEntity
	public boolean field_82175_bq; // isSwingInProgress

	public EntityPlayer(String username) {
		this.username = username;
		field_70129_M = 1.62F;
	}

	@Override
	public String func_70005_c_() {
		return username;
	}

	@Override
	public ItemStack func_70694_bm() {
		return field_71071_by.func_70448_g();
	}

	/** getItemInUseCount */
	public int func_71052_bv() {
		// Always 0 here, unlike the host.
		return 0;
	}
}
