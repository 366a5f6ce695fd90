package jaltalix.render;

import static org.junit.Assert.assertTrue;

import jaltalix.Hooks;
import jaltalix.entity.CSplayer;
import jaltalix.glsl.ShaderProgram;

import net.minecraft.client.entity.EntityClientPlayerMP;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.opengl.Display;

public class RenderHW32Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void hardCalcDrawsTheModelInItsMaterialColour() throws Exception {
		final CSplayer csp = GLTest.open(tmp.getRoot(), false);
		try {
			GLTest.waitFor(() -> csp.getBoneBuffer(csp.getBoneBufferPointer()) != null);
			final EntityClientPlayerMP player = GLTest.player();
			int red = GLTest.redPixels(() -> Hooks.hardCALC(player, 0, 0.3, -2.5, 0));
			assertTrue(CSRender.getRender() instanceof CSRenderHW32);
			assertTrue("red pixels: " + red, red > 200);
			// the rigid bodies' outlines add to what is drawn
			int lit = GLTest.pixels(() -> Hooks.hardCALC(player, 0, 0.3, -2.5, 0), -1);
			jaltalix.Config.ShowRigidBody = true;
			int withBodies = GLTest.pixels(() -> Hooks.hardCALC(player, 0, 0.3, -2.5, 0), -1);
			jaltalix.Config.ShowRigidBody = false;
			assertTrue(lit + " lit pixels, " + withBodies + " with the bodies", withBodies > lit + 50);

			// a shader pack's name builds its shaders anew
			ShaderProgram.onShadersmodReload("SEUS v10");
			assertTrue(ShaderProgram.shadersMod);
			red = GLTest.redPixels(() -> Hooks.hardCALC(player, 0, 0.3, -2.5, 0));
			assertTrue("red pixels with the pack: " + red, red > 200);
		} finally {
			Display.destroy();
		}
	}
}
