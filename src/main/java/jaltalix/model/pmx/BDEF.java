/*
 * Bone weight that carries one bone index and no weight value.
 */
package jaltalix.model.pmx;

import jaltalix.model.BoneWeight;

public class BDEF extends BoneWeight {
	
	private int boneIndex;
	public BDEF(int b) {
		this.boneIndex = b;
	}
	
	public int getBoneIndex() {
		return boneIndex;
	}
}
