/*
 * Bone weight that holds four bone indexes and four float weights, all set once in the constructor
 * and read through getters. Nothing here checks or normalizes the weights.
 */
package jaltalix.model.pmx;

import jaltalix.model.BoneWeight;

public class BDEF4 extends BoneWeight {

	private int boneIndex0;
	private int boneIndex1;
	private int boneIndex2;
	private int boneIndex3;
	private float weight0;
	private float weight1;
	private float weight2;
	private float weight3;
	
	/**
	 * All four indexes come before all four weights, so passing the arguments as index and weight
	 * pairs in turn would scramble them.
	 */
	public BDEF4(int b0, int b1, int b2, int b3, float w0, float w1, float w2, float w3) {
		boneIndex0 = b0;
		boneIndex1 = b1;
		boneIndex2 = b2;
		boneIndex3 = b3;
		weight0 = w0;
		weight1 = w1;
		weight2 = w2;
		weight3 = w3;
	}
	
	public int getBoneIndex0() {
		return boneIndex0;
	}

	public int getBoneIndex1() {
		return boneIndex1;
	}

	public int getBoneIndex2() {
		return boneIndex2;
	}

	public int getBoneIndex3() {
		return boneIndex3;
	}

	public float getWeight0() {
		return weight0;
	}

	public float getWeight1() {
		return weight1;
	}

	public float getWeight2() {
		return weight2;
	}

	public float getWeight3() {
		return weight3;
	}

}
