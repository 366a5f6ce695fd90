/*
 * Draws the local player once through Hooks.hardCALC. It then checks that CSRender chose
 * CSRenderHW21 and that more than 200 pixels came out red. Display is destroyed in finally even
 * when an assertion fails.
 */
package jaltalix.render;

import static org.junit.Assert.assertTrue;

import jaltalix.Hooks;
import jaltalix.entity.CSplayer;

import net.minecraft.client.entity.EntityClientPlayerMP;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.opengl.Display;

/** Run with GL 2.1, below the 3.2 that CSRenderHW32 needs. */
public class RenderHW21Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void hardCalcBelowGl32DrawsFromTheVertexTexture() throws Exception {
		final CSplayer csp = GLTest.open(tmp.getRoot(), false);
		try {
			GLTest.waitFor(() -> csp.getBoneBuffer(csp.getBoneBufferPointer()) != null);
			final EntityClientPlayerMP player = GLTest.player();
			int red = GLTest.redPixels(() -> Hooks.hardCALC(player, 0, 0.3, -2.5, 0));
			assertTrue(CSRender.getRender() instanceof CSRenderHW21);
			assertTrue("red pixels: " + red, red > 200);
		} finally {
			Display.destroy();
		}
	}
}
