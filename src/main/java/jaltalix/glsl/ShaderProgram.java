package jaltalix.glsl;

public class ShaderProgram {
	public static ShaderProgram instance;
	public static int BONE_TEXTURE_OBJECT = 4;
	public static int VERTEX_TEXTURE_OBJECT = 5;
	public static int maxTextureWidth;
	public static String shaderPackName = "(none)";
	public static boolean shadersMod = false;
	public boolean isShadowPass = false;

	public void use(double x, double y, double z) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void stop() {
		throw new UnsupportedOperationException("not written yet");
	}

	public void bindTMT(int id, int width) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Shader getCurrentShader() {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void onShadersmodReload(String name) {
		throw new UnsupportedOperationException("not written yet");
	}
}
