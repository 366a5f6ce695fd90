// Stand-in for the host game's TextureAtlasSprite, an icon's place on its atlas texture: here the
// whole texture, 16 pixels square.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.IIcon;

public class TextureAtlasSprite implements IIcon {
	public float func_94209_e() {
		return 0;
	}

	public float func_94212_f() {
		return 1;
	}

	public float func_94206_g() {
		return 0;
	}

	public float func_94210_h() {
		return 1;
	}

	public int func_94211_a() {
		return 16;
	}

	public int func_94216_b() {
		return 16;
	}
}
