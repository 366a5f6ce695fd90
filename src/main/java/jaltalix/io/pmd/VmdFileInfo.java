/*
 * Holds the contents of a VMD motion file in public fields, with one shared sentinel instance to
 * mark an invalid result.
 */
package jaltalix.io.pmd;

import jaltalix.model.CameraKeyFrame;
import jaltalix.model.FaceKeyFrame;
import jaltalix.model.KeyFrame;

import java.util.ArrayList;

public class VmdFileInfo {
	public String fileName;
	public String version;
	public String modelName;

	public long maxK = 0;
	public long beginPointer = 0;

	public KeyFrame[] KeyFrames;
	public FaceKeyFrame[] FaceKeyFrames;
	public ArrayList<String> effectBones = null;
	public ArrayList<CameraKeyFrame> vmdCamera = null;
	public ArrayList<CameraKeyFrame> VmdCameraKeyFrames = null;

	/**
	 * Test for this sentinel with ==, because equals returns false whenever either side is this
	 * instance.
	 */
	public static final VmdFileInfo INVALID_VMD = new VmdFileInfo();

	@Override
	public boolean equals(Object obj) {
		// the invalid marker never equals anything, not even itself
		if (obj == null || !(obj instanceof VmdFileInfo)
			|| this == INVALID_VMD || obj == INVALID_VMD) {
			return false;
		}

		// Equality is plain object identity, so two instances with identical fields are still
		// unequal.
		return (this == obj);
	}
}
