/*
 * Holds loaded model data: geometry, joints, bones, IK chains, faces, physics lists and keyframes.
 * Three lookups match a bone against the IK chains by name.
 */
package jaltalix.io.cs;

import jaltalix.jni.CS_Bullet;
import jaltalix.model.Bone;
import jaltalix.model.Constraint;
import jaltalix.model.Face;
import jaltalix.model.FaceKeyFrame;
import jaltalix.model.Geometry;
import jaltalix.model.IK;
import jaltalix.model.Joint;
import jaltalix.model.KeyFrame;
import jaltalix.model.RigidBody;

import java.util.ArrayList;

public class CSfileInfo {

    public ArrayList<Geometry> Geometrys = new ArrayList<Geometry>();
    public ArrayList<Joint> Joints = new ArrayList<Joint>();
    public ArrayList<Bone> Bones = new ArrayList<Bone>();
    public ArrayList<IK> IKs = new ArrayList<IK>();
    public ArrayList<Face> Faces = new ArrayList<Face>();
    public ArrayList<Constraint> constraints;
    public ArrayList<RigidBody> rigidbodies;

    public CS_Bullet phys;
    public KeyFrame[] KeyFrames;
    public FaceKeyFrame[] FaceKeyFrames;

    /**
     * The first IK that lists a child with b's name is returned, or null if none does. Bones match
     * by name, not by identity.
     */
    public IK getIKlist(Bone b){
        for(int i=0;i<IKs.size();i++)
            for(int j=0;j<IKs.get(i).childs.size();j++)
                if(IKs.get(i).childs.get(j).name.equals(b.name))
                    return IKs.get(i);
        return null;
    }
    /**
     * The end name is only tested inside the child loop, so an IK with an empty child list never
     * matches.
     */
    public boolean isIKend(Bone b){
        for(int i=0;i<IKs.size();i++)
            for(int j=0;j<IKs.get(i).childs.size();j++)
                if(IKs.get(i).end.name.equals(b.name))
                    return true;
        return false;
    }
    /**
     * A target match also needs at least one child, since the test runs inside the child loop.
     */
    public boolean isIK(Bone b){
        for(int i=0;i<IKs.size();i++)
            for(int j=0;j<IKs.get(i).childs.size();j++)
                if(IKs.get(i).childs.get(j).name.equals(b.name)||IKs.get(i).target.name.equals(b.name))
                    return true;
        return false;
    }
}
