/*
 * Sets up a client-side FML mod container with fixed metadata and drives three lifecycle stages
 * from the mod event bus. Pre-init reads a key:value settings file under the mods folder into the
 * static myConfig and Config fields. Init registers packet types with the shared pipeline, and
 * post-init builds the physics manager and client handlers and then finalises that pipeline. Paths
 * come from classPath, which the constructor sets, so loading and saving depend on construction
 * having run first.
 */
package jaltalix;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import cpw.mods.fml.client.FMLFileResourcePack;
import cpw.mods.fml.client.FMLFolderResourcePack;
import cpw.mods.fml.common.DummyModContainer;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.LoadController;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.ModMetadata;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.network.NetworkCheckHandler;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import jaltalix.event.KeyHandler;
import jaltalix.event.NetWorkHandler;
import jaltalix.event.PlayerUpdateTickHandler;
import jaltalix.jni.CS_Bullet;
import jaltalix.math.Vector3f;
import jaltalix.networkpacket.P000_Login;
import jaltalix.networkpacket.P100_ModelInfomation;
import jaltalix.networkpacket.P200_ModelInfomationUpdate;
import jaltalix.networkpacket.P201_AnimationStatus;
import jaltalix.networkpacket.P202_PlayerInfomationUpdate;
import jaltalix.networkpacket.P400_Error;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

@SideOnly(Side.CLIENT)
public class ModContainer extends DummyModContainer {
	/**
	 * Shared by every container; Init calls initialise and registers packets, and postInit calls
	 * postInitialise once all registration is done.
	 */
	public static final PacketPipelineClient packetPipeline = new PacketPipelineClient();
	private static final String LaunchClassLoader = null;

	public HashMap pluginsInstance = new HashMap();

	public static boolean isBukkit = false;
	public static boolean deBug = true;

	/**
	 * Null until loadMyConfig runs in preInit; saveMyConfig reads it.
	 */
	public static MyConfig myConfig;
	/**
	 * Canonical path of the mods folder; stays null if resolving it throws.
	 */
	public static String classPath;
	public static ModContainer INSTANCE;

	/**
	 * Non-static inner class, so each instance needs an enclosing ModContainer; the four-space
	 * defaults are written verbatim when no settings file exists yet.
	 */
	public class MyConfig {
		public String textures = "    ";
		public String model = "    ";
		public String name = "";
	}

	public static final String VERSION = "1.2.1-Beta";

	public ModContainer() {
		super(new ModMetadata());
		ModMetadata meta = getMetadata();
		meta.modId = "jaltalix";
		meta.name = "JaltaLix";
		meta.description = "JaltaLix is a mod which enables"
				+ " you to change the model of Steve in Minecraft."
				+ " Which differentiates it from other mods is that it can "
				+ "import models of industry standard into Minecraft，which may revolutionize the entire Minecraft visual experience!";
		meta.version = VERSION;
		meta.authorList = Arrays.asList("modauthor", "coauthor", "contributor");
		meta.credits = "JaltaLix is Copyright (c) 2014 by modauthor.";
		meta.url = "www.mod-site.example"
				+ " Email:modauthor@mail.example";
		meta.logoFile = "logo.jpg";
		// Points at the most recently constructed container.
		INSTANCE = this;
		try {
			// Resolved once here, and every JaltaLix path below is built by appending to it.
			classPath = new File(Minecraft.func_71410_x().field_71412_D, "mods")
					.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public File getSource() {
		return LoadingPlugin.modSource;
	}

	/** get customResourcePackClass */
	public Class<?> getCustomResourcePackClass() {
		// An unpacked directory source gets the folder resource pack; any other source is served
		// as a single archive file.
		return this.getSource().isDirectory() ? FMLFolderResourcePack.class
				: FMLFileResourcePack.class;
	}

	/** Registers this container on the mod event bus. */
	public boolean registerBus(EventBus bus, LoadController controller) {
		// Subscribing this object lets its @Subscribe methods receive the lifecycle events, and
		// returning true keeps the container active.
		bus.register(this);
		return true;
	}

	@Subscribe
	public void preInit(FMLPreInitializationEvent event) {
		// Runs before Init and postInit, so the savePhys flag that postInit checks is already
		// decided here.
		loadMyConfig();
	}

	@Subscribe
	public void Init(FMLInitializationEvent event) {
		packetPipeline.initialise();
		packetPipeline.registerPacket(P000_Login.class);
		packetPipeline.registerPacket(P100_ModelInfomation.class);
		packetPipeline.registerPacket(P200_ModelInfomationUpdate.class);
		packetPipeline.registerPacket(P201_AnimationStatus.class);
		packetPipeline.registerPacket(P400_Error.class);
		packetPipeline.registerPacket(P202_PlayerInfomationUpdate.class);
	}

	@Subscribe
	public void postInit(FMLPostInitializationEvent event) {

		// A fresh manager and Bullet wrapper are created each time postInit runs.
		CSmanager.instance = new CSmanager();
		CSmanager.instance.phys = new CS_Bullet();

		// savePhys is true only when the file said physics:on and the native library was
		// available; it moves into Config.phys, is cleared, and the physics world starts once.
		if (Config.savePhys) {
			Config.phys = true;
			Config.savePhys = false;
			CSmanager.instance.phys.initWorld();
		}

		if (FMLCommonHandler.instance().getSide() == cpw.mods.fml.relauncher.Side.CLIENT) {
			new KeyHandler();
			new NetWorkHandler();
			FMLCommonHandler.instance().bus()
					.register(new PlayerUpdateTickHandler());
		}
		packetPipeline.postInitialise();

	}

	/**
	 * Creates the folders, writes a default file if none exists, then reads it line by line into
	 * myConfig and Config.
	 */
	public void loadMyConfig() {
		myConfig = new MyConfig();
		// The player name comes from the current session, not from the file.
		myConfig.name = Minecraft.func_71410_x().func_110432_I().func_111285_a();

		File path = new File(classPath + "/" + "JaltaLix/models");
		if (!path.exists()) {
			path.mkdirs();
		}
		path = new File(classPath + "/" + "JaltaLix/Animations");
		if (!path.exists()) {
			path.mkdirs();
		}

		try {
			File file = new File(classPath + "/" + "JaltaLix/CS.txt");
			// 如果文件不存在
			if (!file.exists()) {
				// The defaults just written are read straight back by the loop below.
				saveMyConfig();
			}
			InputStreamReader read = new InputStreamReader(
					new FileInputStream(file));
			BufferedReader bufferedReader = new BufferedReader(read);
			String lineTxt = null;
			// each line is "key:value"
			while ((lineTxt = bufferedReader.readLine()) != null) {
				if (lineTxt.indexOf("textures:") != -1) {
					myConfig.textures = lineTxt.replace("textures:", "");
				} else if (lineTxt.indexOf("model:") != -1) {
					myConfig.model = lineTxt.replace("model:", "");
				} else if (lineTxt.indexOf("BGM:") != -1) {
					Config.BGM = lineTxt.replace("BGM:", "");
				} else if (lineTxt.indexOf("enable:") != -1) {
					String status = lineTxt.replace("enable:", "");
					if (status.equals("on"))
						Config.EnableMod = true;
					else
						Config.EnableMod = false;
				} else if (lineTxt.indexOf("physics:") != -1) {
					String status = lineTxt.replace("physics:", "");
					// "on" is ignored unless CS_Bullet reports the native library as available.
					if (status.equals("on") && CS_Bullet.available)
						Config.savePhys = true;
					else
						Config.savePhys = false;
				} else if (lineTxt.indexOf("autoreload:") != -1) {
					String status = lineTxt.replace("autoreload:", "");
					// Honoured only if a physics line earlier in the file has already set
					// savePhys.
					if (status.equals("on") && Config.savePhys)
						Config.autoReload = true;
					else
						Config.autoReload = false;
				} else if (lineTxt.indexOf("hardCALC:") != -1) {
					// The meaning is inverted: hardCALC:on sets softCALC to false.
					String status = lineTxt.replace("hardCALC:", "");
					if (status.equals("on"))
						Config.softCALC = false;
					else
						Config.softCALC = true;
				} else if (lineTxt.indexOf("speed:") != -1) {
					String status = lineTxt.replace("speed:", "");
					// A non-numeric value throws and jumps to the catch, so later lines are not
					// read.
					Config.speed = Float.parseFloat(status);
				} else if (lineTxt.indexOf("size:") != -1) {
					String status = lineTxt.replace("size:", "");
					// "2" gives scale (2,2,2) and "1,2,3" gives (1,2,3); "1,2" has only two parts
					// and falls back to (1,1,1), and an empty first part leaves scale unchanged.
					String[] s = status.split(",");
					if (s[0] == null || s[0].equals("")) {} else if (s.length > 2 && s[1] != null
							&& s[2] != null && !s[1].equals("") && s[2] != null
							&& !s[2].equals("")) {
						Config.scale = new Vector3f(Float.parseFloat(s[0]),
								Float.parseFloat(s[1]), Float.parseFloat(s[2]));
					} else {
						Config.scale = new Vector3f(Float.parseFloat(s[0]),
								Float.parseFloat(s[0]), Float.parseFloat(s[0]));
					}
				}
			}
			read.close();
		} catch (Exception e) {
			System.out.println("[JaltaLix]Failed to load config file\n"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Deletes and recreates the settings file, then writes seven key:value lines in the order
	 * loadMyConfig expects, with no newline after the last one.
	 */
	public void saveMyConfig() {
		try {
			File file = new File(classPath + "/" + "JaltaLix/CS.txt");
			if (file.exists()) {
				file.delete();
			}
			// If the file cannot be recreated, the throw sends control to the catch and nothing is
			// written.
			if (file.createNewFile() == false)
				throw new IOException(
						"[JaltaLix]Failed to re-create config file.");

			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(file));
			BufferedWriter bufferedWriter = new BufferedWriter(writer);
			bufferedWriter.write("textures:");
			bufferedWriter.write(myConfig.textures);
			bufferedWriter.newLine();
			bufferedWriter.write("model:");
			bufferedWriter.write(myConfig.model);
			bufferedWriter.newLine();
			bufferedWriter.write("BGM:");
			bufferedWriter.write(Config.BGM);
			bufferedWriter.newLine();
			bufferedWriter.write("enable:");
			bufferedWriter.write(Config.EnableMod ? "on" : "off");
			bufferedWriter.newLine();
			bufferedWriter.write("physics:");
			// Written from Config.phys, the active state, rather than from savePhys.
			bufferedWriter.write(Config.phys ? "on" : "off");
			bufferedWriter.newLine();
			bufferedWriter.write("autoreload:");
			bufferedWriter.write(Config.autoReload ? "on" : "off");
			bufferedWriter.newLine();
			bufferedWriter.write("hardCALC:");
			// Written inverted to match how loadMyConfig reads hardCALC.
			bufferedWriter.write(Config.softCALC ? "off" : "on");
			bufferedWriter.flush();
			bufferedWriter.close();
			writer.close();
		} catch (Exception e) {
			System.out.println("[JaltaLix]Failed to load config file");
			e.printStackTrace();
		}
	}

	@NetworkCheckHandler
	public boolean checker(Map<String, String> versions, Side side) {
		return true;
	}

	@Mod.EventHandler
	public void onServerStarting(FMLServerStartingEvent ev) {
	}

	/**
	 * Discards its argument.
	 */
	public void p(Object s) {}

}
