/*
 * Renders skinned models described by PmdFileInfo through GLSL 1.50 programs. loadModel copies the
 * first geometry's triangle indices, vertex attributes, bone indices, bone weights and SDEF
 * parameters into seven buffer objects behind one vertex array owned by a CSRenderHandleHW32, and
 * unloadModel deletes them again. The primary, second and shadow shaders all bind the same sixteen
 * attribute locations declared below, so one vertex array feeds whichever program is current. A
 * normal render rewrites TMT data and per-vertex morph offsets only when the render object is
 * flagged updated, while the shadow pass regenerates TMT on every call and binds no materials.
 * Each pass issues one glDrawElements per material over consecutive slices of the index buffer.
 */
package jaltalix.render;

import jaltalix.Config;
import jaltalix.ModContainer;
import jaltalix.glsl.Shader;
import jaltalix.glsl.ShaderGenerator;
import jaltalix.glsl.ShaderProgram;
import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.math.Matrix4f;
import jaltalix.math.Vector3f;
import jaltalix.model.Face;
import jaltalix.model.Material;
import jaltalix.model.TriangleFace;
import jaltalix.model.Vertex;
import jaltalix.model.pmx.BDEF;
import jaltalix.model.pmx.BDEF2;
import jaltalix.model.pmx.BDEF4;
import jaltalix.model.pmx.SDEF;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.util.glu.GLU;

public class CSRenderHW32 extends CSRender {
	/**
	 * Attribute locations used both by the glBindAttribLocation calls in every shader and by the
	 * vertex array pointers in CSRenderHandleHW32, so each side always agrees as long as the
	 * values stay unique; 0 to 15 is the full range of 16 attributes a GL 3.x implementation must
	 * support.
	 */
	private static final int vPosition = 0;
	private static final int vNormal = 1;
	private static final int vUV = 2;
	private static final int boneWeightType = 3;
	/**
	 * iBone1 takes location 4 and iBone0 location 5; both the bindings and the pointers refer to
	 * these constants by name, so each attribute still reads its own column of the bone index
	 * buffer.
	 */
	private static final int iBone1 = 4;
	private static final int iBone0 = 5;
	private static final int iBone2 = 6;
	private static final int iBone3 = 7;
	private static final int fBone0Weight = 8;
	private static final int fBone1Weight = 9;
	private static final int fBone2Weight = 10;
	private static final int fBone3Weight = 11;
	/**
	 * Three vec3 attributes that read the nine floats per vertex of the SDEF buffer.
	 */
	private static final int sdefC = 12;
	private static final int sdefR0 = 13;
	private static final int sdefR1 = 14;
	/**
	 * Reads the three morph offset floats per vertex that genFace writes into the face buffer.
	 */
	private static final int vFace = 15;

	/**
	 * Assembles vertex, fragment and geometry sources from var, func and main pieces under
	 * ModContainer.classPath; only the fragment main depends on the selected shader pack.
	 */
	@Override
	public Shader createPrimaryShader() {
		// Shader definition
		ShaderGenerator vsg = new ShaderGenerator(ShaderGenerator.ShaderVersion.GLSL150);
		vsg.setEnableGeomShader(true);
		vsg.addVar(new File(ModContainer.classPath + "/JaltaLix/shaders/common_var_32.vert"));
		vsg.addFunc(new File(ModContainer.classPath + "/JaltaLix/shaders/common_func_32.vert"));
		vsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/common_main.vert"));

		ShaderGenerator fsg = new ShaderGenerator(ShaderGenerator.ShaderVersion.GLSL150);
		fsg.setEnableGeomShader(true);
		String shaderName = ShaderProgram.shaderPackName;
		// With the shaders mod on and a real pack selected, a pack name containing the tested
		// substring, in any case, gets its own fragment main and every other pack shares a
		// fallback; with no pack the ordinary main is used.
		if (ShaderProgram.shadersMod && !shaderName.equals("(none)") && !shaderName.equals("(internal)")) {
			// A shader pack is active: pick the fragment main matching the pack
			fsg.addVar(new File(ModContainer.classPath + "/JaltaLix/shaders/common_var_32.frag"));
			fsg.addFunc(new File(ModContainer.classPath + "/JaltaLix/shaders/common_func_32.frag"));
			if (shaderName.toLowerCase().indexOf("seus") != -1) {
				fsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/seus_main.frag"));
			} else {
				fsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/chocapic13_main.frag"));
			}
		} else {
			fsg.addVar(new File(ModContainer.classPath + "/JaltaLix/shaders/common_var_32.frag"));
			fsg.addFunc(new File(ModContainer.classPath + "/JaltaLix/shaders/common_func_32.frag"));
			fsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/common_main.frag"));
		}

		ShaderGenerator gsg = new ShaderGenerator(ShaderGenerator.ShaderVersion.GLSL150);
		gsg.setEnableGeomShader(true);
		gsg.addVar(new File(ModContainer.classPath + "/JaltaLix/shaders/common_var_32.geom"));
		gsg.addFunc(new File(ModContainer.classPath + "/JaltaLix/shaders/common_func_32.geom"));
		gsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/common_main.geom"));

		// Passing gsg as the third generator adds the geometry stage to the linked program.
		return new Shader.TexturedBasicShader(vsg, fsg, gsg) {

			// Uniform locations, filled in initShaderInput after linking; they hold 0 until then.
			private int glColor;
			private int pureColor;

			// glBindAttribLocation only takes effect at the program's next link, so these calls
			// must run before linking, and each name must match an input declared in the shader
			// sources.
			@Override
			protected void preInitShaderInput(int id) {
				GL20.glBindAttribLocation(id, vPosition, "vPosition");
				GL20.glBindAttribLocation(id, vNormal, "vNormal");

				GL20.glBindAttribLocation(id, vUV, "vUV");

				GL20.glBindAttribLocation(id, boneWeightType, "boneWeightType");
				GL20.glBindAttribLocation(id, iBone1, "iBone1");
				GL20.glBindAttribLocation(id, iBone0, "iBone0");
				GL20.glBindAttribLocation(id, iBone2, "iBone2");
				GL20.glBindAttribLocation(id, iBone3, "iBone3");

				GL20.glBindAttribLocation(id, fBone0Weight, "fBone0Weight");
				GL20.glBindAttribLocation(id, fBone1Weight, "fBone1Weight");
				GL20.glBindAttribLocation(id, fBone2Weight, "fBone2Weight");
				GL20.glBindAttribLocation(id, fBone3Weight, "fBone3Weight");

				GL20.glBindAttribLocation(id, sdefC, "sdefC");
				GL20.glBindAttribLocation(id, sdefR0, "sdefR0");
				GL20.glBindAttribLocation(id, sdefR1, "sdefR1");

				GL20.glBindAttribLocation(id, vFace, "vFace");
			}

			@Override
			protected void initShaderInput(int id) {
				super.initShaderInput(id);
				// A uniform missing from the linked program yields location -1, and GL ignores
				// glUniform calls on -1, so shader pieces that lack glColor or pureColor do not
				// raise errors.
				glColor = GL20.glGetUniformLocation(id, "glColor");
				pureColor = GL20.glGetUniformLocation(id, "pureColor");
			}

			@Override
			public void bindMaterial(String path, Material material, PmdFileInfo pfi) {
				super.bindMaterial(path, material, pfi);
				// Diffuse RGB with the material alpha; pureColor is 1 exactly when material.Dt is
				// null. edgeScale is written per material, so a changed Config.edgeScale applies
				// from the next material bound.
				GL20.glUniform4f(glColor, material.dR, material.dG, material.dB, material.A);
				GL20.glUniform1i(pureColor, (material.Dt == null) ? 1 : 0);
				GL20.glUniform1f(edgeScale, Config.edgeScale);
			}
		};
	}

	@Override
	public boolean hasSecondShader() {
		return true;
	}

	/**
	 * Uses the same inputs and uniforms as the primary shader, but the fragment main is always the
	 * ordinary one whatever pack is selected, and use turns the lightmap off.
	 */
	@Override
	public Shader createSecondShader() {
		ShaderGenerator vsg = new ShaderGenerator(ShaderGenerator.ShaderVersion.GLSL150);
		vsg.setEnableGeomShader(true);
		vsg.addVar(new File(ModContainer.classPath + "/JaltaLix/shaders/common_var_32.vert"));
		vsg.addFunc(new File(ModContainer.classPath + "/JaltaLix/shaders/common_func_32.vert"));
		vsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/common_main.vert"));

		ShaderGenerator fsg = new ShaderGenerator(ShaderGenerator.ShaderVersion.GLSL150);
		fsg.setEnableGeomShader(true);
		fsg.addVar(new File(ModContainer.classPath + "/JaltaLix/shaders/common_var_32.frag"));
		fsg.addFunc(new File(ModContainer.classPath + "/JaltaLix/shaders/common_func_32.frag"));
		fsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/common_main.frag"));

		ShaderGenerator gsg = new ShaderGenerator(ShaderGenerator.ShaderVersion.GLSL150);
		gsg.setEnableGeomShader(true);
		gsg.addVar(new File(ModContainer.classPath + "/JaltaLix/shaders/common_var_32.geom"));
		gsg.addFunc(new File(ModContainer.classPath + "/JaltaLix/shaders/common_func_32.geom"));
		gsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/common_main.geom"));

		return new Shader.TexturedBasicShader(vsg, fsg, gsg) {
			private int glColor;
			private int pureColor;

			@Override
			protected void preInitShaderInput(int id) {
				GL20.glBindAttribLocation(id, vPosition, "vPosition");
				GL20.glBindAttribLocation(id, vNormal, "vNormal");

				GL20.glBindAttribLocation(id, vUV, "vUV");

				GL20.glBindAttribLocation(id, boneWeightType, "boneWeightType");
				GL20.glBindAttribLocation(id, iBone1, "iBone1");
				GL20.glBindAttribLocation(id, iBone0, "iBone0");
				GL20.glBindAttribLocation(id, iBone2, "iBone2");
				GL20.glBindAttribLocation(id, iBone3, "iBone3");

				GL20.glBindAttribLocation(id, fBone0Weight, "fBone0Weight");
				GL20.glBindAttribLocation(id, fBone1Weight, "fBone1Weight");
				GL20.glBindAttribLocation(id, fBone2Weight, "fBone2Weight");
				GL20.glBindAttribLocation(id, fBone3Weight, "fBone3Weight");

				GL20.glBindAttribLocation(id, sdefC, "sdefC");
				GL20.glBindAttribLocation(id, sdefR0, "sdefR0");
				GL20.glBindAttribLocation(id, sdefR1, "sdefR1");

				GL20.glBindAttribLocation(id, vFace, "vFace");
			}

			@Override
			protected void initShaderInput(int id) {
				super.initShaderInput(id);
				glColor = GL20.glGetUniformLocation(id, "glColor");
				pureColor = GL20.glGetUniformLocation(id, "pureColor");
			}

			@Override
			public void bindMaterial(String path, Material material, PmdFileInfo pfi) {
				super.bindMaterial(path, material, pfi);
				GL20.glUniform4f(glColor, material.dR, material.dG, material.dB, material.A);
				GL20.glUniform1i(pureColor, (material.Dt == null) ? 1 : 0);
				GL20.glUniform1f(edgeScale, Config.edgeScale);
			}

			@Override
			public void use(double lightX, double lightY, double lightZ) {
				// Setting enableLightmap after super.use makes 0 the value left in place even if
				// the base call wrote another.
				super.use(lightX, lightY, lightZ);
				// Disable the lightmap in the shader
				GL20.glUniform1i(enableLightmap, 0);
			}
		};
	}

	@Override
	public boolean hasShadowShader() {
		return true;
	}

	@Override
	/**
	 * Shadow shader for HW32
	 * 
	 * @return a shadow shader
	 */
	public Shader createShadowShader() {
		// Lowercased once so every substring test below ignores case; unlike the primary shader
		// there is no shadersMod test, and no geometry stage is added.
		String shaderName = ShaderProgram.shaderPackName.toLowerCase();
		ShaderGenerator vsg = new ShaderGenerator(ShaderGenerator.ShaderVersion.GLSL150);
		vsg.addVar(new File(ModContainer.classPath + "/JaltaLix/shaders/shadow_var.vert"));
		vsg.addFunc(new File(ModContainer.classPath + "/JaltaLix/shaders/shadow_func.vert"));
		// The first matching test wins: names containing either of the first two substrings get
		// one vertex main, names with any of the next three get another, and all others get the
		// fallback.
		if (shaderName.indexOf("seus") != -1 || shaderName.indexOf("airloocke") != -1) {
			vsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/seus_shadow_main.vert"));
		} else if (shaderName.indexOf("mrmeepz") != -1 || shaderName.indexOf("robobo") != -1
				|| shaderName.indexOf("trilitons") != -1) {
			vsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/mrmeepz_shadow_main.vert"));
		} else {
			vsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/chocapic13_shadow_main.vert"));
		}
		ShaderGenerator fsg = new ShaderGenerator(ShaderGenerator.ShaderVersion.GLSL150);
		fsg.addVar(new File(ModContainer.classPath + "/JaltaLix/shaders/shadow_var.frag"));
		fsg.addFunc(new File(ModContainer.classPath + "/JaltaLix/shaders/shadow_func.frag"));
		fsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/shadow_main.frag"));

		// use, bindSpa, bindMaterial and initShaderInput are empty, so no uniform locations are
		// fetched and no material state is set during shadow draws; only the attribute bindings
		// remain so the model's vertex array still matches.
		return new Shader.BasicShader(vsg, fsg) {

			@Override
			public void use(double lightX, double lightY, double lightZ) {
			}

			@Override
			public void bindSpa(int spaType) {
			}

			@Override
			public void bindMaterial(String path, Material material, PmdFileInfo pfi) {
			}

			@Override
			protected void preInitShaderInput(int id) {
				GL20.glBindAttribLocation(id, vPosition, "vPosition");
				GL20.glBindAttribLocation(id, vNormal, "vNormal");

				GL20.glBindAttribLocation(id, vUV, "vUV");

				GL20.glBindAttribLocation(id, boneWeightType, "boneWeightType");
				GL20.glBindAttribLocation(id, iBone1, "iBone1");
				GL20.glBindAttribLocation(id, iBone0, "iBone0");
				GL20.glBindAttribLocation(id, iBone2, "iBone2");
				GL20.glBindAttribLocation(id, iBone3, "iBone3");

				GL20.glBindAttribLocation(id, fBone0Weight, "fBone0Weight");
				GL20.glBindAttribLocation(id, fBone1Weight, "fBone1Weight");
				GL20.glBindAttribLocation(id, fBone2Weight, "fBone2Weight");
				GL20.glBindAttribLocation(id, fBone3Weight, "fBone3Weight");

				GL20.glBindAttribLocation(id, sdefC, "sdefC");
				GL20.glBindAttribLocation(id, sdefR0, "sdefR0");
				GL20.glBindAttribLocation(id, sdefR1, "sdefR1");

				GL20.glBindAttribLocation(id, vFace, "vFace");
			}

			@Override
			protected void initShaderInput(int id) {
			}

		};
	}

	/**
	 * Only Geometrys.get(0) is read, and each TriangleFace contributes its first three indices in
	 * order, so 100 faces give a 300-entry array. The handle constructor makes GL calls, so the GL
	 * context must be current on the calling thread.
	 */
	@Override
	public CSRenderHandle loadModel(RenderObject ro) {
		PmdFileInfo model = ro.pfi;
		// Extract index data from PMDFileInfo
		// Generate a index array
		int[] indexes = new int[model.Geometrys.get(0).Faces.size() * 3];
		int p = 0;
		for (TriangleFace face : model.Geometrys.get(0).Faces) {
			indexes[p++] = face.indexes.get(0);
			indexes[p++] = face.indexes.get(1);
			indexes[p++] = face.indexes.get(2);
		}
		CSRenderHandleHW32 handle = new CSRenderHandleHW32(ro, indexes, model.Geometrys.get(0).Vertices);
		return handle;
	}

	/**
	 * The cast throws for a handle made by another renderer; after destroy the handle's GL names
	 * are deleted, so it must not be passed to render again.
	 */
	@Override
	public void unloadModel(CSRenderHandle renderHandle) {
		CSRenderHandleHW32 handle = (CSRenderHandleHW32) renderHandle;
		handle.destroy();
	}

	@Override
	public void render(String path, CSRenderHandle renderHandle, ArrayList<Matrix4f> boneBuffer) {
		// The shadow path leaves the face buffer and the updated flag untouched.
		if (ShaderProgram.instance.isShadowPass) {
			// ShadowPass mode
			renderShadow(path, renderHandle, boneBuffer);
			return;
		}

		CSRenderHandleHW32 handle = (CSRenderHandleHW32) renderHandle;
		ShaderProgram sp = ShaderProgram.instance;

		// TMT and morph offsets are rebuilt only when the object reports a change, and the flag is
		// cleared afterwards, so an unchanged model uploads nothing; genTMT must precede bindTMT
		// so the bound data is current.
		if (handle.ro.updated) {
			// Generate TMT and VF data.
			genTMT(boneBuffer, handle);

			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, handle.vboFace);
			// A write-only map lets genFace overwrite every offset; the buffer is unmapped before
			// the draws because GL rejects drawing from a mapped buffer.
			genFace(GL15.glMapBuffer(GL15.GL_ARRAY_BUFFER, GL15.GL_WRITE_ONLY, null), handle);
			GL15.glUnmapBuffer(GL15.GL_ARRAY_BUFFER);
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);

			handle.ro.updated = false;
		}
		// Bind TMT data: every draw, as another model's may be bound
		sp.bindTMT(handle.TMTid, handle.TMTwidth);
		GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		GL30.glBindVertexArray(handle.vao);
		PmdFileInfo model = handle.model;
		ArrayList<Material> ms = model.Geometrys.get(0).Materials;
		int j = 0;
		for (int i = 0; i < ms.size(); i++) {
			Material m = ms.get(i);
			// Each material records the current path and is bound through whichever shader is
			// current, the primary or the second one.
			m.path = path;
			sp.getCurrentShader().bindMaterial(path, m, handle.model);
			// Draw
			int count = (int) m.indices;
			// Materials occupy consecutive slices of the element buffer and the offset is in
			// bytes, four per unsigned int: materials of 300 and 150 indices draw 300 from byte 0,
			// then 150 from byte 1200. The sum of m.indices must not exceed the index count.
			GL11.glDrawElements(GL11.GL_TRIANGLES, count, GL11.GL_UNSIGNED_INT, j * 4);

			j += count;

		}
		// Clearing the texture buffer binding and the vertex array keeps later GL code from
		// altering this model's state.
		GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
		GL30.glBindVertexArray(0);
		GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
	}

	/**
	 * Regenerates TMT on every call regardless of ro.updated and leaves that flag alone, so the
	 * next normal render still does its own update; morph offsets from the last normal render are
	 * reused as they are.
	 */
	private void renderShadow(String path, CSRenderHandle renderHandle, ArrayList<Matrix4f> boneBuffer) {
		CSRenderHandleHW32 handle = (CSRenderHandleHW32) renderHandle;
		ShaderProgram sp = ShaderProgram.instance;
		genTMT(boneBuffer, handle);
		// Bind TMT data
		sp.bindTMT(handle.TMTid, handle.TMTwidth);
		GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		GL30.glBindVertexArray(handle.vao);
		PmdFileInfo model = handle.model;
		ArrayList<Material> ms = model.Geometrys.get(0).Materials;
		int j = 0;
		for (int i = 0; i < ms.size(); i++) {
			Material m = ms.get(i);
			// Draw
			int count = (int) m.indices;

			GL11.glDrawElements(GL11.GL_TRIANGLES, count, GL11.GL_UNSIGNED_INT, j * 4);
			j += count;
		}
		GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
		GL30.glBindVertexArray(0);
		GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
	}

	/**
	 * glGetError returns one recorded error per call and 0 once none remain, so the loop prints
	 * and clears every pending error.
	 */
	private void checkError() {
		for (int error = GL11.glGetError(); error != 0; error = GL11.glGetError())
			System.err.println(GLU.gluErrorString(error));
	}

	/**
	 * Writes three floats per vertex in vertex order, filling exactly the vertexs.length * 3
	 * floats allocated for vboFace. A vertex with isFaceV sums each listed face's Maxs vector
	 * scaled by that face's current key frame value: faces with (1,0,0) at 0.5 and (0,2,0) at 0.25
	 * give (0.5, 0.5, 0). Other vertices get zeros.
	 */
	private void genFace(ByteBuffer buffer, CSRenderHandleHW32 handle) {

		FloatBuffer floatBuffer = buffer.asFloatBuffer();
		// Starts writing at the beginning of the mapped range.
		floatBuffer.rewind();
		Vertex[] vertexBuffer = handle.model.Geometrys.get(0).Vertices;
		ArrayList<Face> faces = handle.model.Faces;

		for (Vertex vertex : vertexBuffer) {
			float vtx = 0;
			float vty = 0;
			float vtz = 0;
			if (vertex.isFaceV) {
				ArrayList<Integer> vfs = vertex.Faces;
				ArrayList<Vector3f> vms = vertex.Maxs;
				// vertex.Faces and vertex.Maxs are parallel lists: Maxs entry j pairs with the
				// face index at entry j.
				for (int j = 0; j < vfs.size(); j++) {
					Face f = faces.get(vfs.get(j));
					Vector3f max = new Vector3f(vms.get(j));
					// Skips a face with nowFrame -1, a nowFrame at or past the end of keyFrame, or
					// a null value there; the size test comes before get, so such a frame never
					// throws.
					if (max == null || f.nowFrame == -1 || f.keyFrame.size() <= f.nowFrame
							|| f.keyFrame.get((int) f.nowFrame) == null || (int) f.nowFrame >= f.keyFrame.size()) {
						continue;
					}

					// nowFrame is cast to int before the lookup, so a fractional frame uses the
					// key frame below it.
					float s = f.keyFrame.get((int) f.nowFrame);

					max.multLocal(s);

					vtx += max.x;
					vty += max.y;
					vtz += max.z;
				}
			}
			// Three floats are written even when there is no morph, which keeps the buffer
			// position in step with the vertex index.
			floatBuffer.put(vtx).put(vty).put(vtz);
		}
		floatBuffer.rewind();
	}

	/**
	 * Owns the GL objects of one loaded model: seven buffers and one vertex array, all created in
	 * the constructor and released by destroy. The vertex array records the element buffer and
	 * every attribute pointer, so a draw only has to bind it.
	 */
	public static class CSRenderHandleHW32 extends CSRenderHandle {
		public final PmdFileInfo model;
		public final RenderObject ro;
		// VAO
		public final int vao;
		private final int vboElement;
		private final int vboVertex;
		public final int vboFace;

		/**
		 * Skinning buffers filled once from the vertices and never rewritten.
		 */
		public final int vboBoneWeightType;
		public final int vboBoneId;
		public final int vboBoneWeight;
		public final int vboSDEF;

		public CSRenderHandleHW32(RenderObject ro, int[] indexes, Vertex[] vertexs) {
			this.ro = ro;
			this.model = ro.pfi;
			// Generate buffer objects
			IntBuffer vbos = BufferUtils.createIntBuffer(7);
			GL15.glGenBuffers(vbos);
			vbos.rewind();

			// Element buffer
			vboElement = vbos.get();
			IntBuffer indexBuffer = BufferUtils.createIntBuffer(indexes.length);
			indexBuffer.put(indexes);
			indexBuffer.rewind();
			GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, vboElement);
			// Uploaded with no vertex array bound; it is attached to the vertex array later, while
			// that array is bound.
			GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indexBuffer, GL15.GL_STREAM_DRAW);
			GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
			indexBuffer = null;
			// Vertex buffer
			vboVertex = vbos.get();
			// Interleaved eight floats per vertex: position, normal, then U and V. The 32-byte
			// stride and the offsets 12 and 24 in the pointers below depend on this order.
			FloatBuffer vertexBuffer = BufferUtils.createFloatBuffer(vertexs.length * 8);
			for (Vertex v : vertexs) {
				vertexBuffer.put(v.x).put(v.y).put(v.z);
				vertexBuffer.put(v.nx).put(v.ny).put(v.nz);
				vertexBuffer.put(v.U).put(v.V);
			}
			vertexBuffer.rewind();
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboVertex);
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, vertexBuffer, GL15.GL_STATIC_DRAW);
			vertexBuffer = null;

			// VF buffer, filled per frame by genFace

			vboFace = vbos.get();
			// Only reserves room for three floats per vertex; direct buffers start zeroed, so
			// morph offsets read as zero until the first genFace.
			FloatBuffer faceBuffer = BufferUtils.createFloatBuffer(vertexs.length * 3);
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboFace);
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, faceBuffer, GL15.GL_DYNAMIC_DRAW);
			faceBuffer = null;

			// Vertex weight type buffer
			vboBoneWeightType = vbos.get();
			// One float per vertex, read by a one-component float attribute.
			FloatBuffer typeBuffer = BufferUtils.createFloatBuffer(vertexs.length);
			for (Vertex v : vertexs) {
				typeBuffer.put(v.boneWeightType);
			}
			typeBuffer.rewind();
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboBoneWeightType);
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, typeBuffer, GL15.GL_STATIC_DRAW);
			typeBuffer = null;
			// Bone index buffer
			vboBoneId = vbos.get();
			// Bone indices are stored as floats because every skinning pointer here uses GL_FLOAT.
			// Each case writes exactly four floats to match the 16-byte stride; unused slots get
			// index 0 with weight 0 in the weight buffer, and a type outside 0 to 3 matches no
			// case and writes nothing.
			FloatBuffer idBuffer = BufferUtils.createFloatBuffer(vertexs.length * 4);
			for (Vertex v : vertexs) {
				switch (v.boneWeightType) {
				case 0:
					BDEF bdef = (BDEF) v.boneWeight;
					idBuffer.put(bdef.getBoneIndex()).put(0).put(0).put(0);
					break;
				case 1:
					BDEF2 bdef2 = (BDEF2) v.boneWeight;
					idBuffer.put(bdef2.getBoneIndex0()).put(bdef2.getBoneIndex1()).put(0.0f).put(0.0f);
					break;
				case 2:
					BDEF4 bdef4 = (BDEF4) v.boneWeight;
					idBuffer.put(bdef4.getBoneIndex0()).put(bdef4.getBoneIndex1()).put(bdef4.getBoneIndex2())
							.put(bdef4.getBoneIndex3());
					break;
				case 3:
					SDEF sdef = (SDEF) v.boneWeight;
					idBuffer.put(sdef.getBoneIndex0()).put(sdef.getBoneIndex1()).put(0.0f).put(0.0f);
					break;
				}
			}
			idBuffer.rewind();
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboBoneId);
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, idBuffer, GL15.GL_STATIC_DRAW);
			idBuffer = null;

			// Vertex weight buffer
			vboBoneWeight = vbos.get();
			FloatBuffer weightBuffer = BufferUtils.createFloatBuffer(vertexs.length * 4);
			for (Vertex v : vertexs) {
				switch (v.boneWeightType) {
				case 0:
					BDEF bdef = (BDEF) v.boneWeight;
					// A BDEF vertex follows its single bone with full weight.
					weightBuffer.put(1.0f).put(0.0f).put(0.0f).put(0.0f);
					break;
				case 1:
					BDEF2 bdef2 = (BDEF2) v.boneWeight;
					// The first bone takes the stored weight and the second the remainder: 0.7
					// gives 0.7 and 0.3. SDEF below splits its weight the same way.
					weightBuffer.put(bdef2.getWeight()).put(1 - bdef2.getWeight()).put(0.0f).put(0.0f);
					break;
				case 2:
					BDEF4 bdef4 = (BDEF4) v.boneWeight;
					weightBuffer.put(bdef4.getWeight0()).put(bdef4.getWeight1()).put(bdef4.getWeight2())
							.put(bdef4.getWeight3());
					break;
				case 3:
					SDEF sdef = (SDEF) v.boneWeight;
					weightBuffer.put(sdef.getWeight()).put(1 - sdef.getWeight()).put(0.0f).put(0.0f);
					break;
				}
			}
			weightBuffer.rewind();
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboBoneWeight);
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, weightBuffer, GL15.GL_STATIC_DRAW);
			weightBuffer = null;

			// SDEF buffer
			vboSDEF = vbos.get();
			// Nine floats are written per vertex, the C, RW0 and RW1 vectors; other types get
			// zeros so each vertex keeps its 36-byte slot.
			FloatBuffer sdefBuffer = BufferUtils.createFloatBuffer(vertexs.length * 3 * 3 * 3);
			for (Vertex v : vertexs) {
				switch (v.boneWeightType) {
				case 3:
					SDEF sdef = (SDEF) v.boneWeight;
					Vector3f c = sdef.getC();
					Vector3f RW0 = sdef.getRW0();
					Vector3f RW1 = sdef.getRW1();
					sdefBuffer.put(c.x).put(c.y).put(c.z);
					sdefBuffer.put(RW0.x).put(RW0.y).put(RW0.z);
					sdefBuffer.put(RW1.x).put(RW1.y).put(RW1.z);
					break;
				default:
					sdefBuffer.put(0.0f).put(0.0f).put(0.0f);
					sdefBuffer.put(0.0f).put(0.0f).put(0.0f);
					sdefBuffer.put(0.0f).put(0.0f).put(0.0f);
					break;
				}
			}
			sdefBuffer.rewind();
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboSDEF);
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, sdefBuffer, GL15.GL_STATIC_DRAW);
			sdefBuffer = null;

			// VAO generation
			vao = GL30.glGenVertexArrays();
			GL30.glBindVertexArray(vao);

			GL20.glEnableVertexAttribArray(vPosition);
			GL20.glEnableVertexAttribArray(vNormal);
			GL20.glEnableVertexAttribArray(vUV);
			GL20.glEnableVertexAttribArray(vFace);

			GL20.glEnableVertexAttribArray(boneWeightType);

			GL20.glEnableVertexAttribArray(iBone0);
			GL20.glEnableVertexAttribArray(iBone1);
			GL20.glEnableVertexAttribArray(iBone2);
			GL20.glEnableVertexAttribArray(iBone3);

			GL20.glEnableVertexAttribArray(fBone0Weight);
			GL20.glEnableVertexAttribArray(fBone1Weight);
			GL20.glEnableVertexAttribArray(fBone2Weight);
			GL20.glEnableVertexAttribArray(fBone3Weight);

			GL20.glEnableVertexAttribArray(sdefC);
			GL20.glEnableVertexAttribArray(sdefR0);
			GL20.glEnableVertexAttribArray(sdefR1);

			// Binding the element buffer while the vertex array is bound attaches it to that
			// array, which is where glDrawElements in render finds the indices.
			GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, vboElement);

			// Bind buffer to VAO
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboVertex);
			GL20.glVertexAttribPointer(vPosition, 3, GL11.GL_FLOAT, false, sizeof(8), 0L);
			GL20.glVertexAttribPointer(vNormal, 3, GL11.GL_FLOAT, false, sizeof(8), sizeof(3));
			GL20.glVertexAttribPointer(vUV, 2, GL11.GL_FLOAT, false, sizeof(8), sizeof(6));

			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboFace);
			// Stride 0 means tightly packed, twelve bytes per vertex.
			GL20.glVertexAttribPointer(vFace, 3, GL11.GL_FLOAT, false, 0, 0L);

			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboBoneWeightType);
			GL20.glVertexAttribPointer(boneWeightType, 1, GL11.GL_FLOAT, false, 0, 0L);

			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboBoneId);
			// Each bone index is its own one-float attribute, reading columns 0 to 3 of a 16-byte
			// row; the weights below use the same layout.
			GL20.glVertexAttribPointer(iBone0, 1, GL11.GL_FLOAT, false, sizeof(4), 0L);
			GL20.glVertexAttribPointer(iBone1, 1, GL11.GL_FLOAT, false, sizeof(4), sizeof(1));
			GL20.glVertexAttribPointer(iBone2, 1, GL11.GL_FLOAT, false, sizeof(4), sizeof(2));
			GL20.glVertexAttribPointer(iBone3, 1, GL11.GL_FLOAT, false, sizeof(4), sizeof(3));

			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboBoneWeight);
			GL20.glVertexAttribPointer(fBone0Weight, 1, GL11.GL_FLOAT, false, sizeof(4), 0L);
			GL20.glVertexAttribPointer(fBone1Weight, 1, GL11.GL_FLOAT, false, sizeof(4), sizeof(1));
			GL20.glVertexAttribPointer(fBone2Weight, 1, GL11.GL_FLOAT, false, sizeof(4), sizeof(2));
			GL20.glVertexAttribPointer(fBone3Weight, 1, GL11.GL_FLOAT, false, sizeof(4), sizeof(3));

			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboSDEF);
			// Offsets 0, 12 and 24 bytes within a 36-byte row.
			GL20.glVertexAttribPointer(sdefC, 3, GL11.GL_FLOAT, false, sizeof(9), 0L);
			GL20.glVertexAttribPointer(sdefR0, 3, GL11.GL_FLOAT, false, sizeof(9), sizeof(3));
			GL20.glVertexAttribPointer(sdefR1, 3, GL11.GL_FLOAT, false, sizeof(9), sizeof(6));

			// The vertex array is unbound first; the array buffer binding is global state, so
			// resetting it afterwards leaves the vertex array unchanged.
			GL30.glBindVertexArray(0);
			vbos.clear();
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
		}

		/**
		 * Deletes all seven buffers and the vertex array; the handle's names are stale afterwards.
		 */
		public void destroy() {
			GL15.glDeleteBuffers(vboElement);
			GL15.glDeleteBuffers(vboVertex);
			GL15.glDeleteBuffers(vboFace);
			GL15.glDeleteBuffers(vboBoneWeightType);
			GL15.glDeleteBuffers(vboBoneId);
			GL15.glDeleteBuffers(vboBoneWeight);
			GL15.glDeleteBuffers(vboSDEF);
			GL30.glDeleteVertexArrays(vao);
		}

		/**
		 * Converts a count of four-byte floats or ints to bytes, e.g. sizeof(8) = 32, the vertex
		 * buffer stride.
		 */
		private int sizeof(int floatOrInt) {
			return floatOrInt * 4;
		}
	}

}
