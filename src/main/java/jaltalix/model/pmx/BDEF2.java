/*
 * Bone weight that pairs two bone indexes with a single float weight. All three values are fixed
 * by the constructor and are only read back through getters.
 */
package jaltalix.model.pmx;

import jaltalix.model.BoneWeight;

public class BDEF2 extends BoneWeight {

	private int boneIndex0;
	private int boneIndex1;
	private float weight;
	
	public BDEF2(int b0,int b1,float w) {
		boneIndex0 = b0;
		boneIndex1 = b1;
		weight = w;
	}
	
	public int getBoneIndex0() {
		return boneIndex0;
	}

	public int getBoneIndex1() {
		return boneIndex1;
	}

	public float getWeight() {
		return weight;
	}
	
}
