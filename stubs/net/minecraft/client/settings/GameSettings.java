// Stand-in for the host game's GameSettings, the options the mod reads.
package net.minecraft.client.settings;

public class GameSettings {
	public int field_74320_O; // thirdPersonView: 0 first person, 1 behind, 2 in front
	public int field_151451_c = 8; // renderDistanceChunks
	public boolean field_74337_g; // anaglyph
	public float field_74334_X = 70.0F; // fovSetting
	public boolean field_74325_U; // debugCamEnable
	public boolean field_74319_N; // hideGUI
	public KeyBinding[] field_74324_K = new KeyBinding[0]; // keyBindings
}
