// Stand-in for the host game's client: opens the game window over an empty flat world with the
// local player, creates the mod container and posts FML's pre-init, init and post-init events,
// then runs the client loop: 20 ticks a second with FML's client tick events, keys and mouse for
// the open screen or the key bindings (with FML's key input event), and each frame
// EntityRenderer's camera set-up, RenderPlayer's draw of each player and the open screen.
// W, A, S, D walk, the arrow keys look around, F5 changes the view, 1 to 9 pick the held hotbar
// slot (the first holds a plain flat item). --server HOST:PORT joins the stand-in server, which
// hears where the player stands a few times a second and tells where the other players stand.
package net.minecraft.client.main;

import io.netty.buffer.Unpooled;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.google.common.eventbus.EventBus;

import cpw.mods.fml.common.DummyModContainer;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.LoadController;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.gameevent.InputEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.network.NetworkManager;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Session;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class Main {
	private final Minecraft mc = Minecraft.func_71410_x();
	private final EntityRenderer entityRenderer = new EntityRenderer(mc);
	private final RenderPlayer renderPlayer = new RenderPlayer();

	/**
	 * Unlike the game's Main, which parses its options with joptsimple, this stub splits every
	 * argument on whitespace and pairs the words in order. A flag given without a value therefore
	 * pairs with the next flag, and an odd last word is dropped.
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<String, String>();
		java.util.List<String> words = new java.util.ArrayList<String>();
		for (String a : args) {
			words.addAll(java.util.Arrays.asList(a.trim().split("\\s+")));
		}
		words.remove("");
		for (int i = 0; i + 1 < words.size(); i += 2) {
			options.put(words.get(i), words.get(i + 1));
		}
		new Main().run(options);
	}

	private void run(Map<String, String> options) throws Exception {
		mc.field_71412_D = new File(options.containsKey("--gameDir") ? options.get("--gameDir") : ".");
		String username = options.containsKey("--username") ? options.get("--username") : "Player";
		mc.field_71449_j = new Session(username);

		Display.setDisplayMode(new DisplayMode(mc.field_71443_c, mc.field_71440_d));
		Display.setTitle("Minecraft 1.7.10 (stand-in)");
		Display.create();

		if (options.containsKey("--modContainer")) {
			DummyModContainer mod = (DummyModContainer) Class.forName(options.get("--modContainer")).newInstance();
			EventBus bus = new EventBus();
			// FML posts lifecycle events only to containers whose registerBus returns true; this
			// stub ignores the result and posts all three events to the bus either way.
			mod.registerBus(bus, new LoadController());
			bus.post(new FMLPreInitializationEvent());
			bus.post(new FMLInitializationEvent());
			bus.post(new FMLPostInitializationEvent());
		}
		// the shaders mod loads its pack once the game is up
		if (options.containsKey("--shaderpack")) {
			shadersmodcore.client.Shaders.loadShaderPack(options.get("--shaderpack"));
		}

		NetworkManager manager = new NetworkManager();
		if (options.containsKey("--server")) {
			String[] server = options.get("--server").split(":");
			manager = NetworkManager.connect(server[0], Integer.parseInt(server[1]), username);
		}

		WorldClient world = new WorldClient();
		mc.field_71441_e = world;
		EntityClientPlayerMP player = new EntityClientPlayerMP(username, new NetHandlerPlayClient(manager));
		player.func_70080_a(0, world.groundLevel + player.field_70129_M, 0, 0, 0);
		world.field_73010_i.add(player);
		// hotbar slot 1 holds a plain flat item
		Item item = new Item();
		item.icon = new TextureAtlasSprite();
		player.field_71071_by.field_70462_a[0] = new ItemStack(item);
		mc.field_71439_g = player;
		mc.field_71451_h = player;
		RenderManager.field_78727_a.field_78734_h = player;
		mc.field_71415_G = true;
		if (manager.func_150724_d()) {
			FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientConnectedToServerEvent(manager));
		}

		long tickLength = 50;
		long nextTick = System.currentTimeMillis();
		for (int ticks = 0; !Display.isCloseRequested();) {
			long now = System.currentTimeMillis();
			while (now >= nextTick) {
				FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
				for (EntityPlayer p : world.field_73010_i) {
					tickPlayer(p);
				}
				manager.func_74428_b();
				if (ticks++ % 4 == 0) {
					// The game sends its own movement packets; this stub sends x, y, z and yaw on
					// a mod channel every fourth tick, which is five times a second at 50 ms a
					// tick.
					manager.func_150725_a(new FMLProxyPacket(Unpooled.buffer().writeDouble(player.field_70165_t).writeDouble(player.field_70163_u)
							.writeDouble(player.field_70161_v).writeFloat(player.field_70177_z), NetworkManager.PLAYERS));
				}
				FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
				nextTick += tickLength;
			}
			handleInput();
			render(1 - (nextTick - now) / (float) tickLength);
			Display.update();
			Display.sync(60);
		}
		Display.destroy();
		System.exit(0);
	}

	private void tickPlayer(EntityPlayer p) {
		p.func_70080_a(p.field_70165_t, p.field_70163_u, p.field_70161_v, p.field_70177_z, p.field_70125_A);
		p.field_70760_ar = p.field_70761_aq;
		p.field_70758_at = p.field_70759_as;
		if (p == mc.field_71439_g && mc.field_71462_r == null) {
			// The game turns the view with the mouse and moves by its key bindings. This stub
			// reads fixed keys instead, giving 6 degrees of yaw, 4 of pitch and 0.2 blocks of
			// walking a tick.
			float turn = (Keyboard.isKeyDown(Keyboard.KEY_RIGHT) ? 6 : 0) - (Keyboard.isKeyDown(Keyboard.KEY_LEFT) ? 6 : 0);
			float look = (Keyboard.isKeyDown(Keyboard.KEY_DOWN) ? 4 : 0) - (Keyboard.isKeyDown(Keyboard.KEY_UP) ? 4 : 0);
			p.field_70177_z += turn;
			p.field_70125_A = Math.max(-90, Math.min(90, p.field_70125_A + look));
			float forward = (Keyboard.isKeyDown(Keyboard.KEY_W) ? 0.2F : 0) - (Keyboard.isKeyDown(Keyboard.KEY_S) ? 0.2F : 0);
			float strafe = (Keyboard.isKeyDown(Keyboard.KEY_A) ? 0.2F : 0) - (Keyboard.isKeyDown(Keyboard.KEY_D) ? 0.2F : 0);
			float yaw = p.field_70177_z * (float) Math.PI / 180;
			p.field_70165_t += -MathHelper.func_76126_a(yaw) * forward + MathHelper.func_76134_b(yaw) * strafe;
			p.field_70161_v += MathHelper.func_76134_b(yaw) * forward + MathHelper.func_76126_a(yaw) * strafe;
		}
		p.field_70761_aq = p.field_70759_as = p.field_70177_z;
	}

	private void handleInput() {
		while (Keyboard.next()) {
			if (mc.field_71462_r != null) {
				mc.field_71462_r.func_146282_l();
			} else if (Keyboard.getEventKeyState()) {
				if (Keyboard.getEventKey() == Keyboard.KEY_F5) {
					mc.field_71474_y.field_74320_O = (mc.field_71474_y.field_74320_O + 1) % 3;
				} else if (Keyboard.getEventKey() >= Keyboard.KEY_1 && Keyboard.getEventKey() <= Keyboard.KEY_9) {
					mc.field_71439_g.field_71071_by.field_70461_c = Keyboard.getEventKey() - Keyboard.KEY_1;
				}
				KeyBinding.func_74507_a(Keyboard.getEventKey());
				FMLCommonHandler.instance().bus().post(new InputEvent.KeyInputEvent());
			}
		}
		while (Mouse.next()) {
			if (mc.field_71462_r != null) {
				mc.field_71462_r.func_146274_d();
			}
		}
	}

	private void render(float partialTicks) {
		GL11.glViewport(0, 0, mc.field_71443_c, mc.field_71440_d);
		GL11.glClearColor(0.6F, 0.75F, 1.0F, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		entityRenderer.func_78479_a(partialTicks, 0);

		EntityPlayer view = (EntityPlayer) mc.field_71451_h;
		double cx = view.field_70169_q + (view.field_70165_t - view.field_70169_q) * partialTicks;
		double cy = view.field_70167_r + (view.field_70163_u - view.field_70167_r) * partialTicks;
		double cz = view.field_70166_s + (view.field_70161_v - view.field_70166_s) * partialTicks;
		RenderManager.field_78727_a.field_78735_i = view.field_70177_z;
		RenderManager.field_78727_a.field_78732_j = view.field_70125_A;
		drawGround(cx, cy, cz);

		for (EntityPlayer p : mc.field_71441_e.field_73010_i) {
			if (p == view && mc.field_71474_y.field_74320_O == 0) {
				continue;
			}
			double x = p.field_70169_q + (p.field_70165_t - p.field_70169_q) * partialTicks;
			double y = p.field_70167_r + (p.field_70163_u - p.field_70167_r) * partialTicks;
			double z = p.field_70166_s + (p.field_70161_v - p.field_70166_s) * partialTicks;
			renderPlayer.func_76986_a((net.minecraft.client.entity.AbstractClientPlayer) p, x - cx, y - cy, z - cz, p.field_70177_z, partialTicks);
		}

		if (mc.field_71462_r != null) {
			int w = mc.field_71462_r.field_146294_l, h = mc.field_71462_r.field_146295_m;
			GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glLoadIdentity();
			GL11.glOrtho(0, w, h, 0, 1000, 3000);
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glLoadIdentity();
			GL11.glTranslatef(0, 0, -2000);
			GL11.glDisable(GL11.GL_LIGHTING);
			mc.field_71462_r.func_73863_a(Mouse.getX() * w / mc.field_71443_c, h - Mouse.getY() * h / mc.field_71440_d - 1, partialTicks);
		}
	}

	/** A checkered ground 64 blocks around the camera. */
	private void drawGround(double cx, double cy, double cz) {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glBegin(GL11.GL_QUADS);
		int bx = (int) Math.floor(cx), bz = (int) Math.floor(cz);
		float y = (float) (mc.field_71441_e.groundLevel - cy);
		for (int x = bx - 32; x < bx + 32; x++) {
			for (int z = bz - 32; z < bz + 32; z++) {
				float shade = ((x + z) & 1) == 0 ? 0.45F : 0.5F;
				GL11.glColor3f(shade * 0.6F, shade, shade * 0.5F);
				float x0 = (float) (x - cx), z0 = (float) (z - cz);
				GL11.glVertex3f(x0, y, z0);
				GL11.glVertex3f(x0, y, z0 + 1);
				GL11.glVertex3f(x0 + 1, y, z0 + 1);
				GL11.glVertex3f(x0 + 1, y, z0);
			}
		}
		GL11.glEnd();
		GL11.glColor3f(1, 1, 1);
	}
}
