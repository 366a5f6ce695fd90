/*
 * Skins one vertex on the CPU. Face morph offsets are first added to the source position. The
 * position and normal are then transformed by bone offset matrices chosen by the vertex's weight
 * type: one bone, two, four, or spherical SDEF. The bone and face lists passed to the constructor
 * are indexed directly by the weight's bone indices and the vertex's face ids.
 */
package jaltalix.animation;

import jaltalix.math.Matrix4f;
import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;
import jaltalix.model.Bone;
import jaltalix.model.Face;
import jaltalix.model.Vertex;
import jaltalix.model.pmx.BDEF;
import jaltalix.model.pmx.BDEF2;
import jaltalix.model.pmx.BDEF4;
import jaltalix.model.pmx.SDEF;

import java.util.ArrayList;

public class VmdHelper {

    /**
     * Replaced by the constructor's lists; bone indices taken from vertex weights must be valid
     * positions in bs.
     */
    ArrayList<Bone> bs = new ArrayList<Bone>();
    ArrayList<Face> fs = new ArrayList<Face>();

    static final String law = "JaltaLix is Copyright (c) 2014 by modmaker";

    private class BoneLink {
    }

    public VmdHelper(ArrayList<Bone> j,ArrayList<Face> f) {
        bs = j;
        fs = f;
    }

    /**
     * souV is only read; every result is written into resV, and resV stays unchanged for a BDEF
     * vertex whose bone is null.
     */
    public void UpdateVertex(Vertex souV, Vertex resV, int index) {
        float vtx = souV.x;
        float vty = souV.y;
        float vtz = souV.z;
        float vtnx = souV.nx;
        float vtny = souV.ny;
        float vtnz = souV.nz;

        // Each listed face adds its stored offset scaled by its current frame weight. For example,
        // an offset of (0,1,0) at weight 0.5 raises y by 0.5. Face ids beyond fs, a nowFrame of -1
        // and frames past the keyframe list are skipped.
        if(resV.isFaceV){
            ArrayList<Integer> vfs = resV.Faces;
            ArrayList<Vector3f> vms = resV.Maxs;
            for(int i=0; i<vfs.size(); i++){
                if(vfs.get(i)<fs.size()){
                    Face f = fs.get(vfs.get(i));
                    // The offset is copied so that multLocal does not scale the stored value.
                    Vector3f max = new Vector3f(vms.get(i));

                    if(f.nowFrame!=-1 && f.keyFrame.size()>f.nowFrame) {
                        if(f.keyFrame.get((int)f.nowFrame)!=null){
                            float s = f.keyFrame.get((int)f.nowFrame);
                            max.multLocal(s);
                            vtx += max.x;
                            vty += max.y;
                            vtz += max.z;
                        }
                    }
                }
            }
        }

        if(souV.boneWeight instanceof BDEF){
            BDEF bdef = (BDEF)souV.boneWeight;
            Bone fb = bs.get(bdef.getBoneIndex());
            if(fb !=null){
                float rx = 0.0F;
                float ry = 0.0F;
                float rz = 0.0F;
                float rnx = 0.0F;
                float rny = 0.0F;
                float rnz = 0.0F;

                // A single-bone vertex is fully bound to its bone, so the weight is 1.
                float weight = 1.0F;

                Matrix4f mat = new Matrix4f();
                fb.getOffsetTransform(mat, bs);
                rx = (mat.m00 * vtx + mat.m01 * vty + mat.m02 * vtz + mat.m03) * weight;
                ry = (mat.m10 * vtx + mat.m11 * vty + mat.m12 * vtz + mat.m13) * weight;
                rz = (mat.m20 * vtx + mat.m21 * vty + mat.m22 * vtz + mat.m23) * weight;

                resV.x = rx;
                resV.y = ry;
                resV.z = rz;

                // Clearing the translation makes the m03 terms zero, so the normal is only rotated
                // and scaled, never moved.
                mat.setTranslation(new Vector3f(0.0F, 0.0F, 0.0F));

                rnx = (mat.m00 * vtnx + mat.m01 * vtny + mat.m02 * vtnz + mat.m03) * weight;
                rny = (mat.m10 * vtnx + mat.m11 * vtny + mat.m12 * vtnz + mat.m13) * weight;
                rnz = (mat.m20 * vtnx + mat.m21 * vtny + mat.m22 * vtnz + mat.m23) * weight;

                resV.nx = rnx;
                resV.ny = rny;
                resV.nz = rnz;
            }
        }else if(souV.boneWeight instanceof BDEF2){
            BDEF2 bdef2 = (BDEF2)souV.boneWeight;

            float rx = 0.0F;
            float ry = 0.0F;
            float rz = 0.0F;
            float rnx = 0.0F;
            float rny = 0.0F;
            float rnz = 0.0F;

            float rrtx = 0.0F;
            float rrtnx = 0.0F;
            float rrty = 0.0F;
            float rrtny = 0.0F;
            float rrtz = 0.0F;
            float rrtnz = 0.0F;
            // Bone0 gets the stored weight and bone1 gets the rest: 0.75 gives 0.25 to bone1. The
            // first iteration's result is saved in rrt* and added to the second's.
            for(int i=0; i<2; i++) {
                Bone fb = null;
                if(i==0){
                    fb = bs.get(bdef2.getBoneIndex0());
                }else{
                    fb = bs.get(bdef2.getBoneIndex1());
                }

                float weight = 0.0F;
                if(i==0){
                    weight = bdef2.getWeight();
                }else{
                    weight = 1-bdef2.getWeight();
                }
                rx = 0.0F;ry = 0.0F;rz = 0.0F;

                Matrix4f mat = new Matrix4f();
                fb.getOffsetTransform(mat, bs);
                rx += (mat.m00 * vtx + mat.m01 * vty + mat.m02 * vtz + mat.m03) * weight;
                ry += (mat.m10 * vtx + mat.m11 * vty + mat.m12 * vtz + mat.m13) * weight;
                rz += (mat.m20 * vtx + mat.m21 * vty + mat.m22 * vtz + mat.m23) * weight;
                mat.setTranslation(new Vector3f(0.0F, 0.0F, 0.0F));
                rnx = (mat.m00 * vtnx + mat.m01 * vtny + mat.m02 * vtnz + mat.m03) * weight;
                rny = (mat.m10 * vtnx + mat.m11 * vtny + mat.m12 * vtnz + mat.m13) * weight;
                rnz = (mat.m20 * vtnx + mat.m21 * vtny + mat.m22 * vtnz + mat.m23) * weight;
                if(i==0) {
                    rrtnx = rnx;
                    rrtny = rny;
                    rrtnz = rnz;
                    rrtx = rx;
                    rrty = ry;
                    rrtz = rz;
                }else{
                    rnx += rrtnx;
                    rny += rrtny;
                    rnz += rrtnz;
                    rx += rrtx;
                    ry += rrty;
                    rz += rrtz;
                }
            }
            resV.nx = rnx;
            resV.ny = rny;
            resV.nz = rnz;
            resV.x = rx;
            resV.y = ry;
            resV.z = rz;

        }else if(souV.boneWeight instanceof BDEF4){
            BDEF4 bdef4 = (BDEF4)souV.boneWeight;
            int[] bones = {bdef4.getBoneIndex0(), bdef4.getBoneIndex1(), bdef4.getBoneIndex2(), bdef4.getBoneIndex3()};
            float[] weights = {bdef4.getWeight0(), bdef4.getWeight1(), bdef4.getWeight2(), bdef4.getWeight3()};

            float rx = 0.0F;
            float ry = 0.0F;
            float rz = 0.0F;
            float rnx = 0.0F;
            float rny = 0.0F;
            float rnz = 0.0F;
            // Each bone's weighted result is added up, as for BDEF2 but over four bones.
            for(int i=0; i<4; i++) {
                float weight = weights[i];
                // Slots with zero weight or a negative index are skipped. Normals use only the 3×3
                // part, so translation never enters them.
                if(weight == 0.0F || bones[i] < 0) {
                    continue;
                }
                Matrix4f mat = new Matrix4f();
                bs.get(bones[i]).getOffsetTransform(mat, bs);
                rx += (mat.m00 * vtx + mat.m01 * vty + mat.m02 * vtz + mat.m03) * weight;
                ry += (mat.m10 * vtx + mat.m11 * vty + mat.m12 * vtz + mat.m13) * weight;
                rz += (mat.m20 * vtx + mat.m21 * vty + mat.m22 * vtz + mat.m23) * weight;
                rnx += (mat.m00 * vtnx + mat.m01 * vtny + mat.m02 * vtnz) * weight;
                rny += (mat.m10 * vtnx + mat.m11 * vtny + mat.m12 * vtnz) * weight;
                rnz += (mat.m20 * vtnx + mat.m21 * vtny + mat.m22 * vtnz) * weight;
            }
            resV.nx = rnx;
            resV.ny = rny;
            resV.nz = rnz;
            resV.x = rx;
            resV.y = ry;
            resV.z = rz;

        }else if(souV.boneWeight instanceof SDEF){
            SDEF sdef = (SDEF)souV.boneWeight;

            Bone b0 = bs.get(sdef.getBoneIndex0());
            Bone b1 = bs.get(sdef.getBoneIndex1());
            float weight0 = sdef.getWeight();
            float weight1 = 1-sdef.getWeight();

            Matrix4f mat0 = new Matrix4f();
            Matrix4f mat1 = new Matrix4f();
            b0.getOffsetTransform(mat0, bs);
            b1.getOffsetTransform(mat1, bs);

            if(sdef.getBoneIndex1()==55) {}

            // A linear blend of the two offset matrices, used below only for the normal.
            Matrix4f tempMatrix = mat0.mult(weight0).add(mat1.mult(weight1));
            //SDEF用的变形后顶点坐标和原始法线坐标
            Vector3f mv = new Vector3f(vtx, vty, vtz);
            Vector3f mnv = new Vector3f(souV.nx, souV.ny, souV.nz);

            Vector3f sdefRW0 = sdef.getRW0();
            Vector3f sdefRW1 = sdef.getRW1();

            Matrix4f m4f0 = new Matrix4f();
            m4f0.setRotationQuaternion(b0.worldRot);
            m4f0.setScale(1, 1, 1);

            Matrix4f m4f1 = new Matrix4f();
            m4f1.setRotationQuaternion(b1.worldRot);
            m4f1.setScale(1, 1, 1);

            // RW0 and RW1 are rotated by each bone's world rotation.
            Vector3f vector= m4f0.multNormal(sdefRW0, null);
            Vector3f vector2 = m4f1.multNormal(sdefRW1, null);

            Vector3f vector3 = mat0.mult(sdef.getC());
            Vector3f vector4 = mat1.mult(sdef.getC());

            if(sdef.getBoneIndex1()==55) {}

            // The blended centre is C + w0·(M0·C − C + 0.5·R0) + w1·(M1·C − C + 0.5·R1), where R0
            // and R1 are the rotated RW points.
            Vector3f vector5 = vector3
                    .subtract(sdef.getC())
                    .add(vector.mult(0.5f))
                    .mult(weight0)
                    .add
                            (vector4
                                    .subtract(sdef.getC())
                                    .add(vector2.mult(0.5f))
                                    .mult(weight1))
                    .add(sdef.getC());

            Matrix4f matrix = new Matrix4f();
            matrix.setRotationQuaternion(new Quaternion().slerp(m4f0.toRotationQuat(), m4f1.toRotationQuat(), weight1));
            Matrix4f matrixT = new Matrix4f();
            // Slerps the rotations of the two offset matrices by weight1, so a weight of 0.5 lands
            // halfway between them.
            matrixT.setRotationQuaternion(new Quaternion().slerp(mat0.toRotationQuat(), mat1.toRotationQuat(), weight1));

            // The vertex is rotated about C by the blended rotation and then placed relative to
            // the blended centre.
            mv = matrixT.multNormal(mv.subtract(sdef.getC()), null).add(vector5);

            // The normal uses the linear blend with its translation removed, not the slerped
            // rotation.
            tempMatrix.setTranslation(new Vector3f(0.0F, 0.0F, 0.0F));
            mnv = tempMatrix.mult(mnv);

            resV.nx = mnv.x;
            resV.ny = mnv.y;
            resV.nz = mnv.z;
            resV.x = mv.x;
            resV.y = mv.y;
            resV.z = mv.z;
        }

    }


}
