// Stand-in for the host game's EnumAction, what using an item does.
package net.minecraft.item;

public enum EnumAction {
	none, block;
}
