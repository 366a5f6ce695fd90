/*
 * Holds a loaded model: its name, comment, geometry, bones, IK chains, faces, morphs and physics
 * lists. It also keeps named bone references, pose limits and per-part rotations that other code
 * updates. IK lookups match bones by name. Dump releases textures from the first geometry's
 * materials.
 */
package jaltalix.io.pmd;

import jaltalix.jni.CS_Bullet;
import jaltalix.math.Quaternion;
import jaltalix.model.Bone;
import jaltalix.model.Constraint;
import jaltalix.model.Face;
import jaltalix.model.Geometry;
import jaltalix.model.IK;
import jaltalix.model.Joint;
import jaltalix.model.Material;
import jaltalix.model.RigidBody;
import jaltalix.model.Vertex;
import jaltalix.model.pmx.pmxMorph;

import java.util.ArrayList;

import net.minecraft.entity.EntityLivingBase;

public class PmdFileInfo {

    public String name;
    public String comment;
    public ArrayList<Geometry> Geometrys = new ArrayList<Geometry>();
    public ArrayList<Joint> Joints = new ArrayList<Joint>();
    public ArrayList<Bone> Bones = new ArrayList<Bone>();
    public ArrayList<IK> IKs = new ArrayList<IK>();
    public ArrayList<Face> Faces = new ArrayList<Face>();
    public ArrayList<Constraint> constraints;
    public ArrayList<RigidBody> rigidbodies;
    public ArrayList<pmxMorph> morph;
    public ArrayList<String> fileList;
    /**
     * Both vertex buffers stay null until something assigns them.
     */
    public Vertex[] firstVertexBuffer = null;
    public Vertex[] secondVertexBuffer = null;
    public Bone Item;
    public Bone Head;
    public Bone ub;
    public Bone ub1;
    public Bone lb;
    public Bone armL;
    public Bone armR;
    public Bone Camera;
    public Bone Back;
    public Bone Handle;

    public CS_Bullet phys;

    /**
     * Only materials of the first geometry are unloaded. A null or empty list returns at once
     * without touching any texture.
     */
    public void Dump() {
        if (Geometrys == null || Geometrys.size() <= 0) return;
        ArrayList<Material> mats = Geometrys.get(0).Materials;
        for (int i = 0; i < mats.size(); i++) {
            mats.get(i).unloadTexture();
        }
    }

    /**
     * Returns the first IK whose child list holds a bone named like b, or null.
     */
    public IK getIKlist(Bone b) {
        for (int i = 0; i < IKs.size(); i++)
            for (int j = 0; j < IKs.get(i).childs.size(); j++)
                if (IKs.get(i).childs.get(j).name.equals(b.name))
                    return IKs.get(i);
        return null;
    }

    /**
     * IKs with no children are skipped, because the end test runs inside the child loop.
     */
    public boolean isIKend(Bone b) {
        for (int i = 0; i < IKs.size(); i++)
            for (int j = 0; j < IKs.get(i).childs.size(); j++)
                if (IKs.get(i).end.name.equals(b.name))
                    return true;
        return false;
    }

    /**
     * True when b's name matches a child or the target of an IK that has at least one child.
     */
    public boolean isIK(Bone b) {
        for (int i = 0; i < IKs.size(); i++)
            for (int j = 0; j < IKs.get(i).childs.size(); j++)
                if (IKs.get(i).childs.get(j).name.equals(b.name) || IKs.get(i).target.name.equals(b.name))
                    return true;
        return false;
    }


    public EntityLivingBase elb;


    public int upperBodyMaxK = 0;
    public int lowerBodyMaxK = 0;
    public boolean singleBone = true;
    /**
     * Head pitch defaults to the range -25 to 75, while the yaw limits and eye limits default to
     * 0.
     */
    public int headMaxPitch = 75;
    public int headMinPitch = -25;
    public int headMaxYaw, headMinYaw;
    public int eyeMaxPitch = 0;
    public int eyeMinpitch = 0;
    public int eyeMaxYaw, eyeMinYaw;

    /**
     * Every rotation starts as (0,0,0,1), with w last, which means no rotation.
     */
    public Quaternion upperBodyRot = new Quaternion(0, 0, 0, 1);
    public Quaternion upperBodyRot1 = new Quaternion(0, 0, 0, 1);
    public Quaternion lowerBodyRot = new Quaternion(0, 0, 0, 1);

    public Quaternion headRot = new Quaternion(0, 0, 0, 1);
    public Quaternion armRotL = new Quaternion(0, 0, 0, 1);
    public Quaternion armRotR = new Quaternion(0, 0, 0, 1);
    public Quaternion eyeRot = new Quaternion(0, 0, 0, 1);
    public Quaternion HandleRot = new Quaternion(0, 0, 0, 1);

}
