// Stand-in for the host game's IIcon, an item's place on the texture atlas.
package net.minecraft.util;

/**
 * Lacks the host's interpolated U and V and icon name methods.
 */
public interface IIcon {
	float func_94209_e(); // getMinU

	float func_94212_f(); // getMaxU

	float func_94206_g(); // getMinV

	float func_94210_h(); // getMaxV

	int func_94211_a(); // getIconWidth

	int func_94216_b(); // getIconHeight
}
