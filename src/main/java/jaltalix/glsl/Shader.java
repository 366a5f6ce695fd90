package jaltalix.glsl;

import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.model.Material;

public abstract class Shader {
	public abstract void use(double lightX, double lightY, double lightZ);

	public abstract void bindSpa(int spaType);

	public abstract void bindMaterial(String path, Material material, PmdFileInfo pfi);

	protected abstract void preInitShaderInput(int id);

	protected abstract void initShaderInput(int id);

	public abstract static class BasicShader extends Shader {
		public BasicShader(ShaderGenerator vertex, ShaderGenerator fragment) {
		}
	}

	public abstract static class TexturedBasicShader extends BasicShader {
		protected int edgeScale;
		protected int enableLightmap;

		public TexturedBasicShader(ShaderGenerator vertex, ShaderGenerator fragment) {
			super(vertex, fragment);
		}

		public TexturedBasicShader(ShaderGenerator vertex, ShaderGenerator fragment, ShaderGenerator geometry) {
			super(vertex, fragment);
		}

		@Override
		public void use(double lightX, double lightY, double lightZ) {
			throw new UnsupportedOperationException("not written yet");
		}

		@Override
		public void bindSpa(int spaType) {
			throw new UnsupportedOperationException("not written yet");
		}

		@Override
		public void bindMaterial(String path, Material material, PmdFileInfo pfi) {
			throw new UnsupportedOperationException("not written yet");
		}

		@Override
		protected void initShaderInput(int id) {
			throw new UnsupportedOperationException("not written yet");
		}
	}
}
