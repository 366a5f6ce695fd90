/*
 * Holds one camera key frame: frame number, distance, location, rotation, view angle, perspective
 * flag and 24 interpolation bytes. getCameraBazier splits those bytes into six fresh 4-byte
 * groups.
 */
package jaltalix.model;

import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;

public class CameraKeyFrame {	
	public long number = -1;
	public float distance = -1;
	public Vector3f location = new Vector3f();
	public Quaternion rotation = new Quaternion();
	public byte[] inter = new byte[24];
	public long view_angle = -1;
	public boolean perspective = false;
	
	public CameraKeyFrame() {
	}
	
	/**
	 * location and rotation are shared with the source, while inter is copied byte by byte into
	 * this frame's own array.
	 */
	public CameraKeyFrame(CameraKeyFrame ckf){
		number=ckf.number;
		distance=ckf.distance;
		location=ckf.location;
		rotation=ckf.rotation;
		for(int i=0;i<inter.length;i++){
			inter[i]=ckf.inter[i];
		}
		view_angle=ckf.view_angle;
		perspective=ckf.perspective;
	}
	
	/**
	 * Groups come out in the order X, Y, Z, R, D, V, each four consecutive bytes; for example
	 * result[2] holds inter[8] to inter[11]. Changing the returned arrays does not change inter.
	 */
	public byte[][] getCameraBazier(){
		byte[] bazierX = new byte[4];
		byte[] bazierY = new byte[4];
		byte[] bazierZ = new byte[4];
		byte[] bazierR = new byte[4];
		byte[] bazierD = new byte[4];
		byte[] bazierV = new byte[4];
		
		bazierX[0] = inter[0];
		bazierX[1] = inter[1];
		bazierX[2] = inter[2];
		bazierX[3] = inter[3];
		bazierY[0] = inter[4];
		bazierY[1] = inter[5];
		bazierY[2] = inter[6];
		bazierY[3] = inter[7];
		bazierZ[0] = inter[8];
		bazierZ[1] = inter[9];
		bazierZ[2] = inter[10];
		bazierZ[3] = inter[11];
		bazierR[0] = inter[12];
		bazierR[1] = inter[13];
		bazierR[2] = inter[14];
		bazierR[3] = inter[15];
		bazierD[0] = inter[16];
		bazierD[1] = inter[17];
		bazierD[2] = inter[18];
		bazierD[3] = inter[19];
		bazierV[0] = inter[20];
		bazierV[1] = inter[21];
		bazierV[2] = inter[22];
		bazierV[3] = inter[23];
		byte[][] result = new byte[6][];
		result[0] = bazierX;
		result[1] = bazierY;
		result[2] = bazierZ;
		result[3] = bazierR;
		result[4] = bazierD;
		result[5] = bazierV;
		return result;
	}
}
