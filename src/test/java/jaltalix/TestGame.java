package jaltalix;

import jaltalix.jni.CS_Bullet;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Session;

/**
 * A fresh game directory and mod state, as the host sets them up before a test.
 */
public class TestGame {
	/**
	 * Returns mods/JaltaLix, where models/ and Animations/ go.
	 */
	public static File start(File gameDir, String username) {
		Minecraft.func_71410_x().field_71412_D = gameDir;
		Minecraft.func_71410_x().field_71449_j = new Session(username);
		new ModContainer().loadMyConfig();
		// Set after loadMyConfig so values from the file cannot override them.
		Config.softCALC = false;
		Config.phys = false;
		Config.online = false;
		CSmanager.instance = new CSmanager();
		CSmanager.instance.phys = new CS_Bullet();
		return new File(gameDir, "mods/JaltaLix");
	}
}
