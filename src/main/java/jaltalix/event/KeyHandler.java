package jaltalix.event;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.FMLCommonHandler;

import net.minecraft.client.settings.KeyBinding;

import org.lwjgl.input.Keyboard;

/**
 * Registers the showms key (M), which opens the motion menu, and its handler.
 */
public class KeyHandler {
	public KeyHandler() {
		// key.showms and the category are translation keys. M is the default, and players can
		// rebind it.
		KeyInputHandler.showmsKeyBinding = new KeyBinding("key.showms", Keyboard.KEY_M, "key.categories.jaltalix");
		ClientRegistry.registerKeyBinding(KeyInputHandler.showmsKeyBinding);
		// Key input events arrive on the FML bus.
		FMLCommonHandler.instance().bus().register(new KeyInputHandler());
	}
}
