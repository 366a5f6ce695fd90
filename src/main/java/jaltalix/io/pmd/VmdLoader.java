package jaltalix.io.pmd;

import jaltalix.math.Quaternion;
import jaltalix.model.CameraKeyFrame;
import jaltalix.model.FaceKeyFrame;
import jaltalix.model.KeyFrame;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Reads a VMD motion: bone, face and camera keys, each sorted by frame as FrameStackHelper binds
 * them.
 */
public class VmdLoader {
	private static final String MAGIC = "Vocaloid Motion Data ";

	/**
	 * Returns VmdFileInfo.INVALID_VMD for a file that can't be read as a motion.
	 */
	public static VmdFileInfo load(File file) {
		try {
			return read(new BinaryReader(file), file.getName());
		} catch (IOException e) {
			return VmdFileInfo.INVALID_VMD;
		}
	}

	private static VmdFileInfo read(BinaryReader in, String fileName) throws IOException {
		// fixed stops at the first zero, so the version is only the text after the magic.
		String header = in.fixed(30);
		if (!header.startsWith(MAGIC)) {
			return VmdFileInfo.INVALID_VMD;
		}
		VmdFileInfo vfi = new VmdFileInfo();
		vfi.fileName = fileName;
		vfi.version = header.substring(MAGIC.length());
		// the first version gives the model name 10 bytes, later ones 20
		vfi.modelName = in.fixed(vfi.version.equals("0002") ? 20 : 10);

		vfi.KeyFrames = new KeyFrame[in.i()];
		for (int i = 0; i < vfi.KeyFrames.length; i++) {
			String name = in.fixed(15);
			// Frames are unsigned 32-bit: 0xFFFFFFFF gives 4294967295.
			long frame = in.i() & 0xFFFFFFFFL;
			// Position x y z, then the rotation x y z w; 64 interpolation bytes follow.
			float[] f = in.floats(7);
			vfi.KeyFrames[i] = new KeyFrame(name, frame, f[0], f[1], f[2], f[3], f[4], f[5], f[6], in.bytes(64));
			vfi.maxK = Math.max(vfi.maxK, frame);
		}
		Arrays.sort(vfi.KeyFrames, new Comparator<KeyFrame>() {
			public int compare(KeyFrame a, KeyFrame b) {
				// Arrays.sort is stable for objects, so keys of one frame keep their file order;
				// the same holds at 1051.
				return a.frameNum.compareTo(b.frameNum);
			}
		});

		// A file may end after any section; a missing count gives no keys.
		vfi.FaceKeyFrames = new FaceKeyFrame[in.remaining() >= 4 ? in.i() : 0];
		for (int i = 0; i < vfi.FaceKeyFrames.length; i++) {
			String name = in.fixed(15);
			long frame = in.i() & 0xFFFFFFFFL;
			vfi.FaceKeyFrames[i] = new FaceKeyFrame(name, frame, in.f());
			vfi.maxK = Math.max(vfi.maxK, frame);
		}
		Arrays.sort(vfi.FaceKeyFrames, new Comparator<FaceKeyFrame>() {
			public int compare(FaceKeyFrame a, FaceKeyFrame b) {
				return a.frameNum.compareTo(b.frameNum);
			}
		});

		vfi.vmdCamera = new ArrayList<CameraKeyFrame>();
		int cameraCount = in.remaining() >= 4 ? in.i() : 0;
		for (int i = 0; i < cameraCount; i++) {
			CameraKeyFrame k = new CameraKeyFrame();
			k.number = in.i() & 0xFFFFFFFFL;
			k.distance = in.f();
			k.location = in.v3();
			float[] r = in.floats(3);
			// Camera turns the view by this: the camera's turn undone, with z mirrored as the
			// game's axes are, so yaw first, then pitch, then roll
			k.rotation = new Quaternion().fromAngles(0, 0, -r[2]).mult(new Quaternion().fromAngles(r[0], 0, 0))
					.mult(new Quaternion().fromAngles(0, r[1], 0));
			// 24 interpolation bytes; at 1047 a byte of 0 means perspective on.
			k.inter = in.bytes(24);
			k.view_angle = in.i();
			k.perspective = in.ub() == 0;
			vfi.vmdCamera.add(k);
			vfi.maxK = Math.max(vfi.maxK, k.number);
		}
		java.util.Collections.sort(vfi.vmdCamera, new Comparator<CameraKeyFrame>() {
			public int compare(CameraKeyFrame a, CameraKeyFrame b) {
				return Long.compare(a.number, b.number);
			}
		});
		return vfi;
	}
}
