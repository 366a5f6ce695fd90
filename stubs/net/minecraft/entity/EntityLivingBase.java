// Stand-in for the host game's EntityLivingBase: body and head yaw, sleeping and held item.
package net.minecraft.entity;

import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;

public abstract class EntityLivingBase extends Entity {
	public float field_70761_aq, field_70760_ar; // renderYawOffset, prev
	public float field_70759_as, field_70758_at; // rotationYawHead, prev
	public boolean sleeping;

	/** isPlayerSleeping */
	public boolean func_70608_bn() {
		return sleeping;
	}

	/** getHeldItem */
	public ItemStack func_70694_bm() {
		return null;
	}

	/** getItemIcon */
	public IIcon func_70620_b(ItemStack stack, int pass) {
		// Ignores pass, unlike the host.
		return stack.func_77973_b().icon;
	}
}
