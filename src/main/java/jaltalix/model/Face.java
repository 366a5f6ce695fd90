/*
 * Holds a face entry's name, type, vertex list and vector list as passed in, without copying them,
 * plus key-frame values and nowFrame, which starts at -1.
 */
package jaltalix.model;

import jaltalix.math.Vector3f;

import java.util.ArrayList;

public class Face {
		public String name;
		public int type;
		public ArrayList<Vertex> vs;
		public ArrayList<Vector3f> max;
		public ArrayList<Float> keyFrame;
		public long nowFrame = -1;
		
		public Face(String name,int type,ArrayList<Vertex> vs,ArrayList<Vector3f> max){
			this.name = name;
			this.type = type;
			this.vs = vs;
			this.max = max;
		}
		
		public Vector3f hasVertex(Vertex v){
			int index = -1;
			if(index!=-1){
				return max.get(index);
			}
			return null;
		}
	}
