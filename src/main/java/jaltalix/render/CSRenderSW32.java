/*
 * Keeps, per model, a static index buffer and a streamed vertex buffer. render uploads vertices
 * again only when the model is flagged updated, and otherwise redraws the last upload. loadModel
 * needs a current GL context, since the handle's constructor creates both buffers; unloadModel
 * deletes them.
 */
package jaltalix.render;

import jaltalix.glsl.Shader;
import jaltalix.math.Matrix4f;
import jaltalix.model.Material;
import jaltalix.model.TriangleFace;
import jaltalix.model.Vertex;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import net.minecraft.client.renderer.OpenGlHelper;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;

/**
 * Draws the vertices that AnimationPlayer skinned on the CPU (softCALC): each pass uploads the
 * newest vertex buffer and draws every material's faces with fixed-function GL, so it needs no
 * shader and no bone buffer.
 */
public class CSRenderSW32 extends CSRender {

	/**
	 * Per-model GL state: both buffer names and a reused staging buffer of 8 floats per vertex.
	 */
	public static class CSRenderHandleSW32 extends CSRenderHandle {
		public final RenderObject ro;
		private final int vboElement;
		private final int vboVertex;
		private final FloatBuffer vertexData;
		/**
		 * Stays false until the first upload; render draws nothing before then.
		 */
		private boolean uploaded = false;

		public CSRenderHandleSW32(RenderObject ro) {
			this.ro = ro;
			// Only the first geometry is used, and the indices follow face order, which the
			// material ranges rely on.
			ArrayList<TriangleFace> faces = ro.pfi.Geometrys.get(0).Faces;
			IntBuffer indexes = BufferUtils.createIntBuffer(faces.size() * 3);
			for (TriangleFace face : faces) {
				indexes.put(face.indexes.get(0)).put(face.indexes.get(1)).put(face.indexes.get(2));
			}
			indexes.rewind();
			vboElement = GL15.glGenBuffers();
			GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, vboElement);
			GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indexes, GL15.GL_STATIC_DRAW);
			GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
			vboVertex = GL15.glGenBuffers();
			// 8 floats at 4 bytes each give the 32-byte stride used in render; 1000 vertices need
			// 8000 floats.
			vertexData = BufferUtils.createFloatBuffer(ro.pfi.Geometrys.get(0).Vertices.length * 8);
		}
	}

	/** The fixed-function path draws without a shader. */
	@Override
	public Shader createPrimaryShader() {
		return null;
	}

	@Override
	public CSRenderHandle loadModel(RenderObject ro) {
		return new CSRenderHandleSW32(ro);
	}

	@Override
	public void unloadModel(CSRenderHandle renderHandle) {
		CSRenderHandleSW32 handle = (CSRenderHandleSW32) renderHandle;
		GL15.glDeleteBuffers(handle.vboElement);
		GL15.glDeleteBuffers(handle.vboVertex);
	}

	@Override
	public void render(String path, CSRenderHandle renderHandle, ArrayList<Matrix4f> boneBuffer) {
		CSRenderHandleSW32 handle = (CSRenderHandleSW32) renderHandle;
		RenderObject ro = handle.ro;
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, handle.vboVertex);
		if (ro.updated) {
			ro.bufferLock.readLock().lock();
			Vertex[] vertices = ro.getVertexBuffer(ro.getVertexBufferPointer());
			ro.bufferLock.readLock().unlock();
			// The frame is skipped while the buffer is not filled yet; updated stays true, so the
			// next call tries again.
			if (vertices == null || vertices[vertices.length - 1] == null) {
				GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
				return;
			}
			FloatBuffer data = handle.vertexData;
			// clear makes the whole buffer writable, and flip limits the upload to what was
			// written.
			data.clear();
			for (Vertex v : vertices) {
				data.put(v.x).put(v.y).put(v.z).put(v.nx).put(v.ny).put(v.nz).put(v.U).put(v.V);
			}
			data.flip();
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STREAM_DRAW);
			handle.uploaded = true;
			ro.updated = false;
		}
		if (!handle.uploaded) {
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
			return;
		}
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, handle.vboElement);
		GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
		GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		// Offsets within each 32-byte record: position at 0, normal at 12 (3 floats), UV at 24 (6
		// floats).
		GL11.glVertexPointer(3, GL11.GL_FLOAT, 32, 0L);
		GL11.glNormalPointer(GL11.GL_FLOAT, 32, 12L);
		GL11.glTexCoordPointer(2, GL11.GL_FLOAT, 32, 24L);
		OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
		long start = 0;
		// start counts indices, so the byte offset is start * 4; materials of 300 and 600 indices
		// draw from offsets 0 and 1200.
		for (Material m : ro.pfi.Geometrys.get(0).Materials) {
			// Setting path before loadTex lets the material drop its textures when the path
			// changes.
			m.path = path;
			if (m.loadTex()) {
				GL11.glEnable(GL11.GL_TEXTURE_2D);
			} else {
				GL11.glDisable(GL11.GL_TEXTURE_2D);
			}
			GL11.glColor4f(m.dR, m.dG, m.dB, m.A);
			GL11.glDrawElements(GL11.GL_TRIANGLES, (int) m.indices, GL11.GL_UNSIGNED_INT, start * 4);
			start += m.indices;
		}
		// Resets the colour to white so later drawing isn't tinted.
		GL11.glColor4f(1, 1, 1, 1);
		GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
		GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
		GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
	}
}
