// Stand-in for the host game's FontRenderer: 6 by 8 units a character, the text drawn from an
// image that java.awt renders once per string.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureUtil;

import org.lwjgl.opengl.GL11;

public class FontRenderer {
	private final Map<String, Integer> textures = new HashMap<String, Integer>();

	/** getStringWidth */
	public int func_78256_a(String text) {
		// The game sums each glyph's own width and skips formatting codes; this stub counts 6
		// units for every character, codes included.
		return text.length() * 6;
	}

	/** drawStringWithShadow */
	public int func_78261_a(String text, int x, int y, int color) {
		func_78276_b(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
		return func_78276_b(text, x, y, color);
	}

	/** drawString: a colour with no alpha is drawn opaque */
	public int func_78276_b(String text, int x, int y, int color) {
		if (text.isEmpty()) {
			return x;
		}
		if ((color & 0xFC000000) == 0) {
			color |= 0xFF000000;
		}
		// Unlike the game's font sheet, this stub makes one cached texture per distinct string.
		Integer id = textures.get(text);
		if (id == null) {
			BufferedImage image = new BufferedImage(func_78256_a(text) * 4, 32, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 36));
			g.setColor(Color.WHITE);
			for (int i = 0; i < text.length(); i++) {
				g.drawString(text.substring(i, i + 1), i * 24, 28);
			}
			g.dispose();
			id = TextureUtil.func_110989_a(TextureUtil.func_110996_a(), image, true, true);
			textures.put(text, id);
		}
		int w = func_78256_a(text);
		GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_CURRENT_BIT | GL11.GL_TEXTURE_BIT);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		GL11.glColor4f((color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F, (color & 255) / 255F, (color >>> 24) / 255F);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex3f(x, y, 0);
		GL11.glTexCoord2f(0, 1);
		GL11.glVertex3f(x, y + 8, 0);
		GL11.glTexCoord2f(1, 1);
		GL11.glVertex3f(x + w, y + 8, 0);
		GL11.glTexCoord2f(1, 0);
		GL11.glVertex3f(x + w, y, 0);
		GL11.glEnd();
		GL11.glPopAttrib();
		return x + w;
	}
}
