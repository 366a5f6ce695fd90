/*
 * A triangle face given by indexes into shared vertex data, drawn with immediate-mode OpenGL calls
 * that callers wrap in glBegin/glEnd. init gathers the indexed vertices into two lists that
 * addFaceForRender(int) draws. The array overloads draw straight from [position, normal] pairs.
 */
package jaltalix.model;

import jaltalix.math.Vector2f;
import jaltalix.math.Vector3f;

import java.util.ArrayList;

import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.Vec3;

import org.lwjgl.opengl.ARBMultitexture;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public class TriangleFace {
	public int ID = -1;
	public boolean hide = false;
	public ArrayList<Integer> indexes;
	public ArrayList<Vertex> firstVertexBuffer;
	public ArrayList<Vertex> secondVertexBuffer;
	public ArrayList<TextureCoordinate> textureCoordinates;
	
	
	/**
	 * Requires indexes to be set and valid for both arrays; indexes [4,7,2] give firstVertexBuffer
	 * [b1[4], b1[7], b1[2]], holding the same objects.
	 */
	public void init(Vertex[] defaultVertexBuffer1, Vertex[] defaultVertexBuffer2){
		this.firstVertexBuffer = new ArrayList<Vertex>();
		this.secondVertexBuffer = new ArrayList<Vertex>();
		for(int i = 0; i < indexes.size(); i++){
			int index = indexes.get(i);
			firstVertexBuffer.add(defaultVertexBuffer1[index]);
			secondVertexBuffer.add(defaultVertexBuffer2[index]);
		}
	}
	
	/**
	 * Only the first three entries are read, and their order sets the sign: (0,0,0), (1,0,0),
	 * (0,1,0) give (0,0,1), returned in the x, y, z of a position-only Vertex.
	 */
	public Vertex calculateFaceNormal(ArrayList<Vertex> vertex) {
        /**edge1 = v[1] - v[0], edge2 = v[2] - v[0]*/
		Vec3 VecEdge1 = Vec3.func_72443_a(vertex.get(1).x - vertex.get(0).x, vertex.get(1).y - vertex.get(0).y, vertex.get(1).z - vertex.get(0).z);
        Vec3 VecEdge2 = Vec3.func_72443_a(vertex.get(2).x - vertex.get(0).x, vertex.get(2).y - vertex.get(0).y, vertex.get(2).z - vertex.get(0).z);
        /**外積*/
        Vec3 normal = null;
        normal = VecEdge1.func_72431_c(VecEdge2).func_72432_b();

        return new Vertex((float)normal.field_72450_a, (float)normal.field_72448_b, (float)normal.field_72449_c);
    }
	
	public void addFaceForRender(int drawID) {
		ArrayList<Vertex> verts = null;
		// Any drawID but 1 picks the second list; before init both lists are null and nothing is
		// drawn.
		if(drawID == 1){
			verts = firstVertexBuffer;
		} else {
			verts = secondVertexBuffer;
		}
		if(verts == null) return;

		// 一頂点ずつ描画
		for (Vertex v : verts) {
			GL11.glNormal3f(v.nx, v.ny, v.nz);
			// For normal (0,1,0) the dot product is 10, so scalar is 0.5*(1-10) = -4.5.
			float scalar = 0.5f * (1.0f - new Vector3f(5.0f,10.0f, -5.0f).dot(v.nx, v.ny, v.nz));
            // Maps nx, ny from [-1,1] to [0,1], so (-1,1) becomes (0,1).
            Vector2f spaCoord = new Vector2f(v.nx,v.ny).add(new Vector2f(1.0f,1.0f)).mult(0.5f);
            ARBMultitexture.glMultiTexCoord2fARB(GL13.GL_TEXTURE0, v.U, v.V);
            ARBMultitexture.glMultiTexCoord2fARB(GL13.GL_TEXTURE2, 0.0f, scalar);
            ARBMultitexture.glMultiTexCoord2fARB(GL13.GL_TEXTURE3, spaCoord.x, spaCoord.y);
			GL11.glVertex3f(v.x, v.y, v.z);
		}
	}
	public void addFaceForRender(Vector3f[][] vertexBuffer, Tessellator t, Vector3f viewTrans) {
		this.addFaceForRender(vertexBuffer, t, 0.0005f, viewTrans);
	}

	public void addFaceForRender(Vector3f[][] vertexBuffer, Tessellator t, float offset, Vector3f viewTrans) {
		// 一頂点ずつ描画
		for (int i = 0; i < indexes.size(); i++) {
			Vector3f vert = null;
			int index = indexes.get(i);
			vert = vertexBuffer[index][0];
			Vector3f normal = vertexBuffer[index][1];
			// A null position ends the face early, after earlier corners were already sent.
			if( vert == null ) return;
			// Coordinates are matched by corner position i, not by vertex index, so a non-empty
			// list needs one entry per index.
			if (this.textureCoordinates != null && this.textureCoordinates.size() > 0)
			{
				GL11.glNormal3f(normal.x, normal.y, normal.z);
				GL11.glTexCoord2f(this.textureCoordinates.get(i).u, this.textureCoordinates.get(i).v);
				GL11.glVertex3f(vert.x, vert.y, vert.z);
			}else{
				GL11.glNormal3f(normal.x, normal.y, normal.z);
				GL11.glVertex3f(vert.x, vert.y, vert.z);
			}
		}
	}
}
