package jaltalix.glsl;

import java.io.File;

public class ShaderGenerator {
	public enum ShaderVersion {
		GLSL110, GLSL150
	}

	public ShaderGenerator(ShaderVersion version) {
	}

	public void setEnableGeomShader(boolean enable) {
	}

	public void addVar(File file) {
	}

	public void addFunc(File file) {
	}

	public void addMain(File file) {
	}
}
