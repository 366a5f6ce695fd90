// Stand-in for the host game's GuiScreen: a screen with buttons over the game. The game hands it
// LWJGL's key and mouse events; Escape closes it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiScreen extends Gui {
	public Minecraft field_146297_k; // mc
	@SuppressWarnings("rawtypes")
	protected List field_146292_n = new ArrayList(); // buttonList
	public int field_146294_l, field_146295_m; // width, height

	/** setWorldAndResolution */
	public void func_146280_a(Minecraft mc, int width, int height) {
		field_146297_k = mc;
		field_146294_l = width;
		field_146295_m = height;
		field_146292_n.clear();
		func_73866_w_();
	}

	/** initGui */
	public void func_73866_w_() {
	}

	/** drawScreen */
	public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
		for (Object b : field_146292_n) {
			((GuiButton) b).func_146112_a(field_146297_k, mouseX, mouseY);
		}
	}

	/** keyTyped: Escape (key code 1) closes the screen */
	protected void func_73869_a(char typedChar, int keyCode) {
		if (keyCode == 1) {
			field_146297_k.func_147108_a(null);
			field_146297_k.func_71381_h();
		}
	}

	/** mouseClicked: a left click on a button performs its action */
	protected void func_73864_a(int mouseX, int mouseY, int button) {
		if (button == 0) {
			for (Object o : new ArrayList<Object>(field_146292_n)) {
				GuiButton b = (GuiButton) o;
				if (b.func_146116_c(field_146297_k, mouseX, mouseY)) {
					func_146284_a(b);
				}
			}
		}
	}

	/** mouseMovedOrUp: button is -1 for a move */
	protected void func_146286_b(int mouseX, int mouseY, int button) {
	}

	/** actionPerformed */
	protected void func_146284_a(GuiButton button) {
	}

	/** onGuiClosed */
	public void func_146281_b() {
	}

	/** doesGuiPauseGame */
	public boolean func_73868_f() {
		return true;
	}

	/** handleMouseInput: the game hands each mouse event of LWJGL's queue to the open screen. */
	public void func_146274_d() {
		int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
		int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
		if (Mouse.getEventButtonState()) {
			func_73864_a(x, y, Mouse.getEventButton());
		} else {
			func_146286_b(x, y, Mouse.getEventButton());
		}
	}

	/** handleKeyboardInput: the game hands each key event of LWJGL's queue to the open screen. */
	public void func_146282_l() {
		if (Keyboard.getEventKeyState()) {
			func_73869_a(Keyboard.getEventCharacter(), Keyboard.getEventKey());
		}
	}
}
