/*
 * Holds one skeleton joint's local position, rotation and scale, and turns them into a world
 * transform by finding its parent by name in a shared joint list. updateWorldVectors works
 * parent-first, using a list of finished joint indices, and records each child's index on its
 * parent. The first such pass saves an inverse bind pose through setBindingPose.
 * getOffsetTransform then combines the current world transform with that saved pose into a matrix,
 * so it needs at least one earlier updateWorldVectors call.
 */
package jaltalix.model;

import jaltalix.math.Matrix3f;
import jaltalix.math.Matrix4f;
import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;

import java.util.ArrayList;

public class Joint {

	public String name;
	public String parent;
	public jaltalix.animation.KeyFrame[] rotF;
	public jaltalix.animation.KeyFrame[] transF;
	public ArrayList<Integer> childs;
	public Matrix4f inverse;
	public float[] rot;
	public float[] trans;
	
	
	public Vector3f localPos = new Vector3f();
	public Quaternion localRot = new Quaternion();
	public Vector3f localScale = new Vector3f(1.0f, 1.0f, 1.0f);
	
	/**
	 * These stay null until the first updateWorldVectors call runs setBindingPose, and
	 * getOffsetTransform reads them without a check.
	 */
	private Vector3f worldBindInversePos;
	private Quaternion worldBindInverseRot;
	private Vector3f worldBindInverseScale;
	
	public Vector3f worldPos = new Vector3f();
	public Quaternion worldRot = new Quaternion();
	public Vector3f worldScale = new Vector3f();
	
	public Quaternion lastRot = new Quaternion();
	
	private int currentWeightSum = 1;
	
	public Vector3f initialPos;
	public Quaternion initialRot;
	
	private Vector3f initialScale = new Vector3f(1.0f, 1.0f, 1.0f);
	
	/**
	 * trans needs at least three values. The rot and trans arrays are stored as given, while
	 * localPos and localRot get their own objects.
	 */
	public Joint(String name, String parent, float[] rot, float[] trans, jaltalix.animation.KeyFrame[] rotF, jaltalix.animation.KeyFrame[] transF) {
		this.rotF = rotF;
		this.transF = transF;
		childs = new ArrayList<Integer>();
		initialPos = new Vector3f(trans[0], trans[1], trans[2]);
		localPos = new Vector3f(initialPos);
		
		initialRot = new Quaternion(rot);
		localRot = new Quaternion(initialRot);
		
		worldPos = new Vector3f(localPos);
		worldRot = new Quaternion(initialRot);
				
		this.name = name;
		this.parent = parent;
		this.rot = rot;
		this.trans = trans;
	}
	
	void setBindingPose(){
		initialPos.set(localPos);
		initialRot.set(localRot);
		initialScale.set(localScale);
		
		if (worldBindInversePos == null){
			worldBindInversePos = new Vector3f();
			worldBindInverseRot = new Quaternion();
			worldBindInverseScale = new Vector3f();
		}
		
		// Position is only negated and rotation inverted, while scale is reset to one rather than
		// inverted.
		worldBindInversePos.set(worldPos);
		worldBindInversePos.negateLocal();
		worldBindInverseRot.set(worldRot);
		worldBindInverseRot.inverseLocal();
		worldBindInverseScale.set(Vector3f.UNIT_XYZ);
	}
	
	public void getOffsetTransform(Matrix4f outTransform, boolean wtf){
		Quaternion tmp1 = new Quaternion(0,0,0,0);
		Vector3f tmp2 = new Vector3f(0,0,0);
		Vector3f tmp3 = new Vector3f(0,0,0);
		
		// translate = worldPos + rotate·(scale·bindInversePos). tmp2 is the output of each nested
		// step, so it is evaluated inside out.
		Vector3f scale = worldScale.mult(worldBindInverseScale, tmp3);
		Quaternion rotate = worldRot.mult(worldBindInverseRot, tmp1);
		Vector3f translate = worldPos.add(rotate.mult(scale.mult(worldBindInversePos, tmp2), tmp2), tmp2);
		
		outTransform.loadIdentity();
		outTransform.setTransform(translate, scale, rotate.toRotationMatrix(new Matrix3f()));
	}
	
	
	public final void updateWorldVectors(ArrayList<Joint> js, ArrayList<Integer> doneParent) {
		
		Joint parent = getParent(js);
		
		if (parent != null) {
			// A parent counts as done once its index is in doneParent; otherwise the else branch
			// processes the parent first.
			if (doneParent.indexOf(parent.getID(js)) != -1){
				parent.worldRot.mult(localRot, worldRot);
				
			    parent.worldScale.mult(localScale, worldScale);
				
				// The local offset is rotated by the parent's world rotation, scaled by the
				// parent's local scale, then moved by the parent's world position.
				parent.worldRot.mult(localPos, worldPos);
				worldPos.multLocal(parent.localScale);
				worldPos.addLocal(parent.worldPos);
				
				doneParent.add(this.getID(js));
				
				// The check keeps repeated passes from adding the same child index twice.
				if (parent.childs.indexOf(this.getID(js)) == -1)
					parent.childs.add(this.getID(js));
			}
			else {
				// Parent not processed yet: update it first
				parent.updateWorldVectors(js, doneParent);
				// The parent is done now, so this takes the branch above and is recorded.
				updateWorldVectors(js, doneParent);
			}
		}
		else {
			// With no joint named as parent, this is a root, and its world transform is its local
			// one.
			worldRot.set(localRot);
			worldPos.set(localPos);
			worldScale.set(localScale);
			doneParent.add(this.getID(js));
		}
		
		// Only the first pass captures the bind pose; later passes leave it unchanged.
		if (worldBindInversePos == null){
			this.setBindingPose();
		}
	}
	
	/**
	 * Returns the index of the first joint with an equal name, or 0 if none matches, which cannot
	 * be told apart from the first joint.
	 */
	public int getID(ArrayList<Joint> js) {
		int id = 0;
		
		for(int i = 0; i < js.size(); i++) {
			if (js.get(i).name.equals(this.name)) {
				id = i;
				break;
			}
		}
		
		return id;
	}
	
	/**
	 * Returns the first joint whose name equals this joint's parent string, or null, which makes
	 * this joint a root.
	 */
	public Joint getParent(ArrayList<Joint> js) {
		Joint parent = null;
		
		for(int i = 0; i < js.size(); i++) {
			if (js.get(i).name.equals(this.parent)) {
				parent = js.get(i);
				break;
			}
		}
		return parent;
	}
}
