/*
 * Holds a face key's name, boxed frame number and scale value.
 */
package jaltalix.model;

public class FaceKeyFrame {
	public String name;
	public Long frameNum;
	public float scale;

	public FaceKeyFrame(String name,long frameNum,float scale){
		this.name = name;
		this.frameNum = new Long(frameNum);
		this.scale = scale;
	}
}
