/*
 * Exercises the software skinning path. Once index 4 of both vertex buffers is filled, softCALC
 * must draw over 100 red pixels. Once csp.updated is set, softCALC_VBO must draw over 200 through
 * CSRenderSW32. A player with no record must light over 100 pixels on both paths. Last, with
 * aniStatus.loading set, the modelview stack depth is read before and after one softCALC_Test
 * call; a push left unpopped would show as a larger depth.
 */
package jaltalix.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jaltalix.Hooks;
import jaltalix.entity.CSplayer;

import net.minecraft.client.entity.EntityClientPlayerMP;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

public class RenderSoftTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void softCalcDrawsTheSkinnedVertices() throws Exception {
		final CSplayer csp = GLTest.open(tmp.getRoot(), true);
		try {
			GLTest.waitFor(() -> csp.pfi.firstVertexBuffer != null && csp.pfi.firstVertexBuffer[4] != null
					&& csp.pfi.secondVertexBuffer[4] != null);
			final EntityClientPlayerMP player = GLTest.player();
			int red = GLTest.redPixels(() -> Hooks.softCALC(player, 0, 0.3, -2.5, 0));
			assertTrue("red pixels: " + red, red > 100);
			GLTest.waitFor(() -> csp.updated);
			red = GLTest.redPixels(() -> Hooks.softCALC_VBO(player, 0, 0.3, -2.5, 0));
			assertTrue(CSRender.getRender() instanceof CSRenderSW32);
			assertTrue("red pixels through the vertex buffer: " + red, red > 200);
			// a player with no record is drawn as the box
			final EntityClientPlayerMP stranger = new EntityClientPlayerMP("Alex", null);
			assertTrue(GLTest.pixels(() -> Hooks.softCALC(stranger, 0, 0.3, -2.5, 0), -1) > 100);
			assertTrue(GLTest.pixels(() -> Hooks.softCALC_VBO(stranger, 0, 0.3, -2.5, 0), -1) > 100);
			// the immediate-mode path leaves the matrix stack as it found it while loading
			csp.aniStatus.loading = true;
			int depth = GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH);
			Hooks.softCALC_Test(player, 0, 0.3, -2.5, 0);
			assertEquals(depth, GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH));
			csp.aniStatus.loading = false;
		} finally {
			Display.destroy();
		}
	}
}
