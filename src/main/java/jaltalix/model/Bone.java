/*
 * Models one skeleton bone as a node in a shared bone list: parent is an index into that list, and
 * getID finds this bone's own index by name. updateWorldVectors walks up the parent chain. It
 * composes each bone's transform, or its _HP variant when useHPT is set, onto its parent's world
 * transform, and records finished indices in a list the caller passes in, so parents are computed
 * first. The first world pass also captures the inverse bind pose through setBindingPose.
 * getOffsetTransform then combines that with the current world or physics pose to build the matrix
 * that moves vertices out of bind space.
 */
package jaltalix.model;

import jaltalix.Config;
import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.math.Matrix3f;
import jaltalix.math.Matrix4f;
import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;

import java.util.ArrayList;

public class Bone {
	public String name;
	/**
	 * Index of the parent in the bone list; getParent resolves it, and any index outside the list
	 * makes this bone a root.
	 */
	public int parent;
	int child;
	public int type;
	/**
	 * Index of a bone whose rotation is partly added to this bone's world rotation, weighted by
	 * effectFactor; -1 means none.
	 */
	public int target=-1;
	public float x,y,z;
	public float effectFactor=-1;
	
	public ArrayList<KeyFrame> lowerBodyKeyFrames,upperBodyKeyFrames;
	public int isPhys = 0;
	public boolean isKnee = false;
	/**
	 * Child indices, filled by updateWorldVectors as children are resolved; an index already
	 * present is not added again.
	 */
	public ArrayList<Integer> childs;
	public Matrix4f inverse;
	/**
	 * Negated world position, inverse world rotation and unit scale at bind time; all stay null
	 * until setBindingPose runs.
	 */
	public Vector3f worldBindInversePos;
	public Quaternion worldBindInverseRot;
	public Vector3f worldBindInverseScale;
	public Quaternion IKlastRot;
	public Quaternion IKinverseRot;

	public Vector3f transformPos = new Vector3f();
	public Quaternion transformRot = new Quaternion();
	public Vector3f transformScale = new Vector3f(1,1,1);
	public Vector3f worldPos = new Vector3f();
	public Quaternion worldRot = new Quaternion();
	public Vector3f worldScale = new Vector3f();
	public Vector3f localPos;
	public Quaternion localRot;
	public Vector3f localScale = new Vector3f(1, 1, 1);
	public Vector3f initialPos;
	public Quaternion initialRot;
	public Vector3f initialScale = new Vector3f(1, 1, 1);
	public Quaternion lastTransformRot = new Quaternion();
	public Vector3f lastTransformPos = new Vector3f();
	/**
	 * When set, updateWorldVectors multiplies it in front of the composed world rotation; copies
	 * share this reference.
	 */
	public Quaternion transformRot_SS = null;
	public Quaternion transformRot_HP = new Quaternion();
	public Quaternion lastTransformRot_HP = new Quaternion();
	public Vector3f transformPos_HP = new Vector3f();
	public Vector3f lastTransformPos_HP = new Vector3f();
	/**
	 * Selects the _HP position and rotation instead of transformPos and transformRot when
	 * composing world transforms.
	 */
	public boolean useHPT = false;


	public Vector3f physPos;
	public Quaternion physRot;
	
	/**
	 * Deep-copies the vectors, quaternions, inverse matrix and child list. The key-frame lists are
	 * new lists over the same KeyFrame objects, and transformRot_SS is shared. The IK, physics,
	 * _HP, useHPT and isKnee fields are not copied.
	 */
	public Bone(Bone b){
		name = new String(b.name);
		parent = b.parent;
		child = b.child;
		type = b.type;
		target = b.target;
		x = b.x;
		y = b.y;
		z = b.z;
		
		isPhys = b.isPhys;
		if(b.lowerBodyKeyFrames!=null){
			this.lowerBodyKeyFrames = new ArrayList<KeyFrame>(b.lowerBodyKeyFrames);
		}
		
		if(b.upperBodyKeyFrames!=null){
			this.upperBodyKeyFrames = new ArrayList<KeyFrame>(b.upperBodyKeyFrames);
		}
		
		childs = new ArrayList<Integer>(b.childs);
		inverse = new Matrix4f(b.inverse);
		
		if(b.worldBindInversePos!=null)
			worldBindInversePos = new Vector3f(b.worldBindInversePos);
		
		if(b.worldBindInverseRot!=null)
			worldBindInverseRot = new Quaternion(b.worldBindInverseRot);
		
		if(b.worldBindInverseScale!=null)
			worldBindInverseScale = new Vector3f(b.worldBindInverseScale);
		
		this.transformPos = new Vector3f(b.transformPos);
		this.transformRot = new Quaternion(b.transformRot);
		this.transformScale = new Vector3f(b.transformScale);
		worldPos = new Vector3f(b.worldPos);
		worldRot = new Quaternion(b.worldRot);
		worldScale = new Vector3f(b.worldScale);
		this.localPos = new Vector3f(b.localPos);
		this.localRot = new Quaternion(b.localRot);
		this.localScale = new Vector3f(b.localScale);
		this.initialPos = new Vector3f(b.initialPos);
		this.initialRot = new Quaternion(b.initialRot);
		this.initialScale = new Vector3f(b.initialScale);
		this.effectFactor = b.effectFactor;
		this.transformRot_SS = b.transformRot_SS;
	}

	/**
	 * Starts the initial, local, transform and world positions at (x, y, z) with identity
	 * rotations; the bind inverses and the inverse matrix stay null until set.
	 */
	public Bone(String name, int parent, int child, int type, int target, float x, float y, float z,float effectFactor) {
		this.name = name;
		this.parent = parent;
		this.child = child;
		this.type = type;
		this.target = target;
		this.x = x;
		this.y = y;
		this.z = z;
		this.effectFactor = effectFactor;
		this.childs = new ArrayList<Integer>();
		initialPos = new Vector3f(x, y, z);
		localPos = new Vector3f(initialPos);
		transformPos = new Vector3f(localPos);
		initialRot = new Quaternion();
		localRot = new Quaternion();
		transformRot = new Quaternion(localRot);
		worldPos = new Vector3f(transformPos);
		worldRot = new Quaternion(localRot);
		IKinverseRot = new Quaternion();
		IKlastRot = new Quaternion();
	}
	
	/**
	 * Copies the same way as the copy constructor, but in place; where the source has no key-frame
	 * list or bind inverse, this bone keeps its own earlier one.
	 */
	public void set(Bone b){
		name = new String(b.name);
		parent = b.parent;
		child = b.child;
		type = b.type;
		target = b.target;
		x = b.x;
		y = b.y;
		z = b.z;
		
		isPhys = b.isPhys;
		if(b.lowerBodyKeyFrames!=null){
			this.lowerBodyKeyFrames = new ArrayList<KeyFrame>(b.lowerBodyKeyFrames);
		}
		
		if(b.upperBodyKeyFrames!=null){
			this.upperBodyKeyFrames = new ArrayList<KeyFrame>(b.upperBodyKeyFrames);
		}
		
		childs = new ArrayList<Integer>(b.childs);
		inverse = new Matrix4f(b.inverse);
		
		if(b.worldBindInversePos!=null)
			worldBindInversePos = new Vector3f(b.worldBindInversePos);
		
		if(b.worldBindInverseRot!=null)
			worldBindInverseRot = new Quaternion(b.worldBindInverseRot);
		
		if(b.worldBindInverseScale!=null)
			worldBindInverseScale = new Vector3f(b.worldBindInverseScale);
		
		this.transformPos = new Vector3f(b.transformPos);
		this.transformRot = new Quaternion(b.transformRot);
		this.transformScale = new Vector3f(b.transformScale);
		this.worldPos = new Vector3f(b.worldPos);
		this.worldRot = new Quaternion(b.worldRot);
		this.worldScale = new Vector3f(b.worldScale);
		this.localPos = new Vector3f(b.localPos);
		this.localRot = new Quaternion(b.localRot);
		this.localScale = new Vector3f(b.localScale);
		this.initialPos = new Vector3f(b.initialPos);
		this.initialRot = new Quaternion(b.initialRot);
		this.initialScale = new Vector3f(b.initialScale);
		this.effectFactor = b.effectFactor;
		this.transformRot_SS = b.transformRot_SS;
	}
	
	/**
	 * Returns the offset from the parent's transformPos to this bone's, or null for a root.
	 */
	public Vector3f fixWorldLocalVectors(ArrayList<Bone> Bones){
		Bone b = this.getParent(Bones);
		if(b!=null){
			return transformPos.subtract(b.transformPos);			
		}
		return null;
	}
	
	// Computes world transforms from the parent chain, updating parents first when not yet done.
	public final void updateWorldVectors(PmdFileInfo pfi,ArrayList<Integer> doneParent) {
		ArrayList<Bone> Bones = pfi.Bones;
		Bone p = getParent(Bones);
		if (p != null) {
			Quaternion parent_worldRot = p.worldRot;
			Quaternion targetRot = new Quaternion();
			// The target bone's rotation is blended from identity by effectFactor through nlerp; a
			// target index outside the list leaves targetRot as identity, so it changes nothing.
			if(target>-1 && pfi.Bones.size()>target){
				Bone b = pfi.Bones.get(target);
				if(b!=null){
					targetRot = new Quaternion();
					targetRot.nlerp(useHPT?b.transformRot_HP:b.transformRot, effectFactor);
				}
			}
			// Composes only once the parent's index is in doneParent; otherwise the else branch
			// finishes the parent first.
			if (doneParent.indexOf(p.getID(Bones)) != - 1) {
				if(transformRot_SS!=null){
					if(useHPT ){
						Vector3f v3 = new Vector3f();
						lastTransformRot_HP.toAngleAxis(v3);
						// The order is SS times (parent world times local), so SS is applied
						// outermost, and targetRot is applied last.
						transformRot_SS.mult(parent_worldRot.mult(lastTransformRot_HP), worldRot);
					} else{
						transformRot_SS.mult(parent_worldRot.mult(transformRot), worldRot);
					}
					worldRot.multLocal(targetRot);
				}
				else{ //Default to basic transformations
					parent_worldRot.mult(useHPT?transformRot_HP:transformRot, worldRot); //(parent,child)		
					worldRot.multLocal(targetRot);
				}
				// Position is rotated by the parent's world rotation, scaled by the parent's
				// transformScale, then offset by the parent's world position. For example, a
				// parent at (0,1,0) with identity rotation and unit scale, and a local (0,2,0),
				// give (0,3,0).
				p.worldScale.mult(transformScale, worldScale);
				parent_worldRot.mult(useHPT?transformPos_HP:transformPos, worldPos);
				worldPos.multLocal(p.transformScale);
				worldPos.addLocal(p.worldPos);		
				// Marking this bone done lets its own children compose on top of it in the same
				// pass.
				doneParent.add(getID(Bones));
				if(p.childs.indexOf(this.getID(Bones))==-1)
					p.childs.add(getID(Bones));
			} else {
				p.updateWorldVectors(pfi,doneParent);
				// The parent is done now, so this takes the branch above, with transformRot_SS.
				updateWorldVectors(pfi,doneParent);
			}
		}
		else {
			// A root's world transform is just its transform values.
			worldRot.set(useHPT?transformRot_HP:transformRot);
			worldPos.set(useHPT?transformPos_HP:transformPos);
			worldScale.set(transformScale);
			doneParent.add(getID(Bones));
		}
		// Only the first pass captures the bind pose, so the pose present at that moment becomes
		// the rest pose for skinning.
		if (worldBindInversePos==null) {
			setBindingPose();
		}
	}

	/**
	 * Builds the skinning matrix: rotation is world rotation times inverse bind rotation, and
	 * translation is world position plus that rotation applied to the scaled inverse bind
	 * position. Example: bind world position (0,1,0), current (0,1,0), no rotation, gives
	 * translate (0,1,0)+(0,-1,0)=(0,0,0), an identity matrix. tmp1 and tmp2 serve as result
	 * stores, so rotate and translate alias them.
	 */
	public void getOffsetTransform(Matrix4f outTransform, ArrayList<Bone> Bones) {
		Quaternion tmp1 = new Quaternion(0,0,0,1);
		Vector3f tmp2 = new Vector3f(0,0,0);
		Vector3f translate;
		Quaternion rotate;
		Vector3f scale = this.worldScale.mult(worldBindInverseScale, new Vector3f(0,0,0));
		
		rotate = this.worldRot.mult(worldBindInverseRot, tmp1);
		translate = this.worldPos.add(rotate.mult((scale.mult(worldBindInversePos,tmp2)),tmp2),tmp2);
		
		if(this.isPhys==1){
			
		}
		// With physics on, physRot, and for type 1 also physPos, replace the animated pose; if
		// physRot is null the method returns early and leaves outTransform untouched.
		if(Config.phys){
			if(this.isPhys==1){
				if(physRot==null)return;
				rotate=physRot.mult(worldBindInverseRot,tmp1);
				translate=physPos.add(rotate.mult((scale.mult(worldBindInversePos,tmp2)),tmp2),tmp2);
			}else if(this.isPhys==2){
				if(physRot==null) return;
				rotate=physRot.mult(worldBindInverseRot,tmp1);
				// A type 2 bone takes physPos only when its parent is also type 2 with a physics
				// position; otherwise it uses its animated world position together with the
				// physics rotation.
				Bone p = getParent(Bones);
				if(p!=null && p.isPhys==2 && p.physPos!=null)
					translate=physPos.add(rotate.mult((scale.mult(worldBindInversePos,tmp2)),tmp2),tmp2);
				else
					translate = this.worldPos.add(rotate.mult((scale.mult(worldBindInversePos,tmp2)),tmp2),tmp2);				
			}
		}     
		outTransform.loadIdentity();
		outTransform.setTransform(translate, scale, rotate.toRotationMatrix(new Matrix3f()));
	}
	
	/**
	 * Copies the current transform into the local values and stores the inverse of the current
	 * world pose; bind scale is reset to one on each axis, whatever worldScale holds.
	 */
	public void setBindingPose() {
		localPos.set(transformPos);
		localRot.set(transformRot);
		localScale.set(transformScale);
		if(worldBindInversePos==null){
			worldBindInversePos = new Vector3f();
			worldBindInverseRot = new Quaternion();
			worldBindInverseScale = new Vector3f();
		}

		worldBindInversePos.set(worldPos);
		worldBindInversePos.negateLocal();
		worldBindInverseRot.set(worldRot);
		worldBindInverseRot.inverseLocal();
		worldBindInverseScale.set(Vector3f.UNIT_XYZ);

	}

	/**
	 * Linear scan by name, so two bones with the same name both get the first one's index; with no
	 * match it returns 0, the first index.
	 */
	public int getID(ArrayList<Bone> Bones) { //slow because its a sequential search instead of sort + binary
		int i = 0;
		while(i<Bones.size()){
			if(Bones.get(i).name.equals(this.name))
				return i;
			i++;
		}
		return 0;
	}

	/**
	 * Scans for the entry at index parent; returns null when parent is negative, past the end, or
	 * points at a null entry.
	 */
	public Bone getParent(ArrayList<Bone> Bones) {
		Bone b = null;
		int i = 0;
		while(i<Bones.size()){
			if(parent==i && Bones.get(i)!=null) {	
				b = Bones.get(i);
				break;
			}			
			i++;
		}
		return b;
		
	}
	
}
