package jaltalix.jni;

import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.math.Vector3f;

public class CS_Bullet {
	public static boolean available = false;

	public void initWorld() {
		throw new UnsupportedOperationException("not written yet");
	}

	public void loadModel(PmdFileInfo pfi, Vector3f loc) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void clearWorld() {
		throw new UnsupportedOperationException("not written yet");
	}

	public void stepWorld() {
		throw new UnsupportedOperationException("not written yet");
	}
}
