// Stand-in for the host game's RenderBlocks. The host's block drawing is not rebuilt: a block held
// as an item draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.block.Block;

public class RenderBlocks {
	/** renderItemIn3d: render type 0 is a cube drawn in 3D */
	public static boolean func_147739_a(int renderType) {
		return renderType == 0;
	}

	/** renderBlockAsItem */
	public void func_147800_a(Block block, int metadata, float brightness) {
	}
}
