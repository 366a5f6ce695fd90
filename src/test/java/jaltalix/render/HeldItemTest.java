/*
 * Checks that an item in the first inventory slot adds to what hardCALC draws for the local
 * player. The same draw is counted bare and then holding the item, and the second count must
 * exceed the first by more than 50. Display is destroyed in finally so that a failed assertion
 * does not leave the window open.
 */
package jaltalix.render;

import static org.junit.Assert.assertTrue;

import jaltalix.Hooks;
import jaltalix.entity.CSplayer;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.opengl.Display;

public class HeldItemTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aHeldItemIsDrawnAtTheItemBone() throws Exception {
		final CSplayer csp = GLTest.open(tmp.getRoot(), false);
		try {
			GLTest.waitFor(() -> csp.getBoneBuffer(csp.getBoneBufferPointer()) != null);
			final EntityClientPlayerMP player = GLTest.player();
			// One lambda with fixed offsets serves both counts, so the item is the only thing that
			// differs between them.
			Runnable draw = () -> Hooks.hardCALC(player, 0, 0.3, -2.5, 0);
			int bare = GLTest.pixels(draw, -1);
			Item item = new Item();
			item.icon = new TextureAtlasSprite();
			player.field_71071_by.field_70462_a[0] = new ItemStack(item);
			int holding = GLTest.pixels(draw, -1);
			assertTrue(bare + " lit pixels, " + holding + " holding the item", holding > bare + 50);
		} finally {
			Display.destroy();
		}
	}
}
