// Stand-in for the host game's KeyBinding: a named key whose presses the game counts.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

public class KeyBinding {
	public static final List<KeyBinding> ALL = new ArrayList<KeyBinding>();
	private final int keyCode;
	private int pressTime;

	public KeyBinding(String description, int keyCode, String category) {
		this.keyCode = keyCode;
		ALL.add(this);
	}

	/** onTick: a press of keyCode counts for each binding on it */
	public static void func_74507_a(int keyCode) {
		// Counts a press for every binding on keyCode; the host counts only one.
		for (KeyBinding k : ALL) {
			if (k.keyCode == keyCode) {
				k.pressTime++;
			}
		}
	}

	/** getKeyCode */
	public int func_151463_i() {
		return keyCode;
	}

	/** isPressed: takes one counted press */
	public boolean func_151468_f() {
		if (pressTime == 0) {
			return false;
		}
		pressTime--;
		return true;
	}
}
