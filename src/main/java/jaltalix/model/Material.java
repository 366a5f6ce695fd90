package jaltalix.model;

import jaltalix.io.pmd.PmdFileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * A material of a model and the range of faces drawn with it: it owns indices / 3 faces, right
 * after those of the materials before it. Texture names are relative to path, the player's
 * texture folder under the mods folder.
 */
public class Material {
	public float dR, dG, dB, A;
	public float sR, sG, sB, S;
	public float aR, aG, aB;
	/** Diffuse and ambient averaged, the colour lit faces take with a toon ramp. */
	public float avgR, avgG, avgB;
	/** 0 for none, else the 1-based toon number. */
	public int toon;
	public String toonFile;
	/** 0 for none, 1 multiply, 2 add, 3 sub texture. */
	public int spaType;
	public String spaFile;
	public String Dt;
	public String path = "";
	public long indices;
	public ArrayList<TriangleFace> triangleFaces;

	private SimpleTexture tex, toonTex, spaTex;
	private String texPath;
	/** Files that could not be read, not tried again while path stays. */
	private final HashSet<String> missing = new HashSet<String>();

	public void init(int faceStart, ArrayList<TriangleFace> faces) {
		// faceStart counts faces and indices counts indices, 3 per face. Example: faceStart 10 and
		// 30 indices take faces 10 to 19. A range past the end of faces throws.
		triangleFaces = new ArrayList<TriangleFace>(faces.subList(faceStart, (int) (faceStart + indices / 3)));
	}

	/**
	 * Binds the diffuse texture to the active unit; false when the material has none or it can't
	 * be read.
	 */
	public boolean loadTex() {
		// When path changes, every texture and every missing entry of the old path is dropped, so
		// files are tried again under the new one.
		if (texPath != null && !texPath.equals(path)) {
			unloadTexture();
		}
		texPath = path;
		tex = bind(tex, Dt);
		return tex != null;
	}

	public void loadToonTex(PmdFileInfo pfi) {
		toonTex = bind(toonTex, toonFile);
	}

	public void loadSphereTex() {
		spaTex = bind(spaTex, spaFile);
	}

	public void unloadTexture() {
		for (SimpleTexture t : new SimpleTexture[] { tex, toonTex, spaTex }) {
			if (t != null) {
				t.unload();
			}
		}
		// With the fields null, the next bind loads each file anew.
		tex = toonTex = spaTex = null;
		missing.clear();
	}

	private SimpleTexture bind(SimpleTexture t, String file) {
		if (file == null) {
			return null;
		}
		if (!missing.contains(file)) {
			try {
				// A texture is read once and then only bound again.
				if (t == null) {
					t = new SimpleTexture(new ResourceLocation(path + file));
					t.loadTextureBuffer();
				}
				GL11.glBindTexture(GL11.GL_TEXTURE_2D, t.getGlTextureId());
				return t;
			} catch (IOException e) {
				// Remembered so the file isn't read again on each call while path stays.
				missing.add(file);
			}
		}
		// Binding 0 stops the unit keeping the texture bound before.
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		return null;
	}

}
