// Stand-in for the host game's GuiButton: a labelled rectangle that a click inside presses.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiButton extends Gui {
	public int field_146127_k; // id
	public boolean field_146124_l = true; // enabled
	public int field_146128_h, field_146129_i; // xPosition, yPosition
	public int field_146120_f, field_146121_g; // width, height
	public String field_146126_j; // displayString

	public GuiButton(int id, int x, int y, int width, int height, String text) {
		field_146127_k = id;
		field_146128_h = x;
		field_146129_i = y;
		field_146120_f = width;
		field_146121_g = height;
		field_146126_j = text;
	}

	/** drawButton */
	public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
		// A flat grey box with no hover state, unlike the game's textured button.
		func_73734_a(field_146128_h, field_146129_i, field_146128_h + field_146120_f, field_146129_i + field_146121_g, 0xC0606060);
		FontRenderer font = mc.field_71466_p;
		font.func_78261_a(field_146126_j, field_146128_h + (field_146120_f - font.func_78256_a(field_146126_j)) / 2,
				field_146129_i + (field_146121_g - 8) / 2, 0xFFFFFF);
	}

	/** mousePressed: true when enabled and the point is inside */
	public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
		return field_146124_l && mouseX >= field_146128_h && mouseY >= field_146129_i
				&& mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
	}
}
