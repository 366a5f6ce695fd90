/*
 * Draws a PMD model on GLSL 1.10 by skinning and coloring vertices in the vertex shader.
 * Per-corner data is stored in a float texture instead of vertex buffers. loadModel packs each
 * visible triangle corner of the first geometry into that vertex texture once. render then binds
 * it, rebuilds the bone texture through genTMT, and issues immediate-mode triangles. Each corner
 * sends only its texel coordinates and a face-morph offset as vertex attributes. Both passes walk
 * materials, faces and corners in the same order and skip the same hidden faces, so the running
 * texel position in drawQuickly lines up with where genVT stored each corner.
 */
package jaltalix.render;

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
import java.util.ArrayList;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.util.Vec3;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * GPU计算渲染器【GLSL1.10版本】
 *
 *          顶点属性混合计算渲染器
 */
public class CSRenderHW21 extends CSRender
{
    /**
     * Uniform and attribute locations written by the shader's initShaderInput and read by bindVT
     * and drawQuickly. They are shared by every model this renderer draws.
     */
    private int vertexarrayid;
    private int vertexIdX;
    private int vertexIdY;
    private int vertexMaxX;
    private int vertexMaxY;

    private int faceVector;

    @Override
    public Shader createPrimaryShader()
    {
        ShaderGenerator vsg = new ShaderGenerator(ShaderGenerator.ShaderVersion.GLSL110);
        vsg.addVar(new File(ModContainer.classPath + "/JaltaLix/shaders/common_var_11.vert"));
        vsg.addFunc(new File(ModContainer.classPath + "/JaltaLix/shaders/common_func_11.vert"));
        vsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/common_main.vert"));
        ShaderGenerator fsg = new ShaderGenerator(ShaderGenerator.ShaderVersion.GLSL110);
        fsg.addVar(new File(ModContainer.classPath + "/JaltaLix/shaders/common_var_11.frag"));
        fsg.addFunc(new File(ModContainer.classPath + "/JaltaLix/shaders/common_func_11.frag"));
        fsg.addMain(new File(ModContainer.classPath + "/JaltaLix/shaders/common_main.frag"));

        // Overrides initShaderInput so that, once the program is linked, it records the extra
        // attribute and uniform locations this renderer needs.
        return new Shader.TexturedBasicShader(vsg, fsg) {
            @Override
            protected void preInitShaderInput(int id) {
            }
            @Override
            protected void initShaderInput(int id) {
                super.initShaderInput(id);
                faceVector = GL20.glGetAttribLocation(id, "faceVector");
                vertexIdX = GL20.glGetAttribLocation(id, "my_VertexIDX");
                vertexIdY = GL20.glGetAttribLocation(id, "my_VertexIDY");
                vertexarrayid = GL20.glGetUniformLocation(id, "VertexMatrixArray");
                vertexMaxX = GL20.glGetUniformLocation(id, "VertexMaxX");
                vertexMaxY = GL20.glGetUniformLocation(id, "VertexMaxY");
            }
        };
    }

    /**
     * Model state for this renderer. VTid, VTwidth and VTheight describe the vertex texture, and
     * VTid is -1 while no texture exists.
     */
    public static class CSRenderHandleHW21 extends CSRenderHandle
    {
        public final PmdFileInfo model;
        private int VTid = -1;
        private int VTwidth;
        private int VTheight;



        public CSRenderHandleHW21(PmdFileInfo model)
        {
            this.model = model;
        }

        /**
         * Builds the vertex texture only once: it does nothing while VTid is already set.
         */
        public void genVT()
        {
            int maxTextureWidth = ShaderProgram.maxTextureWidth;
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + ShaderProgram.VERTEX_TEXTURE_OBJECT);

            if (VTid == -1)
            {
                // Sizes the texture for every triangle corner. For 10000 faces, x = 30000; with a
                // maxTextureWidth of 8192, y = (30000 / 8192 + 1) * 4 = 16, x is clamped to 8192,
                // and maxX is 32768 floats per row.
                int x = model.Geometrys.get(0).Faces.size() * 3;
                int y = (x / maxTextureWidth + 1) * 4;
                x = x > maxTextureWidth ? maxTextureWidth : x;
                // Four floats per texel, because the texture format is RGBA.
                int maxX = x * 4;

                float[][] tempFloats = new float[y][maxX];

                ArrayList<Material> ms = model.Geometrys.get(0).Materials;
                int faceStart = 0;
                TriangleFace f;
                int pX = 0;
                int pY = 0;

                for (int i = 0; i < ms.size(); i++)
                {
                    Material m = ms.get(i);
                    // m.indices / 3 is the material's face count. Materials own consecutive runs
                    // of faces, and faceStart tracks where each run begins.
                    for (int j = faceStart; j < faceStart + m.indices / 3L; j++)
                    {
                        f = model.Geometrys.get(0).Faces.get(j);
                        // Hidden faces take no texel, so the same check in render must stay in
                        // step with this one.
                        if (!f.hide)
                        {
                            for (int point: f.indexes)
                            {
                                Vertex vertex = model.Geometrys.get(0).Vertices[point];

                                // Unrecognised weight types leave both bone indices at 0 and the
                                // weight at 0.
                                float bw = 0;
                                int b0 = 0;
                                int b1 = 0;
                                // 0: BDEF, 1: BDEF2, 2: BDEF4, 3: SDEF
                                switch (vertex.boneWeightType)
                                {
                                    case 0:
                                    {
                                        BDEF bdef = (BDEF) vertex.boneWeight;
                                        b0 = bdef.getBoneIndex();
                                        bw = 1.0F;
                                        break;
                                    }
                                    case 1:
                                    {
                                        BDEF2 bdef2 = (BDEF2) vertex.boneWeight;
                                        b0 = bdef2.getBoneIndex0();
                                        bw = bdef2.getWeight();
                                        b1 = bdef2.getBoneIndex1();
                                        break;
                                    }
                                    case 2:
                                    {
                                        // Only the first two bones and the first weight of a BDEF4
                                        // vertex are kept.
                                        BDEF4 bdef4 = (BDEF4) vertex.boneWeight;
                                        b0 = bdef4.getBoneIndex0();
                                        bw = bdef4.getWeight0();
                                        b1 = bdef4.getBoneIndex1();
                                        break;
                                    }
                                    case 3:
                                    {
                                        // SDEF keeps only its two bone indices and weight here.
                                        SDEF sdef = (SDEF) vertex.boneWeight;
                                        b0 = sdef.getBoneIndex0();
                                        bw = sdef.getWeight();
                                        b1 = sdef.getBoneIndex1();
                                        break;
                                    }
                                }

                                // Each corner fills one texel in each of four stacked rows. Row 0
                                // holds position plus a face-morph flag, row 1 the normal plus
                                // bone weight, row 2 UV plus the two bone indices, and row 3 the
                                // material's diffuse color and alpha.
                                tempFloats[pY + 0][pX + 0] = vertex.x;
                                tempFloats[pY + 0][pX + 1] = vertex.y;
                                tempFloats[pY + 0][pX + 2] = vertex.z;
                                tempFloats[pY + 0][pX + 3] = vertex.isFaceV ? 1 : 0;

                                tempFloats[pY + 1][pX + 0] = vertex.nx;
                                tempFloats[pY + 1][pX + 1] = vertex.ny;
                                tempFloats[pY + 1][pX + 2] = vertex.nz;
                                tempFloats[pY + 1][pX + 3] = bw;

                                tempFloats[pY + 2][pX + 0] = vertex.U;
                                tempFloats[pY + 2][pX + 1] = vertex.V;
                                tempFloats[pY + 2][pX + 2] = b0;
                                tempFloats[pY + 2][pX + 3] = b1;

                                tempFloats[pY + 3][pX + 0] = m.dR;
                                tempFloats[pY + 3][pX + 1] = m.dG;
                                tempFloats[pY + 3][pX + 2] = m.dB;
                                tempFloats[pY + 3][pX + 3] = m.A;

                                // Moves one texel right. When a row band is full, it wraps to
                                // column 0 of the next band four rows down.
                                pX += 4;
                                if (pX >= maxX)
                                {
                                    pX = 0;
                                    pY += 4;
                                }
                            }
                        }
                    }
                    faceStart += m.indices / 3L;
                }

                // Flattens the rows top to bottom into a direct buffer of maxX * y floats, which
                // matches x by y RGBA texels.
                ByteBuffer tempBuffer = BufferUtils.createByteBuffer(maxX * y * 4);
                FloatBuffer tempBuffer2 = tempBuffer.asFloatBuffer();
                for (int i = 0; i < y; i++) tempBuffer2.put(tempFloats[i]);
                tempBuffer.rewind();

                // 生成纹理【顶点属性矩阵】
                int VertexTextureId = GL11.glGenTextures();
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, VertexTextureId);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
                // Nearest filtering is used so each texel is read exactly and is never blended
                // with its neighbors.
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, x, y, 0, GL11.GL_RGBA, GL11.GL_FLOAT, tempBuffer);

                tempBuffer.clear();

                // These are recorded only after a successful upload; render later passes them to
                // bindVT.
                VTid = VertexTextureId;
                VTwidth = x;
                VTheight = y;
            }
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
        }


        /**
         * Deletes the vertex texture and the bone texture, each on its own unit, and resets the
         * ids to -1. Calling it twice does no harm.
         */
        public void clearTextures()
        {
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + ShaderProgram.VERTEX_TEXTURE_OBJECT);
            if (VTid != -1)
            {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
                GL11.glDeleteTextures(VTid);
                VTid = -1;
            }
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + ShaderProgram.BONE_TEXTURE_OBJECT);
            if (TMTid != -1)
            {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
                GL11.glDeleteTextures(TMTid);
                TMTid = -1;
            }
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
        }
    }


    @Override
    public CSRenderHandle loadModel(RenderObject ro)
    {
        // Only the first geometry of the model is ever packed or drawn.
        PmdFileInfo model = ro.pfi;
        CSRenderHandleHW21 handle = new CSRenderHandleHW21(model);
        handle.genVT();
        return handle;
    }

    @Override
    public void unloadModel(CSRenderHandle renderHandle)
    {
        CSRenderHandleHW21 handle = (CSRenderHandleHW21) renderHandle;
        handle.clearTextures();
    }

    @Override
    public void render(String path, CSRenderHandle renderHandle, ArrayList<Matrix4f> boneBuffer)
    {
        CSRenderHandleHW21 handle = (CSRenderHandleHW21) renderHandle;
        ArrayList<Material> ms = handle.model.Geometrys.get(0).Materials;
        int faceStart = 0;
        ShaderProgram sp = ShaderProgram.instance;

        bindVT(handle.VTid, handle.VTwidth, handle.VTheight);

        genTMT(boneBuffer, handle);
        sp.bindTMT(handle.TMTid,handle.TMTwidth);


        // Running texel position: x is the column, y is the row band start, and z is the texture
        // width used for wrapping. It starts at 0,0 and advances once per drawn corner.
        Vec3 baseXY = Vec3.func_72443_a(0.0, 0.0, (float) handle.VTwidth);
        for (int i = 0; i < ms.size(); i++)
        {
            Material m = ms.get(i);
            // Stores the draw path on each material before bindMaterial reads it.
            m.path = path;
            sp.getCurrentShader().bindMaterial(path, m, handle.model);
            TriangleFace f;
            for (int j = faceStart; j < faceStart + m.indices / 3L; j++)
            {
                f = handle.model.Geometrys.get(0).Faces.get(j);
                if (!f.hide)
                {
                    // One glBegin/glEnd pair is issued per visible face.
                    GL11.glBegin(GL11.GL_TRIANGLES);
                    drawQuickly(f, handle.model.Geometrys.get(0).Vertices, handle.model, baseXY);
                    GL11.glEnd();
                }
            }
            faceStart += m.indices / 3L;
        }

    }

    /**
     * Binds VTid on the vertex-texture unit and points the sampler uniform at that unit's index.
     * It also passes the texture size so the shader can normalize the texel coordinates.
     */
    private void bindVT(int VTid, float width, float height)
    {
        ShaderProgram sp = ShaderProgram.instance;
        // 激活顶点纹理
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + ShaderProgram.VERTEX_TEXTURE_OBJECT);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, VTid);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

        GL20.glUniform1i(vertexarrayid, ShaderProgram.VERTEX_TEXTURE_OBJECT);
        GL20.glUniform1f(vertexMaxX, width);
        GL20.glUniform1f(vertexMaxY, height);
    }

    /**
     * Sends each corner's attributes and advances baseXY in corner order, which is the same order
     * genVT used to store them.
     */
    private void drawQuickly(TriangleFace tf, Vertex[] vertexBuffer, PmdFileInfo pfi, Vec3 baseXY)
    {
        ShaderProgram sp = ShaderProgram.instance;
        for (int i = 0; i < tf.indexes.size(); i++)
        {
            float vtx = 0.0F, vty = 0.0F, vtz = 0.0F;

            // A flagged vertex sums its morph offsets: for each morph face listed on the vertex,
            // the stored max offset is scaled by that face's current keyframe weight.
            if (vertexBuffer[tf.indexes.get(i)].isFaceV)
            {
                ArrayList<Integer> vfs = vertexBuffer[tf.indexes.get(i)].Faces;
                ArrayList<Vector3f> vms = vertexBuffer[tf.indexes.get(i)].Maxs;

                for (int j = 0; j < vfs.size(); j++)
                {
                    Face f = pfi.Faces.get(vfs.get(j).intValue());

                    Vector3f max = new Vector3f(vms.get(j));

                    // A morph with no current frame (-1), or whose frame index is outside its
                    // keyframe list, adds nothing.
                    if (max != null && f.nowFrame != -1 && f.keyFrame.size() > f.nowFrame && f.keyFrame.get((int) f.nowFrame) != null && (int) f.nowFrame < f.keyFrame.size())
                    {
                        // For example, a max offset of (0, 2, 0) with a weight of 0.5 adds (0, 1,
                        // 0).
                        float scale = f.keyFrame.get((int) f.nowFrame).floatValue();
                        max.multLocal(scale);
                        vtx += max.x;
                        vty += max.y;
                        vtz += max.z;
                    }
                }
            }

            GL20.glVertexAttrib3f(faceVector, vtx, vty, vtz);

            // 已知顶点编号，获得顶点位置(x,y)
            GL20.glVertexAttrib1f(vertexIdY, (float) baseXY.field_72448_b);
            GL20.glVertexAttrib1f(vertexIdX, (float) baseXY.field_72450_a);
            baseXY.field_72450_a += 1.0;
            // Wraps once x reaches the stored width: with a width of 8192, column 8191 is the last
            // one before x returns to 0 and y moves down 4.
            if (baseXY.field_72449_c - baseXY.field_72450_a < 0.1)
            {
                baseXY.field_72450_a = 0.0;
                baseXY.field_72448_b += 4.0;
            }
        }
    }
}
