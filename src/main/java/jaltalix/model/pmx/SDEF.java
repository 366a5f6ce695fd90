/*
 * Bone weight with two bone indexes, one weight and three vectors C, R0 and R1, all fixed by the
 * constructor. RW0 and RW1 start null and are the only fields with setters. Every vector getter
 * returns the stored reference itself, so changes made through it reach this weight.
 */
package jaltalix.model.pmx;

import jaltalix.math.Vector3f;
import jaltalix.model.BoneWeight;

public class SDEF extends BoneWeight {

	private int boneIndex0;
	private int boneIndex1;
	private float weight;
	private Vector3f C;
	private Vector3f R0;
	private Vector3f R1;
	
	private Vector3f RW0;
	private Vector3f RW1;
	
	public Vector3f getRW0() {
		return RW0;
	}
	public void setRW0(Vector3f rW0) {
		RW0 = rW0;
	}
	public Vector3f getRW1() {
		return RW1;
	}
	public void setRW1(Vector3f rW1) {
		RW1 = rW1;
	}
	public SDEF(int b0,int b1,float w,Vector3f C,Vector3f R0,Vector3f R1) {
		boneIndex0 = b0;
		boneIndex1 = b1;
		weight = w;
		this.C = C;
		this.R0 = R0;
		this.R1 = R1;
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
	
	public Vector3f getC() {
		return C;
	}
	
	public Vector3f getR0() {
		return R0;
	}
	
	public Vector3f getR1() {
		return R1;
	}
	
}
