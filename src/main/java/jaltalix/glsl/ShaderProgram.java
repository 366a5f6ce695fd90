package jaltalix.glsl;

import jaltalix.render.CSRender;

import net.minecraft.client.renderer.OpenGlHelper;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * The shaders of the renderer that CSRender.getRender() chose: the primary one while a shader
 * pack is loaded, the second one without, and the shadow one in a shadow pass. Made on first use,
 * which must be on the GL thread.
 */
public class ShaderProgram {
	/** Texture units, counted from OpenGlHelper.field_77478_a; 1 is the game's lightmap. */
	public static int TOON_TEXTURE_OBJECT = 2;
	public static int SPHERE_TEXTURE_OBJECT = 3;
	public static int BONE_TEXTURE_OBJECT = 4;
	public static int VERTEX_TEXTURE_OBJECT = 5;
	public static int maxTextureWidth;
	public static String shaderPackName = "(none)";
	public static boolean shadersMod = false;

	public static ShaderProgram instance = new ShaderProgram();

	public boolean isShadowPass = false;
	private Shader primary, second, shadow, current;

	private ShaderProgram() {
		// The static instance builds on class load, so the first touch of this class must already
		// be on the GL thread.
		maxTextureWidth = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
		build();
	}

	private void build() {
		CSRender render = CSRender.getRender();
		Shader p = render.createPrimaryShader();
		primary = p == null ? null : p.build();
		// Without a second shader, second is primary itself, so choose() gives primary with or
		// without a pack.
		second = render.hasSecondShader() ? render.createSecondShader().build() : primary;
		// With no shadow shader, choose() falls through to the normal choice in a shadow pass.
		shadow = render.hasShadowShader() ? render.createShadowShader().build() : null;
		current = primary;
	}

	private Shader choose() {
		if (isShadowPass && shadow != null) {
			return shadow;
		}
		// "(none)" and "(internal)" mean no pack is loaded, so they take the second shader.
		return shadersMod && !shaderPackName.equals("(none)") && !shaderPackName.equals("(internal)") ? primary : second;
	}

	public void use(double x, double y, double z) {
		current = choose();
		if (current != null) {
			current.use(x, y, z);
		}
	}

	public void stop() {
		GL20.glUseProgram(0);
	}

	/** Binds the bone matrix texture of the given width to its unit for the current shader. */
	public void bindTMT(int id, int width) {
		OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + BONE_TEXTURE_OBJECT);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		// The base unit is made active again, so later texture binds land on it.
		OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
		if (current != null) {
			current.bindBones(width);
		}
	}

	public Shader getCurrentShader() {
		return current;
	}

	/**
	 * Called from the shaders mod when it loads a pack: the shaders are made again for it.
	 */
	public static void onShadersmodReload(String name) {
		shadersMod = true;
		shaderPackName = name;
		// build also resets current to primary until the next use() chooses again.
		instance.build();
	}
}
