/*
 * Sets the OpenGL projection and modelview matrices for the rendered view in three ways: a
 * third-person camera that orbits behind the viewed entity and is pulled in when rays hit blocks,
 * playback of VMD camera keyframes, and a first-person eye placed at a model bone. Each public
 * setup method resets both matrices, applies the stereo eye offset, sets a perspective, then calls
 * one orient method. The orient method multiplies further transforms onto the modelview. The
 * methods share the static instance, farPlaneDistance, the Config camera values that
 * orientCameraThird clamps and writes back, and the camera and player held by CSmanager.instance.
 * VMD playback falls back to the third-person camera once the keyframe list is exhausted.
 */
package jaltalix.entity;

import jaltalix.CSmanager;
import jaltalix.Config;
import jaltalix.io.pmd.VmdFileInfo;
import jaltalix.math.Matrix3f;
import jaltalix.math.Matrix4f;
import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;
import jaltalix.model.Bone;
import jaltalix.model.CameraKeyFrame;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.MathHelper;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Project;

public class Camera {
	/**
	 * Shared instance; its Minecraft reference is taken once, when the class is initialised.
	 */
	public static Camera instance = new Camera();
	private Minecraft mc = Minecraft.func_71410_x();

	/**
	 * Set by the setup methods to sixteen times the integer setting field_151451_c; the
	 * perspective far plane is twice this value.
	 */
	private float farPlaneDistance;

	private float thirdPersonDistanceTemp = 4;

	private float debugCamYaw;

	private float prevDebugCamYaw;

	private float debugCamPitch;

	private float prevDebugCamPitch;

	private float smoothCamYaw;

	private float smoothCamPitch;

	private float smoothCamFilterX;

	private float smoothCamFilterY;

	private float smoothCamPartialTicks;

	private float debugCamFOV;

	private float prevDebugCamFOV;

	private float camRoll;

	private float prevCamRoll;

	public Camera() {
	}

	// 三人称にカメラセットup
	public void setupCameraTransformThird(float partialTicks, int pass) {
		// Worked example: a setting of 8 gives 128, so the far plane is at 256.
		this.farPlaneDistance = (float) (mc.field_71474_y.field_151451_c * 16);

		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// Offset applied to the projection and modelview for each eye when the stereo option is
		// set; pass 0 and 1 give opposite signs.
		if (mc.field_71474_y.field_74337_g) {
			GL11.glTranslatef(-(pass * 2 - 1) * 0.07F, 0.0F, 0.0F);
		}

		// カメラ設定
		Project.gluPerspective(Minecraft.func_71410_x().field_71474_y.field_74334_X, (float) mc.field_71443_c
				/ (float) mc.field_71440_d, 0.07F * Config.scale.y, farPlaneDistance * 2.0F);

		// Applied after the perspective while the projection matrix is current, so it squashes
		// only the vertical axis of the projection, by two thirds.
		if (mc.field_71442_b.func_78747_a()) {
			GL11.glScalef(1.0F, 0.6666667F, 1.0F);
		}

		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();

		if (mc.field_71474_y.field_74337_g) {
			GL11.glTranslatef((pass * 2 - 1) * 0.1F, 0.0F, 0.0F);
		}

		orientCameraThird(partialTicks);
	}

	// VMDカメラモーションでカメラセット
	public void setupCameraVmd(float partialTicks, int pass) {
		this.farPlaneDistance = (float) (mc.field_71474_y.field_151451_c * 16);

		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();

		// With pass 0, pass * 2 - 1 is -1, so the projection moves by +0.07 and the modelview
		// below by -0.1; pass 1 reverses both signs.
		if (mc.field_71474_y.field_74337_g) {
			GL11.glTranslatef(-(pass * 2 - 1) * 0.07F, 0.0F, 0.0F);
		}
		// Keyframes are indexed directly by the player's lower-body animation pointer, so camera
		// playback stays in step with that animation; past the last keyframe the third-person
		// camera is set up instead.
		if (CSmanager.instance.nowCamera.VmdCameraKeyFrames.size() <= CSmanager.instance.theplayer.aniStatus.lowerBodyPointer) {
			setupCameraTransformThird(partialTicks, pass);
			return;
		}
		CameraKeyFrame k = CSmanager.instance.nowCamera.VmdCameraKeyFrames
				.get(CSmanager.instance.theplayer.aniStatus.lowerBodyPointer);

		// Field of view comes from the keyframe instead of the game setting; the near and far
		// planes match the third-person setup.
		Project.gluPerspective((float) (k.view_angle), (float) mc.field_71443_c / (float) mc.field_71440_d,
				0.07F * Config.scale.y, farPlaneDistance * 2.0F);

		if (mc.field_71442_b.func_78747_a()) {
			GL11.glScalef(1.0F, 0.6666667F, 1.0F);
		}

		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();

		if (mc.field_71474_y.field_74337_g) {
			GL11.glTranslatef((pass * 2 - 1) * 0.1F, 0.0F, 0.0F);
		}

		orientCameraVmd(partialTicks);
	}

	// 一人称にカメラセット
	public void setupCameraTransformFirst(float partialTicks, int pass) {
		this.farPlaneDistance = (float) (mc.field_71474_y.field_151451_c * 16);

		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();

		if (mc.field_71474_y.field_74337_g) {
			GL11.glTranslatef(-(pass * 2 - 1) * 0.07F, 0.0F, 0.0F);
		}

		// カメラ設定
		Project.gluPerspective(Minecraft.func_71410_x().field_71474_y.field_74334_X, (float) mc.field_71443_c
				/ (float) mc.field_71440_d, 0.07F * Config.scale.y, farPlaneDistance * 2.0F);

		if (mc.field_71442_b.func_78747_a()) {
			GL11.glScalef(1.0F, 0.6666667F, 1.0F);
		}

		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();

		if (mc.field_71474_y.field_74337_g) {
			GL11.glTranslatef((pass * 2 - 1) * 0.1F, 0.0F, 0.0F);
		}

		orientCameraFirst(partialTicks);
	}

	/**
	 * Differs from setupCameraTransformFirst only in a fixed 0.05 near plane and in leaving
	 * farPlaneDistance unchanged.
	 */
	public void setupCameraTransform(float partialTicks, int pass) {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();

		if (mc.field_71474_y.field_74337_g) {
			GL11.glTranslatef(-(pass * 2 - 1) * 0.07F, 0.0F, 0.0F);
		}

		// カメラ設定
		Project.gluPerspective(Minecraft.func_71410_x().field_71474_y.field_74334_X, (float) mc.field_71443_c
				/ (float) mc.field_71440_d, 0.05F, (float) (mc.field_71474_y.field_151451_c * 16) * 2.0F);

		if (mc.field_71442_b.func_78747_a()) {
			GL11.glScalef(1.0F, 0.6666667F, 1.0F);
		}

		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();

		if (mc.field_71474_y.field_74337_g) {
			GL11.glTranslatef((pass * 2 - 1) * 0.1F, 0.0F, 0.0F);
		}

		this.orientCameraFirst(partialTicks);
	}

	private void orientCameraThird(float partialTicks) {
		EntityLivingBase entitylivingbase = mc.field_71451_h;
		// Subtracted from the interpolated Y so that the ray casts below start from a height
		// offset by field_70129_M minus 1.62.
		float eyeOffset = entitylivingbase.field_70129_M - 1.62F;

		// プレイヤーの座標
		double posX = entitylivingbase.field_70169_q
				+ (entitylivingbase.field_70165_t - entitylivingbase.field_70169_q) * partialTicks;
		double posY = entitylivingbase.field_70167_r
				+ (entitylivingbase.field_70163_u - entitylivingbase.field_70167_r) * partialTicks - eyeOffset;
		double posZ = entitylivingbase.field_70166_s
				+ (entitylivingbase.field_70161_v - entitylivingbase.field_70166_s) * partialTicks;

		// カメラをプレイヤーにあわせる
		if (entitylivingbase.func_70608_bn()) {

			// When func_70608_bn holds, the camera only lifts by 0.3 and turns by the interpolated
			// angles; no orbit or collision test is done.
			GL11.glTranslatef(0.0F, 0.3F, 0.0F);

			if (!mc.field_71474_y.field_74325_U) {
				GL11.glRotatef(
						entitylivingbase.field_70126_B
								+ (entitylivingbase.field_70177_z - entitylivingbase.field_70126_B) * partialTicks + 180.0F,
						0.0F, -1.0F, 0.0F);
				GL11.glRotatef(
						entitylivingbase.field_70127_C
								+ (entitylivingbase.field_70125_A - entitylivingbase.field_70127_C) * partialTicks, -1.0F,
						0.0F, 0.0F);
			}
		} else {
			// キャラの視点でカメラをマウス追従させる

			float startx = -Config.CameraRotation;
			float starty = 1.62F;
			float startz = Config.CameraDistance;
			float camDistanceMax = -7.0F;
			float camDistanceMin = -0.7f;
			float camRotationMin = 3.0f;
			// カメラの範囲制限
			if (startx > camRotationMin) {
				Config.CameraRotation = -camRotationMin;
				startx = -Config.CameraRotation;
			}
			if (startx < -camRotationMin) {
				Config.CameraRotation = camRotationMin;
				startx = -Config.CameraRotation;
			}

			// Distance is negative and is kept between -7 and -0.7, and the result is written back
			// to Config; for example, -10 becomes -7 and -0.2 becomes -0.7.
			if (startz < camDistanceMax) {
				startz = Config.CameraDistance = camDistanceMax;
			}
			if (startz > camDistanceMin) {
				startz = Config.CameraDistance = camDistanceMin;
			}

			double camx = (double) startx;
			double camy = (double) starty;
			double camz = (double) startz;
			Vector3f v = Config.scale.mult(new Vector3f(startx, starty, startz));
			camx = v.x;
			camy = v.y;
			// Sign flipped so that camz is a positive length when the scale is positive, which the
			// hit-distance comparison below relies on.
			camz = -v.z;

			float yaw = entitylivingbase.field_70177_z;
			float pitch = entitylivingbase.field_70125_A;
			// Vector from yaw and pitch scaled by camz; the rays below run from the player toward
			// the position minus this vector, where the camera would sit.
			double rayX = (-MathHelper.func_76126_a(yaw / 180.0F * (float) Math.PI)
					* MathHelper.func_76134_b(pitch / 180.0F * (float) Math.PI) * camz);
			double rayZ = (MathHelper.func_76134_b(yaw / 180.0F * (float) Math.PI)
					* MathHelper.func_76134_b(pitch / 180.0F * (float) Math.PI) * camz);
			double rayY = (-MathHelper.func_76126_a(pitch / 180.0F * (float) Math.PI) * camz);

			// Casts eight rays whose start and end points are shifted to the corners of a cube
			// that reaches 0.1 from the centre on each axis.
			for (int i = 0; i < 8; ++i) {
				// The three low bits of i pick each corner's signs; for example, i = 5 (binary
				// 101) gives x +0.1, y -0.1, z +0.1.
				float cornerX = (float) ((i & 1) * 2 - 1);
				float cornerY = (float) ((i >> 1 & 1) * 2 - 1);
				float cornerZ = (float) ((i >> 2 & 1) * 2 - 1);
				cornerX *= 0.1F;
				cornerY *= 0.1F;
				cornerZ *= 0.1F;
				MovingObjectPosition movingobjectposition = mc.field_71441_e.func_72933_a(
						Vec3.func_72443_a(posX + cornerX, posY + cornerY, posZ + cornerZ),
						Vec3.func_72443_a(posX - rayX + cornerX + cornerZ, posY - rayY + cornerY, posZ - rayZ
								+ cornerZ));

				if (movingobjectposition != null) {
					double hitDistance = movingobjectposition.field_72307_f.func_72438_d(Vec3.func_72443_a(posX, posY, posZ));

					// Any hit nearer than the current distance shortens camz, measured from the
					// player's centre, so the camera ends at the nearest hit among the eight rays.
					if (hitDistance < camz) {
						camz = hitDistance;
					}
				}

			}
			camz = -camz;
			// カメラ位置を設定
			GL11.glTranslated(camx, 1.62 - camy, camz);

			GL11.glRotatef(entitylivingbase.field_70127_C
					+ (entitylivingbase.field_70125_A - entitylivingbase.field_70127_C) * partialTicks, 1.0F, 0.0F, 0.0F);
			float startaxisY = entitylivingbase.field_70126_B + (entitylivingbase.field_70177_z - entitylivingbase.field_70126_B) * partialTicks;
			GL11.glRotatef(startaxisY + 180.0F, 0.0F, 1.0F, 0.0F);
		}

	}

	private void orientCameraVmd(float partialTicks) {
		EntityLivingBase entitylivingbase = mc.field_71451_h;

		// カメラをプレイヤーにあわせる
		if (entitylivingbase.func_70608_bn()) {

			GL11.glTranslatef(0.0F, 0.3F, 0.0F);

			if (!mc.field_71474_y.field_74325_U) {
				GL11.glRotatef(
						entitylivingbase.field_70126_B
								+ (entitylivingbase.field_70177_z - entitylivingbase.field_70126_B) * partialTicks + 180.0F,
						0.0F, -1.0F, 0.0F);
				GL11.glRotatef(
						entitylivingbase.field_70127_C
								+ (entitylivingbase.field_70125_A - entitylivingbase.field_70127_C) * partialTicks, -1.0F,
						0.0F, 0.0F);
			}
		}

		if (!mc.field_71474_y.field_74325_U) {
			if (mc.field_71474_y.field_74320_O > 0) {

			}
			// Current VMD camera and player animation pointer both come from CSmanager.instance.
			CSplayer csp = CSmanager.instance.theplayer;
			if (csp == null || csp.pfi == null) {

			}

			{ // カメラモーション再生

				VmdFileInfo vfi = CSmanager.instance.nowCamera;

				// Same bound check as in setupCameraVmd; when the pointer runs past the keyframe
				// list, the third-person camera is applied for this frame.
				if (vfi.VmdCameraKeyFrames.size() <= CSmanager.instance.theplayer.aniStatus.lowerBodyPointer) {
					orientCameraThird(partialTicks);
					return;
				}

				CameraKeyFrame k = vfi.VmdCameraKeyFrames
						.get(CSmanager.instance.theplayer.aniStatus.lowerBodyPointer);

				// Keyframe rotation becomes a 4x4 matrix with zero translation and unit scale,
				// then is flattened to 16 floats for glMultMatrix.
				Matrix4f m = new Matrix4f();
				m.setTransform(new Vector3f(0f, 0f, 0f), new Vector3f(1, 1, 1), k.rotation.toRotationMatrix(new Matrix3f()));

				float[] r = new float[16];
				m.get(r, false);
				FloatBuffer matrix = BufferUtils.createFloatBuffer(16);
				for (int i = 0; i < r.length; i++)
					matrix.put(r[i]);
				// Rewind is needed because the put calls leave the buffer position at its end, and
				// glMultMatrix reads from the current position.
				matrix.rewind();
				// Keyframe distance and location are divided by 10; location x and y are negated
				// and z is not, with 1.62 added to the Y offset.
				GL11.glTranslatef(0, 0, k.distance / 10.0f);
				GL11.glMultMatrix(matrix);
				GL11.glTranslatef(-k.location.x / 10.0f, 1.62f - k.location.y / 10.0f, k.location.z / 10.0f);
				// Final turn uses the interpolated field_70760_ar to field_70761_aq angle, so the
				// keyframe path turns with that entity angle.
				GL11.glRotatef(entitylivingbase.field_70760_ar
						+ (entitylivingbase.field_70761_aq - entitylivingbase.field_70760_ar) * partialTicks, 0.0F, 1.0F, 0.0F);

			}
		}

	}

	private void orientCameraFirst(float partialTicks) {
		EntityLivingBase entitylivingbase = mc.field_71451_h;

		// Roll is interpolated between prevCamRoll and camRoll and applied first, around the view
		// axis.
		GL11.glRotatef(prevCamRoll + (camRoll - prevCamRoll) * partialTicks, 0, 0, 1);

		// カメラをプレイヤーにあわせる
		if (entitylivingbase.func_70608_bn()) {

			GL11.glTranslatef(0.0F, 0.3F, 0.0F);

			if (!mc.field_71474_y.field_74325_U) {
				GL11.glRotatef(
						entitylivingbase.field_70126_B
								+ (entitylivingbase.field_70177_z - entitylivingbase.field_70126_B) * partialTicks + 180.0F,
						0.0F, -1.0F, 0.0F);
				GL11.glRotatef(
						entitylivingbase.field_70127_C
								+ (entitylivingbase.field_70125_A - entitylivingbase.field_70127_C) * partialTicks, -1.0F,
						0.0F, 0.0F);
			}
		}

		// キャラの視点でカメラをマウス追従させる
		if (!mc.field_71474_y.field_74325_U) {
			// 人称視点によって行う処理
			if (mc.field_71474_y.field_74320_O > 0) {
				GL11.glRotatef(entitylivingbase.field_70127_C
						+ (entitylivingbase.field_70125_A - entitylivingbase.field_70127_C) * partialTicks, 1.0F, 0.0F, 0.0F);
				GL11.glRotatef(
						entitylivingbase.field_70126_B
								+ (entitylivingbase.field_70177_z - entitylivingbase.field_70126_B) * partialTicks + 180.0F,
						0.0F, 1.0F, 0.0F);
			}

			Bone Head = null;
			CSplayer csp = CSmanager.instance.theplayer;
			// Without a player or its pfi there is no bone to follow, so the modelview is left
			// with only the rotations applied so far.
			if (csp == null || csp.pfi == null) {
				return;
			}
			Head = csp.pfi.Camera;

			if (Head != null && mc.field_71474_y.field_74320_O == 0) {

				Matrix4f m = new Matrix4f();
				m.loadIdentity();
				float[] ang = new float[3];
				Head.worldRot.toAngles(ang);
				float max = entitylivingbase.field_70126_B
						+ (entitylivingbase.field_70177_z - entitylivingbase.field_70126_B)
						* partialTicks
						- (entitylivingbase.field_70761_aq + (ang[1] / (2.0f * (float) Math.PI)) * 360);
				float pitch = 0;
				float roll = 0;
				float yaw = entitylivingbase.field_70126_B
						+ (entitylivingbase.field_70177_z - entitylivingbase.field_70126_B) * partialTicks;
				yaw = max > 15 ? entitylivingbase.field_70761_aq + (ang[1] / (2.0f * (float) Math.PI)) * 360 + 15 : yaw;
				yaw = max < -15 ? entitylivingbase.field_70761_aq + (ang[1] / (2.0f * (float) Math.PI)) * 360 - 15
						: yaw;
				float[] yrp;

				{
					pitch = entitylivingbase.field_70127_C + (entitylivingbase.field_70125_A - entitylivingbase.field_70127_C) * partialTicks;
					yrp = CSmanager.instance.theplayer.pfi.Head.worldRot.toAngles(null);
					pitch = (yrp[2] / (2.0f * (float) Math.PI)) * 360;
					roll = (yrp[1] / (2.0f * (float) Math.PI)) * 360 + 180;
					yaw = -(yrp[0] / (2.0f * (float) Math.PI)) * 360;
				}

				// Turns the view by the entity's interpolated pitch and by its yaw plus 180 before
				// the bone offset is applied.
				GL11.glRotatef(entitylivingbase.field_70127_C + (entitylivingbase.field_70125_A - entitylivingbase.field_70127_C)
						* partialTicks, 1.0F, 0.0F, 0.0F);
				GL11.glRotatef(entitylivingbase.field_70126_B
						+ (entitylivingbase.field_70177_z - entitylivingbase.field_70126_B)
						* partialTicks
						+ 180.0F, 0.0F, 1.0F, 0.0F);
				// Bone world position is scaled by Config.scale, then rotated about Y by the
				// current field_70177_z plus 180 degrees converted to radians; for example, 90
				// becomes 270 degrees, or 3π/2.
				Vector3f v = new Vector3f(Head.worldPos);
				v.multLocal(Config.scale);
				v = new Quaternion().fromAngles(0,
						(entitylivingbase.field_70177_z + 180) / 360 * (2.0f * (float) Math.PI), 0).mult(v);
				// Same divide-by-10 and 1.62 height offset as the VMD path, with Y and Z negated
				// so that the eye moves to the bone's position.
				GL11.glTranslatef(v.x / 10, 1.62f - (v.y / 10), 0 - (v.z / 10));

			}

		}

	}
}
