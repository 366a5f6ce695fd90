// Stand-in for the host game's Minecraft client: the one client object and the state the mod
// reads. The start and the tests set its game directory and session.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.Session;

public class Minecraft {
	private static final Minecraft theMinecraft = new Minecraft();

	public GameSettings field_71474_y = new GameSettings(); // gameSettings
	public EntityClientPlayerMP field_71439_g; // thePlayer
	public PlayerControllerMP field_71442_b = new PlayerControllerMP(); // playerController
	public WorldClient field_71441_e; // theWorld
	public EntityLivingBase field_71451_h; // renderViewEntity
	public FontRenderer field_71466_p = new FontRenderer(); // fontRenderer
	public File field_71412_D = new File("."); // mcDataDir
	public int field_71443_c = 854, field_71440_d = 480; // displayWidth, displayHeight
	public GuiScreen field_71462_r; // currentScreen
	public boolean field_71415_G; // inGameHasFocus
	public Session field_71449_j = new Session("Player"); // session
	private final TextureManager renderEngine = new TextureManager();

	/** getMinecraft */
	public static Minecraft func_71410_x() {
		return theMinecraft;
	}

	/** getSystemTime, in milliseconds */
	public static long func_71386_F() {
		return System.nanoTime() / 1000000L;
	}

	/** isGuiEnabled */
	public static boolean func_71382_s() {
		return !theMinecraft.field_74319_N();
	}

	private boolean field_74319_N() {
		return field_71474_y.field_74319_N;
	}

	/** getSession */
	public Session func_110432_I() {
		return field_71449_j;
	}

	/** getTextureManager */
	public TextureManager func_110434_K() {
		return renderEngine;
	}

	/** displayGuiScreen: null closes the open screen */
	public void func_147108_a(GuiScreen screen) {
		if (field_71462_r != null) {
			field_71462_r.func_146281_b();
		}
		field_71462_r = screen;
		// Unlike the game, null does not give back in-game focus, and the screen gets half the
		// display size, not the scaled resolution.
		if (screen != null) {
			field_71415_G = false;
			screen.func_146280_a(this, field_71443_c / 2, field_71440_d / 2);
		}
	}

	/** setIngameFocus */
	public void func_71381_h() {
		if (field_71462_r == null) {
			field_71415_G = true;
		}
	}
}
