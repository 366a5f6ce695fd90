/*
 * Client-side texture that reads an image file under ModContainer.classPath and uploads it through
 * TextureUtil. loadTextureBuffer only reads the image and raises genID. The next getGlTextureId
 * call sees that flag and runs loadTexture, which gets a texture id if none is held and uploads
 * the cached image. unload gives up the id and the image so both are rebuilt on later use.
 */
package jaltalix.model;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import jaltalix.ModContainer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.util.ResourceLocation;

@SideOnly(Side.CLIENT)
public class SimpleTexture {
	protected final ResourceLocation textureLocation;
	/**
	 * -1 means no id is held; the constructor and unload leave it at this value.
	 */
	protected int glTextureId = -1;
	public boolean genID = false;
	private BufferedImage bufferedimage = null;

	public SimpleTexture(ResourceLocation resourceLocation) {
		this.textureLocation = resourceLocation;
	}

	public void unload() {
		TextureUtil.func_147942_a(this.glTextureId);
		this.glTextureId = -1;
		if (bufferedimage != null) {
			bufferedimage.flush();
			bufferedimage = null;
		}
	}

	public void loadTextureBuffer() throws IOException {
		InputStream inputstream = null;

		try {
			// The path is classPath, a slash, then the resource location's path; a missing file
			// throws FileNotFoundException and genID stays unchanged.
			File file = new File(ModContainer.classPath + "/"
					+ this.textureLocation.func_110623_a());
			inputstream = new FileInputStream(file);
			bufferedimage = ImageIO.read(inputstream);
		} finally {
			if (inputstream != null) {
				inputstream.close();
			}
		}
		this.genID = true;
	}

	public void loadTexture() throws IOException {
		InputStream inputstream = null;

		try {
			File file = new File(ModContainer.classPath + "/"
					+ this.textureLocation.func_110623_a());
			// The file is opened even when an image is already cached, so it must still exist for
			// an upload.
			inputstream = new FileInputStream(file);
			if (bufferedimage == null) {
				bufferedimage = ImageIO.read(inputstream);
			}

			boolean blur = false;
            boolean clamp = false;

            if (glTextureId == -1){
				glTextureId = TextureUtil.func_110996_a();
			}

            // Both are false, so the upload uses neither blur nor clamp.
            TextureUtil.func_110989_a(this.glTextureId, bufferedimage, blur, clamp);
		} finally {
			if (inputstream != null) {
				inputstream.close();
			}
		}
	}

	private InputStream FileInputStream(File file) {
		return null;
	}

	public int getGlTextureId() throws IOException {
		if (this.genID) {
			// Cleared before loading, so if loadTexture throws, the upload is not retried on the
			// next call.
			this.genID = false;
			this.loadTexture();
		} else if (this.glTextureId == -1) {
			this.glTextureId = TextureUtil.func_110996_a();
		}
		return this.glTextureId;
	}
}
