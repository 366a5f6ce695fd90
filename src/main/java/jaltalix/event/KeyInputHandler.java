package jaltalix.event;

import jaltalix.gui.GuiBaseScreen;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.InputEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;

/**
 * In game, the showms key opens the motion menu; available is true while it is open.
 */
public class KeyInputHandler {
	/**
	 * Assigned by KeyHandler before this handler is registered.
	 */
	public static KeyBinding showmsKeyBinding;
	public static boolean available = false;

	@SubscribeEvent
	public void onKeyInput(InputEvent.KeyInputEvent event) {
		if (showmsKeyBinding.func_151468_f() && Minecraft.func_71410_x().field_71462_r == null) {
			GuiBaseScreen.showGuiScreen(new GuiBaseScreen());
			// Set only when the menu opens; nothing here clears it.
			available = true;
		}
	}
}
