/*
 * Builds skinned-model renderers and the per-frame bone texture they share. getRender creates one
 * renderer on first use and reuses it; the choice depends on Config.softCALC and the GL version
 * read once when the class loads. A renderer turns a RenderObject into a CSRenderHandle with
 * loadModel and draws it with render. genTMT uploads the current bone matrices into a float
 * texture whose id and width are stored on the handle. Subclasses must call genTMT before binding
 * the texture.
 */
package jaltalix.render;

import jaltalix.Config;
import jaltalix.glsl.Shader;
import jaltalix.glsl.ShaderProgram;
import jaltalix.math.Matrix4f;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import net.minecraft.client.renderer.OpenGlHelper;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * 渲染器接口中心
 */
public abstract class CSRender
{
    private static CSRender renderInstance;

    /**
     * Major and minor GL version packed as major * 10 + minor, so 32 means 3.2.
     */
    private static final int GLVERSION;

    static
    {
        // This runs a GL query during class initialization, so a GL context must be current on the
        // thread that first touches CSRender.
        String glversion = GL11.glGetString(GL11.GL_VERSION);
        // Takes the characters at index 0 and 2, so "3.2.0 ..." gives 3 and 2, and GLVERSION
        // becomes 32. "2.1" gives 21.
        int i = Integer.valueOf(Character.toString(glversion.charAt(0)));
        int j = Integer.valueOf(Character.toString(glversion.charAt(2)));
        GLVERSION = i * 10 + j;
    }

    /**
     * Per-model GPU state. TMTid stays -1 until genTMT has created a bone texture; clearTextures
     * and genTMT use that -1 to decide whether there is a texture to delete.
     */
    public abstract static class CSRenderHandle
    {
        // 骨骼矩阵（Transpose Matrix Texture）
        protected int TMTid = -1;
        protected int TMTwidth = -1;
        // 属于的模型能够使用的骨骼矩阵数目
        protected int maxBoneSize = -1;
    }


    public abstract Shader createPrimaryShader();

    public boolean hasSecondShader() {return false;}
    /**
     * Only valid when a subclass overrides hasSecondShader to return true and supplies this
     * method; the base version always throws. The same pattern applies to the shadow shader pair
     * below.
     */
    public Shader createSecondShader() {throw new UnsupportedOperationException();}

    public boolean hasShadowShader() {return false;}
    public Shader createShadowShader() {throw new UnsupportedOperationException();}

    /**
     * 初始化渲染器对象
     */
    public abstract CSRenderHandle loadModel(RenderObject ro);
    public abstract void unloadModel(CSRenderHandle renderHandle);

    /**
     * 渲染模型方法
     */
    public abstract void render(String path, CSRenderHandle renderHandle, ArrayList<Matrix4f> boneBuffer);

    /**
     * Each call rebuilds the bone texture from scratch, using one texel column per bone and four
     * rows. maxBoneSize and TMTwidth both end up equal to the list size.
     */
    protected void genTMT(ArrayList<Matrix4f> Bones, CSRenderHandle handle)
    {
        // 生成骨骼矩阵纹理，每列一个骨骼，每行一行矩阵
        int width = Bones.size();
        FloatBuffer bone_00 = FloatBuffer.allocate(width * 4);
        FloatBuffer bone_10 = FloatBuffer.allocate(width * 4);
        FloatBuffer bone_20 = FloatBuffer.allocate(width * 4);
        FloatBuffer bone_30 = FloatBuffer.allocate(width * 4);
        ByteBuffer boneMatrix = BufferUtils.createByteBuffer(width * 16 * 4);

        handle.maxBoneSize = width;

        bone_00.rewind();
        bone_10.rewind();
        bone_20.rewind();
        bone_30.rewind();

        Matrix4f t = new Matrix4f();

        // Each of the four buffers collects one row of the texture. bone_00 gets m00, m10, m20 and
        // m30 of every bone, which is column 0 of each matrix, and so on up to column 3.
        for(Matrix4f each:Bones)
        {
            t = each;
            bone_00.put(t.m00).put(t.m10).put(t.m20).put(t.m30);
            bone_10.put(t.m01).put(t.m11).put(t.m21).put(t.m31);
            bone_20.put(t.m02).put(t.m12).put(t.m22).put(t.m32);
            bone_30.put(t.m03).put(t.m13).put(t.m23).put(t.m33);
        }

        FloatBuffer tempBuffer = boneMatrix.asFloatBuffer();
        bone_00.rewind();
        bone_10.rewind();
        bone_20.rewind();
        bone_30.rewind();

        // Rows are uploaded in reverse, so texture row 0 holds each bone's m03..m33 and row 3
        // holds m00..m30. The shader must read rows in that order.
        tempBuffer.put(bone_30);
        tempBuffer.put(bone_20);
        tempBuffer.put(bone_10);
        tempBuffer.put(bone_00);
        tempBuffer.rewind();

        bone_00.clear();
        bone_10.clear();
        bone_20.clear();
        bone_30.clear();


        // Binds and uploads on the unit at field_77478_a plus BONE_TEXTURE_OBJECT; the call after
        // the upload selects field_77478_a alone again.
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + ShaderProgram.BONE_TEXTURE_OBJECT);

        // Deletes the previous frame's texture so repeated calls do not pile up texture objects.
        if (handle.TMTid != -1)
            GL11.glDeleteTextures(handle.TMTid);

        handle.TMTid = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, handle.TMTid);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
        // Width is the bone count and height is 4. With 50 bones, that is a 50x4 RGBA32F texture
        // of 200 texels, or 800 floats.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, width, 4, 0, GL11.GL_RGBA, GL11.GL_FLOAT, boneMatrix);
        handle.TMTwidth = width;

        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

        boneMatrix.clear();


        bone_00 = null;
        bone_10 = null;
        bone_20 = null;
        bone_30 = null;
        boneMatrix = null;
    }


    /**
     * Lazily creates one renderer and returns it on every later call. A software-calculation
     * setting wins over the GL version, and GL 3.2 or higher picks CSRenderHW32 over CSRenderHW21.
     */
    public static synchronized CSRender getRender()
    {
        if (renderInstance == null)
        {
            if (!Config.softCALC)
            {
                if (GLVERSION >= 32)
                    renderInstance = new CSRenderHW32();
                else
                    renderInstance = new CSRenderHW21();
            } else
                renderInstance = new CSRenderSW32();
        }

        return renderInstance;
    }
}
