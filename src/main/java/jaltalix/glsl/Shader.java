package jaltalix.glsl;

import jaltalix.Config;
import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.model.Material;

import net.minecraft.client.renderer.OpenGlHelper;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL32;

/**
 * A linked GLSL program. build compiles the stages, lets preInitShaderInput bind attribute slots,
 * links, then lets initShaderInput look up the uniforms.
 */
public abstract class Shader {
	/**
	 * One generator per stage, in the order of the types in build.
	 */
	private final ShaderGenerator[] stages;
	/**
	 * 0 means no program until build has run.
	 */
	protected int program = 0;
	/**
	 * -1 until build. GL ignores uniform calls at location -1, so a program without these uniforms
	 * still draws.
	 */
	private int boneTexture = -1;
	private int boneTextureWidth = -1;

	protected Shader(ShaderGenerator... stages) {
		this.stages = stages;
	}

	public abstract void use(double lightX, double lightY, double lightZ);

	public abstract void bindSpa(int spaType);

	public abstract void bindMaterial(String path, Material material, PmdFileInfo pfi);

	protected abstract void preInitShaderInput(int id);

	protected abstract void initShaderInput(int id);

	/**
	 * The stages are vertex, fragment and, when given, geometry. Throws with the driver's log when
	 * a stage does not compile or the program does not link.
	 */
	public Shader build() {
		// At most three stages: index i picks the type.
		int[] types = { GL20.GL_VERTEX_SHADER, GL20.GL_FRAGMENT_SHADER, GL32.GL_GEOMETRY_SHADER };
		program = GL20.glCreateProgram();
		for (int i = 0; i < stages.length; i++) {
			int s = GL20.glCreateShader(types[i]);
			GL20.glShaderSource(s, stages[i].getSource());
			GL20.glCompileShader(s);
			// The log is read up to 4096 characters.
			if (GL20.glGetShaderi(s, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
				throw new IllegalStateException("Shader stage " + i + " does not compile:\n" + GL20.glGetShaderInfoLog(s, 4096));
			}
			GL20.glAttachShader(program, s);
			// Deleting after attaching only marks the shader; GL frees it along with the program.
			GL20.glDeleteShader(s);
		}
		// Attribute locations take effect only if they are bound before linking.
		preInitShaderInput(program);
		GL20.glLinkProgram(program);
		if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
			throw new IllegalStateException("Shader does not link:\n" + GL20.glGetProgramInfoLog(program, 4096));
		}
		// In use while initShaderInput runs, so it may set uniforms as well; the program is
		// released afterwards.
		GL20.glUseProgram(program);
		boneTexture = GL20.glGetUniformLocation(program, "boneTexture");
		boneTextureWidth = GL20.glGetUniformLocation(program, "boneTextureWidth");
		initShaderInput(program);
		GL20.glUseProgram(0);
		return this;
	}

	/** Points the bone sampler at its unit; the program must be in use. */
	void bindBones(int width) {
		// The sampler is given a texture unit number, not a texture name.
		GL20.glUniform1i(boneTexture, ShaderProgram.BONE_TEXTURE_OBJECT);
		// The width goes to the shader as a float.
		GL20.glUniform1f(boneTextureWidth, width);
	}

	/**
	 * Takes two or three stages and adds nothing else.
	 */
	public abstract static class BasicShader extends Shader {
		public BasicShader(ShaderGenerator vertex, ShaderGenerator fragment) {
			super(vertex, fragment);
		}

		protected BasicShader(ShaderGenerator vertex, ShaderGenerator fragment, ShaderGenerator geometry) {
			super(vertex, fragment, geometry);
		}
	}

	/**
	 * Draws a material's diffuse texture (unit 0) times its colour under a light from
	 * Config.lightPos; toon and sphere textures go to their own units.
	 */
	public abstract static class TexturedBasicShader extends BasicShader {
		protected int edgeScale = -1;
		protected int enableLightmap = -1;
		/**
		 * -1 until initShaderInput looks them up.
		 */
		private int texture = -1, useTexture = -1, toonTexture = -1, sphereTexture = -1, spaType = -1, light = -1;

		public TexturedBasicShader(ShaderGenerator vertex, ShaderGenerator fragment) {
			super(vertex, fragment);
		}

		public TexturedBasicShader(ShaderGenerator vertex, ShaderGenerator fragment, ShaderGenerator geometry) {
			super(vertex, fragment, geometry);
		}

		@Override
		protected void initShaderInput(int id) {
			edgeScale = GL20.glGetUniformLocation(id, "edgeScale");
			enableLightmap = GL20.glGetUniformLocation(id, "enableLightmap");
			texture = GL20.glGetUniformLocation(id, "diffuseTexture");
			useTexture = GL20.glGetUniformLocation(id, "useTexture");
			toonTexture = GL20.glGetUniformLocation(id, "toonTexture");
			sphereTexture = GL20.glGetUniformLocation(id, "sphereTexture");
			spaType = GL20.glGetUniformLocation(id, "spaType");
			light = GL20.glGetUniformLocation(id, "lightPos");
		}

		/**
		 * Uses the program; the model is drawn at (lightX, lightY, lightZ), which the light does
		 * not depend on.
		 */
		@Override
		public void use(double lightX, double lightY, double lightZ) {
			GL20.glUseProgram(program);
			GL20.glUniform3f(light, Config.lightPos.x, Config.lightPos.y, Config.lightPos.z);
			// The diffuse texture is on unit 0; toon and sphere use their fixed units.
			GL20.glUniform1i(texture, 0);
			GL20.glUniform1i(toonTexture, ShaderProgram.TOON_TEXTURE_OBJECT);
			GL20.glUniform1i(sphereTexture, ShaderProgram.SPHERE_TEXTURE_OBJECT);
		}

		@Override
		public void bindSpa(int type) {
			GL20.glUniform1i(spaType, type);
		}

		@Override
		public void bindMaterial(String path, Material material, PmdFileInfo pfi) {
			material.path = path;
			// The diffuse texture binds on the base unit; toon and sphere bind at their offsets
			// from it.
			OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
			// Tells the shader whether loadTex bound a texture.
			GL20.glUniform1i(useTexture, material.loadTex() ? 1 : 0);
			// A toon texture is loaded only when toon > 0.
			if (material.toon > 0) {
				OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + ShaderProgram.TOON_TEXTURE_OBJECT);
				material.loadToonTex(pfi);
			}
			if (material.spaFile != null) {
				OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + ShaderProgram.SPHERE_TEXTURE_OBJECT);
				material.loadSphereTex();
			}
			// 0 when there is no sphere file, whatever spaType holds.
			bindSpa(material.spaFile == null ? 0 : material.spaType);
			// The base unit is active again when this returns.
			OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
		}
	}
}
