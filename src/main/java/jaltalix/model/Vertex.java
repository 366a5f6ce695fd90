/*
 * Mesh vertex with position, normal, UV, bone weight data, an edge flag and optional face and Maxs
 * lists. It can send itself to a Tessellator or convert to a Forge obj Vertex that keeps only its
 * position.
 */
package jaltalix.model;

import jaltalix.math.Vector3f;

import java.util.ArrayList;

import net.minecraft.client.renderer.Tessellator;

public class Vertex
{
	public float x;
	public float y;
	public float z;
	public float nx;
	public float ny;
	public float nz;
	public float U;
	public float V;
	public int boneWeightType = -1;
	public BoneWeight boneWeight;
	public boolean edgeFlag;
	/**
	 * BoneID is not copied by the copy constructor.
	 */
	public byte BoneID;
	public boolean isFaceV = false;
	public ArrayList<Integer> Faces;
	public ArrayList<Vector3f> Maxs;
	
	public Vertex(float x, float y) {
		this(x, y, 0.0f);
	}
	
	/**
	 * boneWeight is shared with the source, while Faces and Maxs get new lists holding the same
	 * elements, so adding to one vertex's list leaves the other's alone.
	 */
	public Vertex(Vertex v) {
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
		this.nx = v.nx;
		this.ny = v.ny;
		this.nz = v.nz;
		this.U = v.U;
		this.V = v.V;
		this.boneWeightType = v.boneWeightType;
		this.boneWeight = v.boneWeight;
		this.edgeFlag = v.edgeFlag;
		this.isFaceV = v.isFaceV;
		if(v.Faces != null) this.Faces = new ArrayList<Integer>(v.Faces);
		if(v.Maxs != null) this.Maxs = new ArrayList<Vector3f>(v.Maxs);
	}

	/**
	 * Normal and UV stay 0, boneWeightType stays -1 and boneWeight stays null.
	 */
	public Vertex(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Vertex(float x, float y, float z, float nx, float ny, float nz, float U, float V, int boneWeightType, BoneWeight boneWeight, boolean edgeFlag) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.nx = nx;
		this.ny = ny;
		this.nz = nz;
		this.U = U;
		this.V = V;
		this.boneWeightType = boneWeightType;
		this.boneWeight = boneWeight;
		this.edgeFlag = edgeFlag;
	}
	
	public void addFaceForRender(Tessellator t, float offset) {
		// The passed offset is replaced, so U and V are each shifted by 0.005; U=0.25 is sent as
		// 0.255.
		offset = 0.005f;
		t.func_78375_b(nx, ny, nz);
		float oxU=offset;
		float oxV=offset;
		t.func_78374_a(x, y, z, this.U+oxU , this.V+oxV );
	}
	
	public net.minecraftforge.client.model.obj.Vertex toforgeVertex(){
		return new net.minecraftforge.client.model.obj.Vertex(this.x, this.y,this.z);
	}
}
