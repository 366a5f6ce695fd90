package jaltalix.entity;

import jaltalix.CSmanager;
import jaltalix.Config;
import jaltalix.ModContainer;
import jaltalix.io.pmd.PmdLoader;
import jaltalix.io.pmd.VmdFileInfo;
import jaltalix.io.pmd.VmdLoader;
import jaltalix.math.Vector3f;
import jaltalix.model.FrameStackHelper;
import jaltalix.networkpacket.P201_AnimationStatus;
import jaltalix.render.CSRender.CSRenderHandle;
import jaltalix.render.RenderObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import net.minecraft.client.Minecraft;

/**
 * A player shown as a model: the model file named by model under JaltaLix/models, loaded off the
 * render thread, and the motions played on it.
 */
public class CSplayer extends RenderObject {
	/** The model file could not be found. */
	public static final int ERROR_NO_MODEL = 1;
	/** The model file could not be read. */
	public static final int ERROR_BAD_MODEL = 2;
	/** Frames over which a new motion is blended in from the current pose. */
	public static final int BLEND_FRAMES = 5;

	public String username;
	public String model;
	public String MD5 = "";
	public Vector3f loc = new Vector3f();
	public boolean initPhys = false;
	public boolean onSwing = false;
	public boolean onBack = false;
	public boolean showItem = true;
	public boolean cleanUpperBodyAni = false;
	public VmdFileInfo nowUpperBodyAni = null;
	public VmdFileInfo lastUpperBodyAnimation = null;
	public VmdFileInfo nowAnimation = null;
	public CSRenderHandle renderHandle;

	public CSplayer(String username, String model) {
		this.csp = this;
		this.username = username;
		// Trimmed, to match the trimmed name that NetWorkHandler compares against.
		this.model = model.trim();
	}

	public File getModelFile() {
		// model may name subfolders: "a/b.pmd" resolves to JaltaLix/models/a/b.pmd.
		return new File(ModContainer.classPath + "/JaltaLix/models/" + model);
	}

	/**
	 * The folder, under the mods folder, that the model's texture names are relative to:
	 * textures: of CS.txt under JaltaLix/models, or the model file's own folder when that is blank.
	 */
	public String getTextureFilePath() {
		String textures = ModContainer.myConfig.textures.trim();
		if (textures.isEmpty()) {
			// With textures blank, model "a/b.pmd" gives JaltaLix/models/a/, and a top-level
			// "b.pmd" gives JaltaLix/models/.
			int i = model.lastIndexOf('/');
			textures = i < 0 ? "" : model.substring(0, i);
		}
		return "JaltaLix/models/" + (textures.isEmpty() ? "" : textures + "/");
	}

	/**
	 * Reads the model on a thread of its own. Until it is done aniStatus.loading stays true;
	 * then errorCode tells whether it could be read.
	 */
	public Thread loadModel() {
		// Set before the thread starts, so playAnimation refuses this player from the moment of
		// the call.
		aniStatus.loading = true;
		Thread t = new Thread("CSmod Loader-" + username) {
			@Override
			public void run() {
				File file = getModelFile();
				// An empty name or no regular file gives ERROR_NO_MODEL and leaves pfi as it was.
				if (model.isEmpty() || !file.isFile()) {
					errorCode = ERROR_NO_MODEL;
				} else {
					try {
						// Taken before parsing, so a file that fails to parse still has its MD5.
						MD5 = md5(file);
						pfi = PmdLoader.load(file);
						// -1 means loaded.
						errorCode = -1;
						initPhys = true;
					} catch (Exception e) {
						e.printStackTrace();
						errorCode = ERROR_BAD_MODEL;
					}
				}
				// Cleared on every outcome, after errorCode has been set.
				aniStatus.loading = false;
			}
		};
		t.start();
		return t;
	}

	public static String md5(File file) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				// Stops when read returns -1 at the end; the buffer is never empty, so 0 never
				// comes back.
				for (int n; (n = in.read(buf)) > 0;) {
					md.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// Sign 1 makes the digest positive. %032x keeps leading zeros, giving exactly 32 hex
			// digits.
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (java.security.NoSuchAlgorithmException e) {
			// Wrapped so callers only handle IOException.
			throw new IOException(e);
		}
	}

	/**
	 * Plays the motion file vmd of JaltaLix/Animations, blended in from the current pose; an
	 * upper-body motion only keys the bones it holds, over the lower-body one. Returns false when
	 * the model isn't ready or the file isn't a motion. The local player's own motion (not one the
	 * server synchronizes) is sent to the server while online.
	 */
	public boolean playAnimation(String vmd, boolean loop, boolean upperBody) {
		if (pfi == null || aniStatus.loading) {
			return false;
		}
		File file = new File(ModContainer.classPath + "/JaltaLix/Animations/" + vmd);
		VmdFileInfo vfi = VmdLoader.load(file);
		if (vfi == VmdFileInfo.INVALID_VMD) {
			return false;
		}
		FrameStackHelper fsh = new FrameStackHelper();
		// The longest bound list sets the motion's length, so the last motion's is dropped first.
		if (upperBody) {
			pfi.upperBodyMaxK = 0;
		} else {
			pfi.lowerBodyMaxK = 0;
		}
		VmdFileInfo blended = fsh.blendingAnimations(this, vfi, BLEND_FRAMES, upperBody);
		if (upperBody) {
			cleanUpperBodyAni = false;
			fsh.bind(this, blended, true);
			nowUpperBodyAni = blended;
			lastUpperBodyAnimation = vfi;
			aniStatus.upperBodyVmdLoaded = true;
		} else {
			fsh.bind(this, blended, false);
			// nowAnimation keeps the unblended motion, while the bones are bound to the blended
			// one.
			nowAnimation = vfi;
			aniStatus.loop = loop;
			// 1 + 5 = 6, which is past the blended-in frames.
			aniStatus.lowerBodyBeginPointer = 1 + BLEND_FRAMES;
			aniStatus.lowerBodyVmdLoaded = true;
			// bindCamera runs for any player whose motion has camera frames. Only the local
			// player's motion sets or clears nowCamera.
			if (vfi.vmdCamera != null && vfi.vmdCamera.size() > 0 && fsh.bindCamera(pfi, vfi)
					&& this == CSmanager.instance.theplayer) {
				CSmanager.instance.nowCamera = vfi;
			} else if (this == CSmanager.instance.theplayer) {
				CSmanager.instance.nowCamera = null;
			}
		}
		aniStatus.playing = true;
		// sync marks a motion the server started, so it is not sent back.
		if (Config.online && username.equals(ModContainer.myConfig.name) && !aniStatus.sync) {
			try {
				ModContainer.packetPipeline.sendToServer(Minecraft.func_71410_x().field_71439_g.field_71174_a.func_147298_b(),
						new P201_AnimationStatus(username, vmd, md5(file), P201_AnimationStatus.Operation.Play.getValue()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Stops the motions: the bones keep the pose they have, and a camera motion ends.
	 */
	public void stopAnimation() {
		// pfi must be loaded. Only lower-body key frames are dropped here; the upper-body motion
		// is left to cleanUpperBodyAni.
		for (jaltalix.model.Bone b : pfi.Bones) {
			b.lowerBodyKeyFrames = null;
		}
		cleanUpperBodyAni = nowUpperBodyAni != null;
		nowAnimation = null;
		aniStatus.loop = false;
		aniStatus.playing = false;
		if (this == CSmanager.instance.theplayer) {
			CSmanager.instance.nowCamera = null;
		}
	}
}
