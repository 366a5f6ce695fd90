/*
 * Two GL tests of the 3.2 hardware path. The first draws the local player through hardCALC and
 * checks the renderer class and the red count. It then checks that an unrecorded player named Alex
 * still lights over 100 pixels, that Config.ShowRigidBody adds more than 50, and that the red
 * count stays above 200 after a shader pack reload. The second runs a one-keyframe camera motion
 * past its end and checks the rotation setting, the matrix mode and the projection.
 */
package jaltalix.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jaltalix.CSmanager;
import jaltalix.Hooks;
import jaltalix.entity.CSplayer;
import jaltalix.entity.Camera;
import jaltalix.glsl.ShaderProgram;
import jaltalix.io.pmd.VmdFileInfo;
import jaltalix.model.CameraKeyFrame;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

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
			// a player with no record is drawn as the box
			final EntityClientPlayerMP stranger = new EntityClientPlayerMP("Alex", null);
			assertTrue(GLTest.pixels(() -> Hooks.hardCALC(stranger, 0, 0.3, -2.5, 0), -1) > 100);
			// the rigid bodies' outlines add to what is drawn
			int lit = GLTest.pixels(() -> Hooks.hardCALC(player, 0, 0.3, -2.5, 0), -1);
			jaltalix.Config.ShowRigidBody = true;
			int withBodies = GLTest.pixels(() -> Hooks.hardCALC(player, 0, 0.3, -2.5, 0), -1);
			// The flag is reset before the assertion, so a failure does not leave the static
			// setting on for later draws.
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

	@Test
	public void aCameraMotionRunOutGivesTheOrbitOnItsOwnSide() throws Exception {
		final CSplayer csp = GLTest.open(tmp.getRoot(), false);
		try {
			Minecraft.func_71410_x().field_71451_h = GLTest.player();
			Minecraft.func_71410_x().field_71441_e = new WorldClient();
			VmdFileInfo motion = new VmdFileInfo();
			motion.VmdCameraKeyFrames = new ArrayList<CameraKeyFrame>(Arrays.asList(new CameraKeyFrame()));
			CSmanager.instance.nowCamera = motion;
			// run out, it is the orbit, held on its own side
			jaltalix.Config.CameraRotation = -5;
			csp.aniStatus.lowerBodyPointer = 5;
			Camera.instance.setupCameraVmd(0, 0);
			// With one keyframe and a lower-body pointer of 5, the motion has run out, and the
			// rotation setting is expected to move from -5 to -3.
			assertEquals(-3, jaltalix.Config.CameraRotation, 0);
			assertEquals(GL11.GL_MODELVIEW, GL11.glGetInteger(GL11.GL_MATRIX_MODE));
			FloatBuffer matrix = BufferUtils.createFloatBuffer(16);
			GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, matrix);
			// Element 11 of the column-major matrix is row 3, column 2. It is -1 in a perspective
			// projection as glFrustum builds it and 0 in an orthographic one.
			assertEquals(-1, matrix.get(11), 1e-6);
		} finally {
			// Config and CSmanager.instance are static and outlive this test, so the camera
			// settings are put back here whether or not the assertions pass.
			jaltalix.Config.CameraRotation = 0;
			CSmanager.instance.nowCamera = null;
			Display.destroy();
		}
	}
}
