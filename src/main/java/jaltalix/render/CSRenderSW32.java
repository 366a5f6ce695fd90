package jaltalix.render;

import jaltalix.glsl.Shader;
import jaltalix.math.Matrix4f;

import java.util.ArrayList;

public class CSRenderSW32 extends CSRender {
	@Override
	public Shader createPrimaryShader() {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public CSRenderHandle loadModel(RenderObject ro) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void unloadModel(CSRenderHandle renderHandle) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void render(String path, CSRenderHandle renderHandle, ArrayList<Matrix4f> boneBuffer) {
		throw new UnsupportedOperationException("not written yet");
	}
}
