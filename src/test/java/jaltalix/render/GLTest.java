/*
 * Helpers for tests that draw. open makes a W by H LWJGL window and starts a game directory. It
 * copies the shaders from run/mods/JaltaLix/shaders into that directory, then writes and loads the
 * test model for the local player Steve and adds that player to CSmanager. pixels sets a fixed
 * projection, runs the draw, reads the frame back and counts pixels by colour, so it needs the
 * window from open. waitFor polls a condition and needs no window.
 */
package jaltalix.render;

import jaltalix.CSmanager;
import jaltalix.ModelFiles;
import jaltalix.TestGame;
import jaltalix.entity.CSplayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

/**
 * A window, a game directory with the shipped shaders, and the test model loaded as the local
 * player's, for tests that draw.
 */
public class GLTest {
	public static final int W = 320, H = 240;

	public static CSplayer open(File gameDir, boolean softCALC) throws Exception {
		Display.setDisplayMode(new DisplayMode(W, H));
		// The window is made before the game directory and the model, so a GL context exists when
		// the model loads.
		Display.create();
		File dir = TestGame.start(gameDir, "Steve");
		jaltalix.Config.softCALC = softCALC;
		// The path is relative to the working directory the tests run in.
		Path shaders = Paths.get("run/mods/JaltaLix/shaders");
		Files.createDirectories(dir.toPath().resolve("shaders"));
		// try-with-resources closes the directory stream. Files.list throws if the shaders
		// directory is missing.
		try (Stream<Path> files = Files.list(shaders)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// REPLACE_EXISTING lets a second open into the same directory overwrite the copies
				// instead of failing.
				Files.copy(p, dir.toPath().resolve("shaders").resolve(p.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		ModelFiles.pmx(new File(dir, "models/m.pmx"));
		CSplayer csp = new CSplayer("Steve", "m.pmx");
		// join waits for the background load, so the returned player's model is ready.
		csp.loadModel().join();
		CSmanager.instance.addPlayer(csp);
		Minecraft.func_71410_x().field_71474_y.field_74320_O = 1;
		return csp;
	}

	public static EntityClientPlayerMP player() {
		// The player entity has no net handler and becomes Minecraft's field_71439_g.
		EntityClientPlayerMP p = new EntityClientPlayerMP("Steve", null);
		Minecraft.func_71410_x().field_71439_g = p;
		return p;
	}

	/** Clears to black, looks down -z from the origin, draws, and counts the red pixels. */
	public static int redPixels(Runnable draw) {
		return pixels(draw, 0);
	}

	/** As redPixels, counting the pixels whose channel (0 red, 2 blue) stands out, or (-1) all lit ones. */
	public static int pixels(Runnable draw, int channel) {
		GL11.glViewport(0, 0, W, H);
		GL11.glClearColor(0, 0, 0, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// The view is 70 degrees, with aspect 320 / 240 ≈ 1.33, drawing from 0.05 to 100 units
		// away.
		GLU.gluPerspective(70, (float) W / H, 0.05f, 100);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		draw.run();
		ByteBuffer px = BufferUtils.createByteBuffer(W * H * 4);
		// Pixels are read before Display.update swaps the buffers.
		GL11.glReadPixels(0, 0, W, H, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
		Display.update();
		int red = 0;
		for (int i = 0; i < W * H; i++) {
			// Bytes are signed, so & 255 gives 0 to 255.
			int r = px.get(i * 4) & 255, g = px.get(i * 4 + 1) & 255, b = px.get(i * 4 + 2) & 255;
			// c is the counted channel: red for 0, blue for any other value. o is the other one of
			// the two.
			int c = channel == 0 ? r : b, o = channel == 0 ? b : r;
			// With channel 0, (200, 50, 30) counts, but (200, 200, 30) fails on green. With
			// channel -1, (30, 20, 15) counts because 65 > 60.
			if (channel < 0 ? r + g + b > 60 : c > 120 && g < 120 && o < 100) {
				red++;
			}
		}
		return red;
	}

	public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// The deadline is five seconds, polled every 10 ms. An exception from the condition passes
		// straight out.
		long end = System.currentTimeMillis() + 5000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}
}
