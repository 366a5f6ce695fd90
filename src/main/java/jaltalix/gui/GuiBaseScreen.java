package jaltalix.gui;

import net.minecraft.client.gui.GuiScreen;

public class GuiBaseScreen extends GuiScreen {
	public static void showGuiScreen(GuiScreen screen) {
		throw new UnsupportedOperationException("not written yet");
	}
}
