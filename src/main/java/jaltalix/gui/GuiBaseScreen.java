package jaltalix.gui;

import jaltalix.CSmanager;
import jaltalix.ModContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Mouse;

/**
 * The motion menu: the .vmd files of JaltaLix/Animations, a row each; a double click on one plays
 * it on the local player. Its back button and the showms key close it.
 */
public class GuiBaseScreen extends GuiSubScreen {
	private GuiSlotList list;
	private final ArrayList<String[]> motions = new ArrayList<String[]>();

	public GuiBaseScreen() {
		super(null);
	}

	/**
	 * Shows a screen; null closes the open one and gives the game the input again.
	 */
	public static void showGuiScreen(GuiScreen screen) {
		Minecraft mc = Minecraft.func_71410_x();
		mc.func_147108_a(screen);
		if (screen == null) {
			mc.func_71381_h();
		}
	}

	@Override
	public void func_73866_w_() {
		super.func_73866_w_();
		motions.clear();
		// list() gives null when the folder is missing or unreadable; the menu is then empty.
		String[] files = new File(ModContainer.classPath + "/JaltaLix/Animations").list();
		if (files != null) {
			// Rows are in case-sensitive name order.
			Arrays.sort(files);
			for (String name : files) {
				// The extension is matched in any case, so .VMD counts too.
				if (name.toLowerCase().endsWith(".vmd")) {
					motions.add(new String[] { name });
				}
			}
		}
		// The list is 60% of the screen wide and 70% high, starting at 20% and 15%, so it is
		// centered across; for a 400 wide screen it spans 80 to 320. Rows are 14 high.
		list = new GuiSlotList(this, field_146297_k, (int) (field_146294_l * 0.6), (int) (field_146295_m * 0.7),
				(int) (field_146294_l * 0.2), (int) (field_146295_m * 0.15), 14, motions);
	}

	@Override
	public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
		list.drawScreen(mouseX, mouseY, partialTicks, 0xFF808080);
		super.func_73863_a(mouseX, mouseY, partialTicks);
	}

	/** A click: the list counts mouse buttons from 1. */
	@Override
	protected void func_73864_a(int mouseX, int mouseY, int button) {
		super.func_73864_a(mouseX, mouseY, button);
		list.mouseDown(mouseX, mouseY, button + 1);
		if (list.doubleSelect == 1 && CSmanager.instance.theplayer != null) {
			// It is cleared at once so the next single click doesn't play the motion again.
			list.doubleSelect = 0;
			CSmanager.instance.theplayer.playAnimation(list.getSelect()[0], false, false);
		}
	}

	@Override
	protected void func_146286_b(int mouseX, int mouseY, int button) {
		// Only buttons 0 and up reach the list.
		if (button >= 0) {
			list.mouseUp(mouseX, mouseY, button + 1);
		}
	}

	/** The wheel scrolls the list a row a notch. */
	@Override
	public void func_146274_d() {
		super.func_146274_d();
		int wheel = Mouse.getEventDWheel();
		if (wheel != 0) {
			// A positive wheel value scrolls up by one row, a negative one down.
			list.scrollBy(wheel > 0 ? -list.slotHeight : list.slotHeight);
		}
	}
}
