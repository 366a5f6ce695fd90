package jaltalix.event;

import net.minecraft.client.settings.KeyBinding;

public class KeyInputHandler {
	public static KeyBinding showmsKeyBinding;
	public static boolean available = false;
}
