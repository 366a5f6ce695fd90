/*
 * Stores one bone's keyframe: a frame number, a translation, a rotation and 64 bytes of
 * interpolation data. The constructors build a normalized Quaternion and a Vector3f from the raw
 * components. getBoneBazier regroups the first 16 bytes into one four-byte curve per channel.
 */
package jaltalix.model;

import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;

public class KeyFrame {

	public String boneName;
	public float x;
	public float y;
	public float z;
	
	public float qx;
	public float qy;
	public float qz;
	public float qw;
	
	public Vector3f trans;
	public Quaternion rot;
	
	public Long frameNum;
	
	// Bone Bezier interpolation data
	public byte[] inter = new byte[64];

	// Control point A, x coordinate
	private int Xax = 0; // X
	private int Yax = 1; // Y
	private int Zax = 2; // Z
	private int Rax = 3; // Rot

	// Control point A, y coordinate
	private int Xay = 4; // X
	private int Yay = 5; // Y
	private int Zay = 6; // Z
	private int Ray = 7; // Rot

	// Control point B, x coordinate
	private int Xbx = 8; // X
	private int Ybx = 9; // Y
	private int Zbx = 10; // Z
	private int Rbx = 11; // Rot

	// Control point B, y coordinate
	private int Xby = 12; // X
	private int Yby = 13; // Y
	private int Zby = 14; // Z
	private int Rby = 15; // Rot
	
	/**
	 * A null inter_ leaves all 64 bytes zero, and more than 64 bytes throws
	 * ArrayIndexOutOfBoundsException. Only rot is normalized; qx..qw keep the raw values.
	 */
	public KeyFrame(String n, long fNum, float xx, float yy, float zz, float qqx, float qqy, float qqz, float qqw, byte[] inter_)
	{
		boneName = new String(n);
		frameNum = new Long(fNum);

		x = xx;
		y = yy;
		z = zz;
		qx = qqx;
		qy = qqy;
		qz = qqz;
		qw = qqw;
		
		int p = 0;
		
		if (inter_ != null)
		for (byte i : inter_)
		{
			inter[p] = i;
			
			p ++;
		}
		
		rot = new Quaternion(qqx, qqy, qqz, qqw);
		rot.normalizeLocal();
		trans = new Vector3f(x, y, z);
	}
	
	/**
	 * Copies every value into new objects, including all 64 interpolation bytes, so the copy
	 * shares no arrays with k.
	 */
	public KeyFrame(KeyFrame k)
	{
		boneName = new String(k.boneName);
		frameNum = new Long(k.frameNum);

		x = k.x;
		y = k.y;
		z = k.z;
		qx = k.qx;
		qy = k.qy;
		qz = k.qz;
		qw = k.qw;
		
		int p = 0;
		
		for (byte i : k.inter)
		{
			inter[p] = i;
			p ++;
		}
		
		rot = new Quaternion(qx, qy, qz, qw);
		rot.normalizeLocal();
		trans = new Vector3f(x, y, z);
	}
	
	/**
	 * Rows are X, Y, Z, rotation, each laid out as [ax, ay, bx, by]. For example, the Y row reads
	 * inter[1], inter[5], inter[9] and inter[13].
	 */
	public byte[][] getBoneBazier() {
		byte[] BazierX = new byte[4];
		byte[] BazierY = new byte[4];
		byte[] BazierZ = new byte[4];
		byte[] BazierR = new byte[4];
		
		BazierX[0] = inter[Xax];
		BazierX[1] = inter[Xay];
		BazierX[2] = inter[Xbx];
		BazierX[3] = inter[Xby];
		
		BazierY[0] = inter[Yax];
		BazierY[1] = inter[Yay];
		BazierY[2] = inter[Ybx];
		BazierY[3] = inter[Yby];
		
		BazierZ[0] = inter[Zax];
		BazierZ[1] = inter[Zay];
		BazierZ[2] = inter[Zbx];
		BazierZ[3] = inter[Zby];
		
		BazierR[0] = inter[Rax];
		BazierR[1] = inter[Ray];
		BazierR[2] = inter[Rbx];
		BazierR[3] = inter[Rby];
		
		// The inner arrays made here are replaced by the four rows assigned below.
		byte[][] result = new byte[4][4];
		
		result[0] = BazierX;
		result[1] = BazierY;
		result[2] = BazierZ;
		result[3] = BazierR; 
		
		
		return result;
	}
}
