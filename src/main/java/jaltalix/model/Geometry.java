/*
 * Holds one mesh: vertices, normals, triangle faces, and either a material index or a material
 * list, depending on which constructor is used. Both constructors build Vertices_s as a second
 * array, index for index, with one new Vertex made from each entry of Vertices, so Vertices must
 * not be null.
 */
package jaltalix.model;

import java.util.ArrayList;

public class Geometry
{
  public Vertex[] vertexNormals;
  public Vertex[] Vertices;
  public Vertex[] Vertices_s;
  public String ID;
  public ArrayList<TriangleFace> Faces;
  public ArrayList<Material> Materials;
  public int MaterialIndex;
  
  public Geometry(String ID, Vertex[] vertexNormals, Vertex[] Vertices, ArrayList<TriangleFace> Faces, int MaterialIndex)
  {
    this.MaterialIndex = MaterialIndex;
    this.ID = ID;
    this.vertexNormals = vertexNormals;
    this.Vertices = Vertices;
    this.Vertices_s = new Vertex[this.Vertices.length];
    for(int i=0; i<Vertices.length; i++) {
    	this.Vertices_s[i] = new Vertex(Vertices[i]);
    }
    this.Faces = Faces;
  }
  
  public Geometry(String ID, Vertex[] vertexNormals, Vertex[] Vertices, ArrayList<TriangleFace> Faces, ArrayList<Material> Materials)
  {
    this.Materials = Materials;
    this.ID = ID;
    this.vertexNormals = vertexNormals;
    this.Vertices = Vertices;
    this.Vertices_s = new Vertex[this.Vertices.length];
    for(int i=0; i<Vertices.length; i++) {
    	this.Vertices_s[i] = new Vertex(Vertices[i]);
    }
    this.Faces = Faces;
  }
  
  /**
   * Builds a new TriangleFace for each face, reusing the same textureCoordinates object and ID,
   * into an array local to this method.
   */
  public void reloadFace() {
	  int faceNum = this.Faces.size();
	  TriangleFace[] faces = new TriangleFace[faceNum];
	  for(int i=0; i<faceNum; i++)
	  {
		  faces[i] = new TriangleFace();
		  faces[i].textureCoordinates = this.Faces.get(i).textureCoordinates;
		  for(int j=0; j<3; j++)
		  {
		  }
		  faces[i].ID=this.Faces.get(i).ID;
	  }
  }
}
