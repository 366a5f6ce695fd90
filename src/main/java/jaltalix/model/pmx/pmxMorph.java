/*
 * Mutable record of one morph. The constructor sets only the two names, the two type codes and
 * offset_size, and every data list stays null until other code assigns it.
 */
package jaltalix.model.pmx;

import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;
import jaltalix.math.Vector4f;

import java.util.ArrayList;

public class pmxMorph {

	public String name;
	public String nameE;
	public int type;
	public int morphType;
	public int offset_size;
	
	/**
	 * This class creates none of these lists, so any reader must null-check a list before using
	 * it. A morph holds only the lists that other code has filled in for it.
	 */
	public ArrayList<Integer> morphIndexes = null;
	public ArrayList<Float> morphScales = null;
	
	public ArrayList<Integer> vertexIndexes = null;
	public ArrayList<Vector3f> vertexTransforms = null;
	
	public ArrayList<Integer> boneIndexes = null;
	public ArrayList<Vector3f> boneTransforms = null;
	public ArrayList<Quaternion> boneRotations = null;
	
	public ArrayList<Vector4f> UVoffsets = null;
	
	public ArrayList<Integer> textureIndexes = null;
	public ArrayList<Byte> textureCalcModes = null;
	
	public ArrayList<float[]> textureDiffuses = null;
	public ArrayList<float[]> textureSpeculars = null;
	public ArrayList<Float> textureSpecularCoefficients = null;
	public ArrayList<float[]> textureAmbients = null;
	
	public ArrayList<float[]> textureEdgeColor = null;
	public ArrayList<Float> textureEdgeSize = null;
	
	public ArrayList<float[]> textureCoefficients = null;
	public ArrayList<float[]> sphereTextureCoefficients = null;
	public ArrayList<float[]> toonTextureCoefficients = null;
	
	/**
	 * The arguments are stored as given, with no check of the type codes or of offset_size.
	 */
	public pmxMorph(String name,String nameE,int type,int morphType,int offset_size) {
		this.name = name;
		this.nameE = nameE;
		this.type = type;
		this.morphType = morphType;
		this.offset_size = offset_size;
	}
}
