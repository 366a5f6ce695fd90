/*
 * Runs ClassTransformer on class bytes read from target/classes and defines each result in a child
 * class loader, so that the changed renderer, camera setup and shader-pack classes can be called
 * through reflection. Class setup opens a display through GLTest and waits for the player's bone
 * buffer before any test draws; the display is destroyed after all tests. Draw checks count
 * coloured pixels with GLTest.pixels. The camera check swaps Camera.instance for a recorder, and
 * finally blocks restore that and the other shared state the tests change.
 */
package jaltalix.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jaltalix.CSmanager;
import jaltalix.Config;
import jaltalix.entity.CSplayer;
import jaltalix.entity.Camera;
import jaltalix.glsl.ShaderProgram;
import jaltalix.io.pmd.VmdFileInfo;
import jaltalix.render.GLTest;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.renderer.entity.RenderManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.opengl.Display;

/** The transformers applied to the stand-in host classes' bytecode. */
public class ClassTransformerTest {
	/**
	 * One folder for the whole class, because the display and the player are opened only once.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static CSplayer csp;

	@BeforeClass
	public static void open() throws Exception {
		csp = GLTest.open(tmp.getRoot(), false);
		// The bone buffer shows up only some time after opening, so the class waits for it before
		// any draw test.
		GLTest.waitFor(() -> csp.getBoneBuffer(csp.getBoneBufferPointer()) != null);
	}

	@AfterClass
	public static void close() {
		Display.destroy();
	}

	private static byte[] bytes(String name) throws Exception {
		// The bytes come from the build output, so the project has to be compiled into
		// target/classes before these tests run.
		return Files.readAllBytes(Paths.get("target/classes", name.replace('.', '/') + ".class"));
	}

	private static Class<?> transformed(final String name) throws Exception {
		// The same name is passed as both the first and the second argument of transform.
		final byte[] b = new ClassTransformer().transform(name, name, bytes(name));
		// A child loader of the test's own loader defines the changed bytes under the same name,
		// separately from the class already loaded; other types resolve through the parent.
		return new ClassLoader(ClassTransformerTest.class.getClassLoader()) {
			Class<?> define() {
				return defineClass(name, b, 0, b.length);
			}
		}.define();
	}

	@Test
	public void otherClassesPassThroughUnchanged() throws Exception {
		byte[] b = bytes("jaltalix.Config");
		// assertSame shows that a class the transformer leaves alone comes back as the very same
		// array, not a copy.
		assertSame(b, new ClassTransformer().transform("jaltalix.Config", "jaltalix.Config", b));
	}

	@Test
	public void renderPlayerDrawsKnownPlayersAsTheirModels() throws Exception {
		Class<?> c = transformed("net.minecraft.client.renderer.entity.RenderPlayer");
		final Object renderPlayer = c.newInstance();
		final Method draw = c.getMethod("func_76986_a", AbstractClientPlayer.class, double.class, double.class, double.class, float.class, float.class);
		final EntityClientPlayerMP steve = GLTest.player();
		final EntityClientPlayerMP alex = new EntityClientPlayerMP("Alex", null);
		// With field_78734_h set to alex, drawing steve gives model pixels, while drawing alex
		// gives only the host's box.
		RenderManager.field_78727_a.field_78734_h = alex;
		Runnable drawSteve = () -> invoke(draw, renderPlayer, steve);
		// the model is red; the host's own box is blue
		assertTrue(GLTest.pixels(drawSteve, 0) > 200);
		assertEquals(0, GLTest.pixels(drawSteve, 2));
		assertTrue(GLTest.pixels(() -> invoke(draw, renderPlayer, alex), 2) > 200);
		// With the mod off, steve no longer draws as the red model; EnableMod is static, so
		// finally switches it back on.
		Config.EnableMod = false;
		try {
			assertEquals(0, GLTest.pixels(drawSteve, 0));
		} finally {
			Config.EnableMod = true;
		}
	}

	private static void invoke(Method draw, Object renderPlayer, EntityClientPlayerMP player) {
		try {
			// Position arguments 0, 0.3 and -2.5, and two zero floats.
			draw.invoke(renderPlayer, player, 0, 0.3, -2.5, 0f, 0f);
		} catch (Exception e) {
			// Wrapped so the call can run inside a Runnable.
			throw new RuntimeException(e);
		}
	}

	@Test
	public void entityRendererHandsTheCameraToTheMod() throws Exception {
		Class<?> c = transformed("net.minecraft.client.renderer.EntityRenderer");
		Object renderer = c.getConstructor(Minecraft.class).newInstance(Minecraft.func_71410_x());
		Method setup = c.getMethod("func_78479_a", float.class, int.class);
		Minecraft.func_71410_x().field_71451_h = GLTest.player();
		final List<String> calls = new ArrayList<String>();
		Camera camera = Camera.instance;
		// A recording Camera replaces the shared instance, so each setup call shows which mod
		// method it reached, if any.
		Camera.instance = new Camera() {
			public void setupCameraTransformFirst(float p, int pass) {
				calls.add("first");
			}

			public void setupCameraTransformThird(float p, int pass) {
				calls.add("third");
			}

			public void setupCameraVmd(float p, int pass) {
				calls.add("vmd");
			}
		};
		try {
			// Views 0, 1 and 2 in turn; the expected list shows that 0 reaches first, 1 reaches
			// third, and 2 reaches nothing while there is no camera motion.
			for (int view = 0; view < 3; view++) {
				Minecraft.func_71410_x().field_71474_y.field_74320_O = view;
				setup.invoke(renderer, 0f, 0);
			}
			// first person without a Camera bone stays the host's
			jaltalix.model.Bone cameraBone = csp.pfi.Camera;
			// With no Camera bone, view 0 adds no call.
			csp.pfi.Camera = null;
			Minecraft.func_71410_x().field_71474_y.field_74320_O = 0;
			setup.invoke(renderer, 0f, 0);
			csp.pfi.Camera = cameraBone;
			Minecraft.func_71410_x().field_71474_y.field_74320_O = 2;
			// A camera motion of a single key frame; with the pointer at 0, view 2 goes to
			// setupCameraVmd.
			VmdFileInfo camera1 = new VmdFileInfo();
			camera1.VmdCameraKeyFrames = new ArrayList<jaltalix.model.CameraKeyFrame>();
			camera1.VmdCameraKeyFrames.add(new jaltalix.model.CameraKeyFrame());
			CSmanager.instance.nowCamera = camera1;
			csp.aniStatus.lowerBodyPointer = 0;
			// Stopping the pointer thread keeps lowerBodyPointer where the test puts it.
			csp.StopPointerUpdateThread();
			setup.invoke(renderer, 0f, 0);
			// past the camera motion's end the view is the player's again
			csp.aniStatus.lowerBodyPointer = 5;
			setup.invoke(renderer, 0f, 0);
		} finally {
			// Camera.instance, nowCamera and field_74320_O are shared by every test in the class,
			// so they are restored even if a call fails.
			Camera.instance = camera;
			CSmanager.instance.nowCamera = null;
			Minecraft.func_71410_x().field_71474_y.field_74320_O = 1;
		}
		// the front view (2) stays the host's
		assertEquals(java.util.Arrays.asList("first", "third", "vmd"), calls);
	}

	@Test
	public void loadingAShaderPackRebuildsTheShaders() throws Exception {
		Class<?> c = transformed("shadersmodcore.client.Shaders");
		// loadShaderPack is static, so invoke gets null; the changed method passes the pack name
		// on to ShaderProgram and sets shadersMod, and also sets currentshadername.
		c.getMethod("loadShaderPack", String.class).invoke(null, "SEUS v10");
		assertEquals("SEUS v10", ShaderProgram.shaderPackName);
		assertTrue(ShaderProgram.shadersMod);
		assertEquals("SEUS v10", c.getField("currentshadername").get(null));
	}
}
