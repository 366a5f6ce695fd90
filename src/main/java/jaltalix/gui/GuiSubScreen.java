/*
 * A base for screens that return to a parent. It adds a back button with id 0, sized by screen
 * proportions, and shows the parent through GuiBaseScreen.showGuiScreen when that button fires. It
 * also forwards func_146281_b to the parent if there is one.
 */
package jaltalix.gui;

import jaltalix.event.KeyInputHandler;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

public abstract class GuiSubScreen extends GuiScreen
{
	protected final GuiScreen parentScreen;
	protected static final int BTN_BACK = 0;

	public GuiSubScreen(GuiScreen parent) {
		parentScreen = parent;
	}

	@Override
	protected void func_146284_a(GuiButton button) {
		switch (button.field_146127_k) {
		case BTN_BACK:
			GuiBaseScreen.showGuiScreen(this.parentScreen);
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void func_73866_w_() {
		this.field_146292_n.add(new GuiButton(BTN_BACK, (int)(this.field_146294_l * 0.82), (int)(this.field_146295_m * 0.035), (int)(this.field_146294_l * 0.10), 20, "\u2190"));
	}

	public boolean func_73868_f() {
		return true;
	}

	@Override
	protected void func_73869_a(char typedChar, int keyCode) {
		super.func_73869_a(typedChar, keyCode);

		// When the key code of KeyInputHandler.showmsKeyBinding is pressed, it calls
		// func_147108_a(null) and func_71381_h on field_146297_k and clears
		// KeyInputHandler.available.
		if (keyCode == KeyInputHandler.showmsKeyBinding.func_151463_i()) {
			this.field_146297_k.func_147108_a(null);

			field_146297_k.func_71381_h();
			KeyInputHandler.available = false;
		}
	}
	
    @Override
    public void func_146281_b() {
    	if (parentScreen != null) {
    		this.parentScreen.func_146281_b();
    	}
    }
}
