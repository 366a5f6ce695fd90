/*
 * Renders a model for each player entity from the per-player state that CSmanager returns for the
 * entity's name, together with the held item, floating status and name labels, and optional
 * wireframes of the model's rigid bodies, using fixed-function OpenGL through LWJGL. hardCALC,
 * softCALC and softCALC_VBO share one flow: set up depth and blend state, update the skipped-frame
 * counter on the player state, then draw either a corner-marked box with status labels (state
 * missing, errorCode not -1, or loading) or the model itself. basicTransform pushes a modelview
 * matrix that maps the entity's render offset into model space at one tenth scale with a mirrored
 * z axis, and every caller pops it once drawing in that space is done. drawItemOnBone repeats that
 * placement by hand for held items, while drawRigidBody draws inside a fresh basicTransform.
 * Material colours reach glMaterial through one static buffer that setBuffer4f refills on each
 * call.
 */
package jaltalix;

import jaltalix.entity.CSplayer;
import jaltalix.glsl.ShaderProgram;
import jaltalix.math.Matrix3f;
import jaltalix.math.Matrix4f;
import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;
import jaltalix.math.Vector4f;
import jaltalix.model.Bone;
import jaltalix.model.Material;
import jaltalix.model.RigidBody;
import jaltalix.model.TriangleFace;
import jaltalix.render.CSRender;
import jaltalix.render.RigidBodyColors;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.passive.EntityHorse;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;
import net.minecraft.util.MathHelper;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.IItemRenderer.ItemRenderType;
import net.minecraftforge.client.IItemRenderer.ItemRendererHelper;
import net.minecraftforge.client.MinecraftForgeClient;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.ARBMultitexture;
import org.lwjgl.opengl.GL11;

/**
 * All methods are static and issue GL calls, which only take effect on a thread with a current GL
 * context; the static buffers below are shared by every call.
 */
public class Hooks {

	private static float testTime = 0.0F;
	private static int lastTest = 0;

	/**
	 * Texture bound for the two scrolling enchantment-glint layers that drawItemOnBone draws over
	 * sprite items.
	 */
	private static ResourceLocation RES_ITEM_GLINT = new ResourceLocation("textures/misc/enchanted_item_glint.png");
	/**
	 * Direct, native-order buffer of 16 floats (16 << 2 = 64 bytes), the form LWJGL's glMaterial
	 * overloads take; setBuffer4f and softCALC write into it and hand the same object back each
	 * time.
	 */
	private static FloatBuffer buf4f = ByteBuffer.allocateDirect(16 << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private static FloatBuffer buf3f = ByteBuffer.allocateDirect(12 << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private static FloatBuffer mat = BufferUtils.createFloatBuffer(64);


	/**
	 * Renders one player through CSRender with ShaderProgram bound and the current list of bone
	 * matrices, or the fallback box when the player state is missing, errored, or has no bone
	 * matrices yet.
	 */
	public static void hardCALC(EntityLivingBase entity, double x, double y, double z, float partialTicks){
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		GL11.glDepthFunc(GL11.GL_LEQUAL);
		GL11.glDepthMask(true);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);


		// The unadjusted y is kept for the name tag at the end, so the tag is placed from the
		// caller's y while the model and status labels use y reduced by field_70129_M.
		double sourceY = y;
		y -= entity.field_70129_M;
		String username = entity.func_70005_c_();
		// Can be null for a name with no state; the branch order below sends every null case to
		// the fallback before any field is read.
		CSplayer csp = CSmanager.instance.getPlayer(username);
		ArrayList<Matrix4f> boneBuffer = null;
		int lastCurrentPointer=0;
		if(csp != null){
			// Reads the bone matrix list at the index from getBoneBufferPointer, so that pointer
			// picks which buffered frame is drawn.
			boneBuffer = csp.getBoneBuffer(csp.getBoneBufferPointer());
			lastCurrentPointer = csp.getLastCurrentPointer();

			//モーションデータの吹っ飛び確認
			int lostFrame = lastCurrentPointer - csp.lastRenderFrame;
			// A step of 1 is normal progress and adds nothing; larger steps add the whole
			// difference, e.g. lastRenderFrame 5 and pointer 8 give lostFrame 3, so 3 is added.
			// Zero or negative steps are ignored.
			if(lostFrame > 1){
				csp.lostFrame += (lostFrame);
			}
			// Stored on every call so the next call measures only the frames since this one.
			csp.lastRenderFrame = lastCurrentPointer;
		}

		// errorCode -1 is the only value treated as healthy; any other value, or no player state
		// at all, takes the fallback path.
		if(csp == null || csp.errorCode != -1){
			// エラー発生時はCSモデルのかわりにボックスを描画
			if(!entity.func_98034_c(Minecraft.func_71410_x().field_71439_g)){
				// basicTransform leaves a pushed matrix; the pop right after drawBox closes it
				// before the labels, which place themselves in the caller's space.
				basicTransform(entity, x, y, z, partialTicks);
				drawBox();
				GL11.glPopMatrix();
				// Status labels stack downward from the adjusted y in fixed steps; the last
				// argument is the backing alpha, so the two middle words get a fully opaque
				// backing.
				renderTitleLabel(entity, entity.func_70005_c_(), x, y, z, 64);
				renderLabel(entity, "JaltaLix", x, y - 0.3F, z, 64, 0xffffffff, 0.25F);
				renderLabel(entity, "Object", x, y - 0.55F, z, 64, 0xffffffff, 0.25F);
				renderLabel(entity, "Sound", x, y - 1.0F, z, 64, 0xffffffff, 1.0F);
				renderLabel(entity, "Only", x, y - 1.25F, z, 64, 0xffffffff, 1.0F);

				// When csp is null the concatenation yields just the prefix.
				// colorRGBAToInteger(255,0,0,0) packs to 0x00FF0000, which is 16711680.
				renderLabel(entity, "Error:" + (csp == null ? "" : csp.errorCode), x, y - 1.7F, z, 64, colorRGBAToInteger(255,0,0,0), 0.25F);
			}
		}else if(boneBuffer == null || csp.aniStatus.loading){
			// csp is non-null here because the first branch takes every null case; this path runs
			// while no bone matrices exist yet or the animation is loading.
			if(!entity.func_98034_c(Minecraft.func_71410_x().field_71439_g)){
				basicTransform(entity, x, y, z, partialTicks);
				drawBox();
				GL11.glPopMatrix();
				renderTitleLabel(entity, entity.func_70005_c_(), x, y, z, 64);
				renderLabel(entity, "JaltaLix", x, y - 0.3F, z, 64, 0xffffffff, 0.25F);
				renderLabel(entity, "Object", x, y - 0.55F, z, 64, 0xffffffff, 0.25F);
				renderLabel(entity, "Sound", x, y - 1.0F, z, 64, 0xffffffff, 1.0F);
				renderLabel(entity, "Only", x, y - 1.25F, z, 64, 0xffffffff, 1.0F);
				// (0,255,0,0) packs to 0x0000FF00.
				renderLabel(entity, "loading...", x, y - 1.7F, z, 64, colorRGBAToInteger(0,255,0,0), 0.25F);
			}
		}else{
			// Front faces are culled only when field_74320_O is 0; otherwise culling is off so
			// both sides show. Front-face culling pairs with the mirrored z scale from
			// basicTransform, which reverses triangle winding on screen.
			if(Minecraft.func_71410_x().field_71474_y.field_74320_O == 0){
				GL11.glEnable(GL11.GL_CULL_FACE);
				GL11.glCullFace(GL11.GL_FRONT);
			}else{
				GL11.glDisable(GL11.GL_CULL_FACE);
			}

			// Gives the model data the entity being drawn this frame.
			csp.pfi.elb = entity;
			// The render handle is created on the first draw that reaches this line and cached on
			// the player state for later frames.
			if(!Config.softCALC && csp.renderHandle == null)
				csp.renderHandle = CSRender.getRender().loadModel(csp);

			ShaderProgram shader = ShaderProgram.instance;
			float bodyYaw = basicTransform(entity, x, y, z, partialTicks);
			// The shader receives the entity's field_70165_t, field_70163_u and field_70161_v and
			// stays bound until shader.stop below.
			shader.use(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v);
			// Lock and unlock bracket only the render call, so no other holder of bufferLock can
			// change the bone buffer while it is drawn; any code added between them runs with the
			// lock held.
			csp.bufferLock.writeLock().lock();

			if (!entity.func_98034_c(Minecraft.func_71410_x().field_71439_g))
				CSRender.getRender().render(csp.getTextureFilePath(), csp.renderHandle, boneBuffer);

			// Released before the pop and shader.stop so the lock is held no longer than the draw
			// needs.
			csp.bufferLock.writeLock().unlock();
			GL11.glPopMatrix();
			shader.stop();

			OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

			//当たり判定表示
			Vector3f position = new Vector3f((float)x, (float)y, (float)z);
			if(Config.ShowRigidBody){
				// Pushes the same model transform again, because the model's matrix was already
				// popped. The pop after drawRigidBody closes it.
				basicTransform(entity, x, y, z, partialTicks);
				drawRigidBody(csp, position);
				GL11.glPopMatrix();
			}

			// drawRigidBody leaves texturing disabled.
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			GL11.glEnable(GL11.GL_CULL_FACE);
			GL11.glCullFace(GL11.GL_BACK);

			// The entity is cast to AbstractClientPlayer, so this branch needs a player entity; it
			// runs only when item display is on, the model has an Item bone and func_70694_bm is
			// non-null.
			if((csp.showItem) && (csp.pfi.Item != null) && (entity.func_70694_bm() != null)){
				renderItem(csp, (AbstractClientPlayer)entity, partialTicks, bodyYaw, position);
			}

			// Blend was enabled at the top of this method; it is turned off before the name tag,
			// which enables and disables blend itself.
			GL11.glDisable(GL11.GL_BLEND);

			// The name tag is drawn only when Minecraft.func_71382_s is true, the entity is not
			// RenderManager's field_78734_h, func_98034_c is false and field_70153_n is null; it
			// is placed from sourceY, not the adjusted y.
			if ( (Minecraft.func_71382_s()) &&
					(entity != RenderManager.field_78727_a.field_78734_h) &&
					(!entity.func_98034_c(Minecraft.func_71410_x().field_71439_g)) &&
					(entity.field_70153_n == null))	{
				renderTitleLabel(entity, entity.func_70005_c_(), x, sourceY, z, 64);
			}
		}

		}

		/**
		 * Draws one render pass of an item stack at a model bone: the Back bone when csp.onBack is
		 * set, otherwise the Item bone. It rebuilds the entity's placement by hand (offset,
		 * -bodyYaw, Config.scale, bone position at one tenth), multiplies in the bone's rotation,
		 * then renders through a Forge custom item renderer or through its own block and sprite
		 * code. The matrix pushed at the start is popped on every return path, including the early
		 * ones.
		 */
		public static void drawItemOnBone(CSplayer csp, EntityLivingBase entity, ItemStack stack, int renderPass, ItemRenderType type, float partialTicks, float itemScale, float bodyYaw, Vector3f position)
		{
			Minecraft mc = Minecraft.func_71410_x();
			// A fresh RenderBlocks is created on each call and used both by the Forge hook and for
			// direct block drawing.
			RenderBlocks renderBlocksInstance = new RenderBlocks();
		    GL11.glPushMatrix();
		    Bone bone = null;
		    if(csp.onBack){
		    	bone = csp.pfi.Back;
		    }else{
		    	bone = csp.pfi.Item;
		    }
		    // Without the chosen bone nothing is drawn; the matrix pushed above is popped before
		    // returning so the stack stays balanced.
		    if(bone == null){
		    	GL11.glPopMatrix();
		    	return;
		    }
		    // Inverting and then negating z leaves (-x, -y, z, w) of a unit bone rotation, which
		    // is that rotation mirrored through the xy plane, matching the z flip of the model
		    // space.
		    Quaternion quat = bone.worldRot.inverse();
		    quat.set(quat.getX(), quat.getY(), -quat.getZ(), quat.getW());
		    Matrix4f rotation = new Matrix4f();
		    rotation.loadIdentity();
		    // Only the rotation part is set, with zero translation and unit scale, so the matrix
		    // carries the bone orientation alone.
		    rotation.setTransform(new Vector3f(0,0,0), new Vector3f(1,1,1), quat.toRotationMatrix(new Matrix3f()));
		    float[] matrixValues = new float[16];
		    rotation.get(matrixValues, false);
		    FloatBuffer matrix = BufferUtils.createFloatBuffer(16);
		    for (int i = 0; i < matrixValues.length; i++) {
		    	matrix.put(matrixValues[i]);
		    }
		    // glMultMatrix reads from the buffer's position, so after the 16 puts it is rewound to
		    // start at index 0.
		    matrix.rewind();

			// A non-null Forge renderer sends drawing down the first branch below, where the same
			// placement is applied after the texture bind instead of here.
			IItemRenderer customRenderer = MinecraftForgeClient.getItemRenderer(stack, type);
			if(customRenderer == null){
				// Both branches translate by the same amount, since -Math.abs(y) equals y when y
				// is negative.
				if(position.y < 0){
					GL11.glTranslatef(position.x, -Math.abs(position.y), position.z);
				}else{
					GL11.glTranslatef(position.x, position.y, position.z);
				}
				// renderItem runs after the model matrix was popped, so this yaw turn works in the
				// caller's unmirrored space.
				GL11.glRotatef(-bodyYaw, 0.0F, 1.0F, 0.0F);

				if(Config.scale != null){
					GL11.glScalef(Config.scale.x, Config.scale.y, Config.scale.z);
				}
				// Bone positions are in model units, so they are divided by 10 and z is negated: a
				// bone at (3, 15, 2) translates by (0.3, 1.5, -0.2).
				GL11.glTranslatef(0F+(bone.worldPos.x/10), (bone.worldPos.y/10), 0F + (-(bone.worldPos.z/10)));
				GL11.glMultMatrix(matrix);
			}

		    // Item id 261 is turned 180 degrees about z. On the custom-renderer path this comes
		    // before the placement translations below, so it turns the whole placement rather than
		    // the item alone.
		    if(Item.func_150891_b(stack.func_77973_b()) == 261){
		    	GL11.glRotatef(180.0F, 0, 0.0F, 1.0F);
		    }

		    TextureManager texturemanager = mc.func_110434_K();
		    Block block = null;
		    // block stays null for anything that is not an ItemBlock; both branches below test it
		    // before use.
		    if (((stack.func_77973_b() instanceof ItemBlock)) ) {
		    	block = Block.func_149634_a(stack.func_77973_b());
		    }

		    if (customRenderer != null)
		    {
		      // Binds the sheet chosen by func_94608_d, then applies the same placement as the
		      // non-custom path.
		      texturemanager.func_110577_a(texturemanager.func_130087_a(stack.func_94608_d()));
				if(position.y < 0){
					GL11.glTranslatef(position.x, -Math.abs(position.y), position.z);
				}else{
					GL11.glTranslatef(position.x, position.y, position.z);
				}
				GL11.glRotatef(-bodyYaw, 0.0F, 1.0F, 0.0F);

				if(Config.scale != null){
					GL11.glScalef(Config.scale.x, Config.scale.y, Config.scale.z);
				}
				GL11.glTranslatef(0F+(bone.worldPos.x/10), (bone.worldPos.y/10), 0F + (-(bone.worldPos.z/10)));
				GL11.glMultMatrix(matrix);
		      if (block != null)
		      {
		        // Blocks ignore the itemScale argument and use 0.25.
		        itemScale = 0.25F;
		        GL11.glScalef(itemScale, itemScale, itemScale);

		        GL11.glRotatef(90.0F, 0.0F, 1.0F, 0.0F);
		      }
		      else
		      {
		        // 0.65 times 0.4 gives 0.26 when func_77662_d is false, and 0.65 times 0.65 gives
		        // 0.4225 when it is true.
		        float scale = 0.65F;
		        if (!stack.func_77973_b().func_77662_d())
		        {
		          scale *= 0.4F;
		        }
		        else
		        {
		          scale *= 0.65F;
		        }

		        GL11.glScalef(scale, scale, scale);
		        // On the Item bone the item turns 90 degrees about y, then is flipped when
		        // func_77629_n_ is false or lifted by 0.125 when it is true; on the Back bone it
		        // turns about z and flips about x.
		        if(!csp.onBack){
			        GL11.glRotatef(90.0F, 0.0F, 1.0F, 0.0F);
				    if (!stack.func_77973_b().func_77629_n_())
				    {
				    	GL11.glRotatef(180.0F, 1.0F, 0.0F, 0.0F);
				    	GL11.glRotatef(90.0F, 0.0F, 0.0F, 1.0F);
				    }else{
				    	GL11.glTranslatef(0.0F, 0.5F * (1.0F / 4.0F), 0.0F);
				    }
		        }else{
		          GL11.glRotatef(90.0F, 0.0F, 0.0F, 1.0F);
		          GL11.glRotatef(180.0F, 1.0F, 0.0F, 0.0F);
		        }
		      }
		      // Fixed offsets in units of 1/16 and 1/32 plus two tilts, applied after orientation
		      // and before the Forge hook, so every custom-rendered item on a bone gets them.
		      GL11.glTranslatef(15.0F * (1.0F / 16.0F), 1.0F * (1.0F / 16.0F), 0.0F);
		      GL11.glTranslatef(-0.5F, -0.5F, 1.0F * (1.0F / 32.0F));
		      GL11.glRotatef(-335.0F, 0.0F, 0.0F, 1.0F);
		      GL11.glRotatef(-50.0F, 0.0F, 1.0F, 0.0F);

		      ForgeHooksClient.renderEquippedItem(type, customRenderer, renderBlocksInstance, entity, stack);
		    }
		    else
		    {
		      // Stacks from sheet 0 whose block render type passes RenderBlocks.func_147739_a are
		      // drawn as real 3D blocks at quarter scale; all others fall through to the flat
		      // sprite.
		      if ((block != null) && (stack.func_94608_d() == 0) && (RenderBlocks.func_147739_a(block.func_149645_b())))
		      {
		        GL11.glRotatef(90.0F, 0.0F, 1.0F, 0.0F);
		        itemScale = 0.25F;
		        GL11.glScalef(itemScale, itemScale, itemScale);
		        // func_130087_a(0) selects the sheet for index 0, the same index tested above.
		        texturemanager.func_110577_a(texturemanager.func_130087_a(0));
		        renderBlocksInstance.func_147800_a(block, stack.func_77960_j(), 1.0F);
		      }
		      else
		      {
		        // Sprites use the itemScale computed by renderItem, 0.375 or 0.625.
		        GL11.glScaled(itemScale, itemScale,itemScale);

		        IIcon iicon = entity.func_70620_b(stack, renderPass);
		        // A missing icon for this pass ends the call; the pushed matrix is popped first.
		        if (iicon == null)
		        {
		        	GL11.glPopMatrix();
		      		return;
		        }
		        texturemanager.func_110577_a(texturemanager.func_130087_a(stack.func_94608_d()));
		        Tessellator tessellator = Tessellator.field_78398_a;
		        float minU = iicon.func_94209_e();
		        float maxU = iicon.func_94212_f();
		        float minV = iicon.func_94206_g();
		        float maxV = iicon.func_94210_h();
		        // GL_RESCALE_NORMAL keeps lighting correct under the glScaled above. It is disabled
		        // again at the end of this branch.
		        GL11.glEnable(org.lwjgl.opengl.GL12.GL_RESCALE_NORMAL);
		        if(!csp.onBack){
			        GL11.glRotatef(90.0F, 0.0F, 1.0F, 0.0F);
				    // Id 261 gets no extra turn here because it was already rotated about z above.
				    if (Item.func_150891_b(stack.func_77973_b()) == 261)
				    {

				    }
				    else if (stack.func_77973_b().func_77662_d())
				    {
				      if (!stack.func_77973_b().func_77629_n_())
				      {
				        GL11.glRotatef(180.0F, 1.0F, 0.0F, 0.0F);
				        GL11.glRotatef(90.0F, 0.0F, 0.0F, 1.0F);
				      }
				      else
				      {
				        GL11.glTranslatef(0.0F, 0.5F * (1.0F / 4.0F), 0.0F);
				      }
				    }
		        }else{
					  if (Item.func_150891_b(stack.func_77973_b()) == 261){

					  } else if (stack.func_77973_b().func_77662_d()) {
						  {
					        GL11.glRotatef(90.0F, 0.0F, 0.0F, 1.0F);
					        GL11.glRotatef(180.0F, 1.0F, 0.0F, 0.0F);
					      }
					}
		        }

		        // Moves the unit quad so its centre sits on the bone and pulls it forward by 1/32.
		        GL11.glTranslatef(-0.5F, -0.5F, 1.0F * (1.0F / 32.0F));
		        float thickness = 0.0625F;
		        // u is passed as maxU then minU, so the sprite is drawn with its u axis reversed;
		        // the thickness 0.0625 is 1/16 of the unit quad.
		        renderItemIn2D(tessellator, maxU, minV, minU, maxV, iicon.func_94211_a(), iicon.func_94216_b(), thickness);

		        // The glint overlay is drawn only for passes where hasEffect is true, on top of
		        // the sprite just drawn.
		        if (stack.hasEffect(renderPass))
		        {
		          // GL_EQUAL lets the glint land only on pixels whose depth the sprite just wrote,
		          // so it stays within the item's shape.
		          GL11.glDepthFunc(GL11.GL_EQUAL);
		          GL11.glDisable(GL11.GL_LIGHTING);
		          texturemanager.func_110577_a(RES_ITEM_GLINT);
		          GL11.glEnable(GL11.GL_BLEND);
		          // SRC_COLOR, ONE adds the glint colour onto the item instead of covering it.
		          GL11.glBlendFunc(GL11.GL_SRC_COLOR, GL11.GL_ONE);

		          float glintBrightness = 0.76F;
		          // With brightness 0.76 the colour is about (0.38, 0.19, 0.608).
		          GL11.glColor4f(0.5F * glintBrightness, 0.25F * glintBrightness, 0.8F * glintBrightness, 1.0F);
		          // The scale, translate and rotate that follow act on the texture matrix, so they
		          // slide the glint texture across a fixed quad rather than moving the quad.
		          GL11.glMatrixMode(GL11.GL_TEXTURE);
		          GL11.glPushMatrix();
		          float glintScale = 0.125F;
		          GL11.glScalef(glintScale, glintScale, glintScale);
		          // The offset loops every 3000 ms from 0 up to 8 texture units; a clock remainder
		          // of 1500 gives 1500 / 3000 * 8 = 4.0.
		          float glintOffset = (float)(Minecraft.func_71386_F() % 3000L) / 3000.0F * 8.0F;
		          GL11.glTranslatef(glintOffset, 0.0F, 0.0F);
		          GL11.glRotatef(-50.0F, 0.0F, 0.0F, 1.0F);
		          // The glint quad uses the full 0..1 texture range and 256 edge strips per side.
		          renderItemIn2D(tessellator, 0.0F, 0.0F, 1.0F, 1.0F, 256, 256, 0.0625F);
		          GL11.glPopMatrix();
		          GL11.glPushMatrix();
		          GL11.glScalef(glintScale, glintScale, glintScale);
		          // The second layer uses a 4873 ms period, scrolls the other way and is tilted 10
		          // degrees instead of -50, so the two layers drift against each other.
		          glintOffset = (float)(Minecraft.func_71386_F() % 4873L) / 4873.0F * 8.0F;
		          GL11.glTranslatef(-glintOffset, 0.0F, 0.0F);
		          GL11.glRotatef(10.0F, 0.0F, 0.0F, 1.0F);
		          renderItemIn2D(tessellator, 0.0F, 0.0F, 1.0F, 1.0F, 256, 256, 0.0625F);
		          GL11.glPopMatrix();
		          // Matrix mode, blend, lighting and depth function go back to the values the
		          // sprite path used before the glint.
		          GL11.glMatrixMode(GL11.GL_MODELVIEW);
		          GL11.glDisable(GL11.GL_BLEND);
		          GL11.glEnable(GL11.GL_LIGHTING);
		          GL11.glDepthFunc(GL11.GL_LEQUAL);
		        }
		        GL11.glDisable(org.lwjgl.opengl.GL12.GL_RESCALE_NORMAL);
		      }
		    }
		    GL11.glPopMatrix();
		}

		/**
		 * Draws the player's held stack on the model: it picks the stack, a sprite scale and a
		 * tint per render pass, then calls drawItemOnBone for each pass inside its own pushed
		 * matrix. When field_71104_cf is non-null the held stack is replaced with a new stack of
		 * item id 280.
		 */
		public static void renderItem(CSplayer csp, AbstractClientPlayer player, float partialTicks, float bodyYaw, Vector3f position){
			// Nothing is drawn and nothing pushed when this returns null.
			ItemStack heldItem = player.field_71071_by.func_70448_g();
			if (heldItem != null) {
				GL11.glPushMatrix();

				if (player.field_71104_cf != null)
				{
					heldItem = new ItemStack(Item.func_150899_d(280));
				}

				EnumAction useAction = null;
				// useAction is set only when func_71052_bv is positive and otherwise stays null.
				if (player.func_71052_bv() > 0)
					useAction = heldItem.func_77975_n();

				IItemRenderer customRenderer = MinecraftForgeClient.getItemRenderer(heldItem, ItemRenderType.EQUIPPED);
				// is3D needs both a Forge renderer for EQUIPPED and that renderer asking for the
				// BLOCK_3D helper.
				boolean is3D = (customRenderer != null) && (customRenderer.shouldUseRenderHelper(ItemRenderType.EQUIPPED, heldItem, ItemRendererHelper.BLOCK_3D));
				boolean isBlock = heldItem.func_94608_d() == 0;
				Block block = null;
				if (((heldItem.func_77973_b() instanceof ItemBlock))) {
					block = Block.func_149634_a(heldItem.func_77973_b());
				}
				float itemScale;
				// When isBlock is true and is3D false, block is dereferenced, so a sheet-0 stack
				// must be an ItemBlock to pass this test.
				if ((is3D) || ((isBlock) && (RenderBlocks.func_147739_a(block.func_149645_b()))))
				{
					// 0.5 times 0.75 gives 0.375, the same value as the plain-item case below.
					itemScale = 0.5F;
					itemScale *= 0.75F;
				}else{
				    // Item id 261 and items with func_77662_d true get 0.625.
				    if (Item.func_150891_b(heldItem.func_77973_b()) == 261) {
						itemScale = 0.625F;
					} else if (heldItem.func_77973_b().func_77662_d()) {
						itemScale = 0.625F;
						if (heldItem.func_77973_b().func_77629_n_()) {
						}
						if (player.func_71052_bv() > 0){
							if(useAction == EnumAction.block){
							}
						}
					}else {
						itemScale = 0.375F;
				    }
				}
				float green = 0.0F;
				float blue = 0.0F;
				// With func_77623_v true each pass from getRenderPasses is drawn with its own
				// tint; otherwise only pass 0 is drawn.
				if (heldItem.func_77973_b().func_77623_v())
				{
					for (int pass = 0; pass < heldItem.func_77973_b().getRenderPasses(heldItem.func_77960_j()); ++pass)
					{
						int color = heldItem.func_77973_b().func_82790_a(heldItem, pass);
						// The tint int is read as 0xRRGGBB: 0xFF8000 gives red 1.0, green 128/255
						// ≈ 0.502 and blue 0.
						float red = (float)(color >> 16 & 255) / 255.0F;
						green = (float)(color >> 8 & 255) / 255.0F;
						blue = (float)(color & 255) / 255.0F;
						GL11.glColor4f(red, green, blue, 1.0F);

						// drawItemOnBone looks up its own Forge renderer with
						// EQUIPPED_FIRST_PERSON, while is3D above was decided with EQUIPPED.
						drawItemOnBone(csp, player, heldItem, pass, ItemRenderType.EQUIPPED_FIRST_PERSON, partialTicks, itemScale, bodyYaw, position);
					}
				} else {
					int color = heldItem.func_77973_b().func_82790_a(heldItem, 0);
					float red = (float)(color >> 16 & 255) / 255.0F;
					green = (float)(color >> 8 & 255) / 255.0F;
					blue = (float)(color & 255) / 255.0F;
					GL11.glColor4f(red, green, blue, 1.0F);
					drawItemOnBone(csp, player, heldItem, 0, ItemRenderType.EQUIPPED_FIRST_PERSON, partialTicks, itemScale, bodyYaw, position);
				}

				// Closes the push made after the null check.
				GL11.glPopMatrix();
			}

		}

	/**
	 * Pushes a modelview matrix set up for drawing in model space and returns the body yaw it
	 * rotated by; the caller must pop the matrix once. The scale is 0.1 with z negated and the
	 * translation is the offset times 10 with z negated, so the model origin lands at (x, y, z): x
	 * = 1.5 becomes 15, and the 0.1 scale brings it back to 1.5.
	 */
	public static float basicTransform(EntityLivingBase entity, double x, double y, double z, float partialTicks) {

		// Both yaws are blended between the previous and current values by partialTicks along the
		// shorter arc.
		float headYaw = interpolateRotation(entity.field_70758_at, entity.field_70759_as, partialTicks);
		float bodyYaw = interpolateRotation(entity.field_70760_ar, entity.field_70761_aq, partialTicks);

		GL11.glPushMatrix();

		float Scalef = 0.1F;
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glScalef(Scalef, Scalef, -Scalef);
		// Both branches give the same translation, since -(|y| * 10) equals y * 10 when y is
		// negative.
		if (y < 0.0D){
			GL11.glTranslatef((float) (x * 10), (float) -(Math.abs(y) * 10), -(float) (z * 10));
		}else{
			GL11.glTranslatef((float) (x * 10), (float) (y * 10), -(float) (z * 10));
		}

		// When func_70115_ae is true the body yaw is derived from the entity in field_70154_o and
		// held within 85 degrees of the head yaw.
		if (entity.func_70115_ae()) {
			// 乗り物用
			if (entity instanceof EntityLivingBase) {
				try{

					// A field_70154_o that is not an EntityLivingBase throws ClassCastException,
					// which the catch swallows, leaving bodyYaw from the entity itself.
					EntityLivingBase vehicle = (EntityLivingBase)entity.field_70154_o;
					bodyYaw = interpolateRotation(vehicle.field_70760_ar, vehicle.field_70761_aq, partialTicks);
					float yawDiff = MathHelper.func_76142_g(headYaw - bodyYaw);

					// Example: head yaw 100 and vehicle body yaw 0 give a difference of 100,
					// clamped to 85, so bodyYaw becomes 15; as 85 squared is 7225 > 2500, a
					// further 0.2 * 85 = 17 is added, giving 32.
					if (yawDiff < -85.0F) {
						yawDiff = -85.0F;
					}

					if (yawDiff >= 85.0F) {
						yawDiff = 85.0F;
					}

					bodyYaw = headYaw - yawDiff;

					// 2500 is 50 squared, so the extra pull toward the head applies only when the
					// clamped difference exceeds 50 degrees either way.
					if (yawDiff * yawDiff > 2500.0F) {
						bodyYaw += yawDiff * 0.2F;
					}
				} catch(ClassCastException cce){
					; //乗り物じゃないので何もしない
				}
			}
		}

		// When field_74320_O is 0 the yaw from the steps above is discarded and replaced by the
		// interpolation of field_70126_B and field_70177_z, which is then also the returned value.
		if (Minecraft.func_71410_x().field_71474_y.field_74320_O == 0)
		{
			bodyYaw = interpolateRotation(entity.field_70126_B, entity.field_70177_z, partialTicks);

			GL11.glRotatef(bodyYaw, 0.0F, 1.0F, 0.0F);
		}
		else
		{
			GL11.glRotatef(bodyYaw, 0.0F, 1.0F, 0.0F);
		}

		if ((entity.func_70115_ae()) && (entity.field_70154_o != null) && (entity.field_70154_o instanceof EntityHorse))
		{
		}
		// Config.scale, when set, applies after the yaw turn, so it scales along the model's own
		// axes.
		if (Config.scale != null) {
			GL11.glScalef(Config.scale.x, Config.scale.y, Config.scale.z);
		}
		// Callers pass this yaw to renderItem so the held item turns with the body.
		return bodyYaw;
	}


	/**
	 * Draws the model in immediate mode, material by material, with fixed-function material
	 * colours, no bone matrices and optional unit-2 effects under Config.advRendering. The player
	 * state is read without a null check, so it must exist, and while loading the method returns
	 * having drawn nothing.
	 */
	public static void softCALC_Test(EntityLivingBase entity, double x, double y, double z, float partialTicks){
		String username = entity.func_70005_c_();
		CSplayer csp = CSmanager.instance.getPlayer(username);
		y -= entity.field_70129_M;

		// This push is popped on the loading return or right after the advRendering setup, before
		// basicTransform pushes its own matrix.
		GL11.glPushMatrix();

		// Front-face culling set here is switched back to back faces at the end under the same
		// flag.
		if(Config.ConvertCoordinateSystem){
			GL11.glScalef(1.0F, 1.0F, -1.0F);
			GL11.glCullFace(GL11.GL_FRONT);
		}

		if(csp.aniStatus.loading){
			GL11.glPopMatrix();
			return;
		}

		// Unit 0 is made active so texture calls below target the base texture unless a block
		// switches units.
		ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE0);

		if(Config.advRendering){
			ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE2);

		    GL11.glEnable(GL11.GL_TEXTURE_2D);
			ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE0);
		}

		if(Config.advRendering){
			ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE2);

		    GL11.glEnable(GL11.GL_TEXTURE_2D);
		    // Sphere-map generation is configured on unit 2 once here; per material only GEN_S and
		    // GEN_T are enabled to use it.
		    GL11.glTexGeni(GL11.GL_S, GL11.GL_TEXTURE_GEN_MODE, GL11.GL_SPHERE_MAP);
			GL11.glTexGeni(GL11.GL_T, GL11.GL_TEXTURE_GEN_MODE, GL11.GL_SPHERE_MAP);

		    GL11.glDisable(GL11.GL_TEXTURE_2D);
			ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE0);
		}

		GL11.glPopMatrix();
		// From here geometry is in model space; the pop at the end of the method closes this
		// matrix.
		basicTransform(entity, x, y, z, partialTicks);

		// faceStart counts triangles, not indices, and advances by each material's indices / 3, so
		// materials are walked in face-list order: materials with 300 and 600 indices start at
		// faces 0 and 100.
		int faceStart=0;
		for(Material m : csp.pfi.Geometrys.get(0).Materials){
			// Toon materials use the averaged colour for ambient and diffuse together; others set
			// ambient, diffuse and specular apart. Each setBuffer4f result is consumed by
			// glMaterial before the next call overwrites it.
			if(m.toon > 0){
				GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE, setBuffer4f(m.avgR,m.avgG,m.avgB,m.A));
				GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_SPECULAR, setBuffer4f(m.sR,m.sG,m.sB,m.A));
			}else{
				GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT, setBuffer4f(m.aR,m.aG,m.aB,m.A));
				GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_DIFFUSE, setBuffer4f(m.dR,m.dG,m.dB,m.A));
				GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_SPECULAR, setBuffer4f(m.sR,m.sG,m.sB,m.A));
			}
			GL11.glMaterialf(GL11.GL_FRONT_AND_BACK, GL11.GL_SHININESS, m.S);

			// Materials with alpha below 1 are drawn with culling off so their back faces show
			// through.
			if(m.A < 1)										GL11.glDisable(GL11.GL_CULL_FACE);
			else														GL11.glEnable(GL11.GL_CULL_FACE);

			ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE0);
			// Texturing on unit 0 follows whether loadTex succeeds for this material.
			if(!m.loadTex())										GL11.glDisable(GL11.GL_TEXTURE_2D);
			else																GL11.glEnable(GL11.GL_TEXTURE_2D);

			if(Config.advRendering){
				// Toon materials bind their toon texture on unit 2 with clamped wrapping and turn
				// texture generation on.
				if(m.toon > 0){
					ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE2);

					m.loadToonTex(csp.pfi);

					GL11.glEnable( GL11.GL_TEXTURE_GEN_S );
					GL11.glEnable( GL11.GL_TEXTURE_GEN_T );

					//	テクスチャの折返し設定
					GL11.glTexParameteri( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE  );
					GL11.glTexParameteri( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE  );
				}
			}

			if(Config.advRendering){
				if(m.spaFile != null){
					ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE2);
				    GL11.glEnable(GL11.GL_TEXTURE_2D);
				    // spaType 2 adds the sphere texture onto the result; every other type
				    // multiplies with it.
				    if(m.spaType == 2){
						GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_ADD);
				    }else{
						GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
				    }
					GL11.glEnable( GL11.GL_TEXTURE_GEN_S );
					GL11.glEnable( GL11.GL_TEXTURE_GEN_T );
				}else{
					ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE2);
				    GL11.glDisable(GL11.GL_TEXTURE_2D);
				}
			}

			GL11.glBegin(GL11.GL_TRIANGLES);
			// Each material's triangle list is built once from faceStart and cached; later frames
			// reuse it and ignore faceStart.
			if(m.triangleFaces == null)
				m.init(faceStart, csp.pfi.Geometrys.get(0).Faces);

			for(TriangleFace face : m.triangleFaces){
					// Each face emits its vertices from the vertex buffer chosen by
					// getVertexBufferPointer at that moment.
					face.addFaceForRender(csp.getVertexBufferPointer());
			}
			GL11.glEnd();
			faceStart = (int) (faceStart + (m.indices / 3));
		}

		// Both arms end up disabling texture generation on unit 2 only when Config.advRendering is
		// set, leaving unit 0 active.
		if(Config.advRendering){
			if(Config.advRendering){
				ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE2);
			    GL11.glDisable(GL11.GL_TEXTURE_GEN_S);
			    GL11.glDisable(GL11.GL_TEXTURE_GEN_T);
			}
			ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE0);
		}else{
			if(Config.advRendering){
				ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE2);
			    GL11.glDisable(GL11.GL_TEXTURE_GEN_S);
			    GL11.glDisable(GL11.GL_TEXTURE_GEN_T);
				ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE0);
			}
		}

		if(Config.advRendering){
			ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE2);
		    GL11.glDisable(GL11.GL_TEXTURE_2D);
		}
		if(Config.advRendering){
			ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE2);
		    GL11.glDisable(GL11.GL_TEXTURE_2D);
		}
		// Ends with unit 0 active, texturing off and back-face culling on.
		ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE0);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_CULL_FACE);
		if(Config.ConvertCoordinateSystem){
			GL11.glCullFace(GL11.GL_BACK);
		}


		// Closes the matrix pushed by basicTransform.
		GL11.glPopMatrix();
	}

	/**
	 * Draws the model through CSRender with no bone matrix list and without taking bufferLock,
	 * with lighting off and smooth shading, then follows the same rigid-body, item and name-tag
	 * steps as hardCALC. Its fallback test checks only the loading flag, not a bone buffer.
	 */
	public static void softCALC_VBO(EntityLivingBase entity, double x, double y, double z, float partialTicks){
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		GL11.glDepthFunc(GL11.GL_LEQUAL);
		GL11.glDepthMask(true);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		String username = entity.func_70005_c_();
		CSplayer csp = CSmanager.instance.getPlayer(username);
		double sourceY = y;
		y -= entity.field_70129_M;

		int lastCurrentPointer=0;
		if(csp != null){
			lastCurrentPointer = csp.getLastCurrentPointer();
			int lostFrame = lastCurrentPointer - csp.lastRenderFrame;
			if(lostFrame > 1){
				csp.lostFrame += (lostFrame);
			}
			csp.lastRenderFrame = lastCurrentPointer;
		}

		if(csp == null || csp.errorCode != -1){
			// エラー発生時はCSモデルのかわりにボックスを描画
			if(!entity.func_98034_c(Minecraft.func_71410_x().field_71439_g)){
				basicTransform(entity, x, y, z, partialTicks);
				drawBox();
				GL11.glPopMatrix();
				renderTitleLabel(entity, entity.func_70005_c_(), x, y, z, 64);
				renderLabel(entity, "JaltaLix", x, y - 0.3F, z, 64, 0xffffffff, 0.25F);
				renderLabel(entity, "Object", x, y - 0.55F, z, 64, 0xffffffff, 0.25F);
				renderLabel(entity, "Sound", x, y - 1.0F, z, 64, 0xffffffff, 1.0F);
				renderLabel(entity, "Only", x, y - 1.25F, z, 64, 0xffffffff, 1.0F);

				renderLabel(entity, "Error:" + (csp == null ? "" : csp.errorCode), x, y - 1.7F, z, 64, colorRGBAToInteger(255,0,0,0), 0.25F);
			}
		}else if(csp.aniStatus.loading){
			// ろーでぃんぐ～中は描画のではなくボックスを描画
			if(!entity.func_98034_c(Minecraft.func_71410_x().field_71439_g)){
				basicTransform(entity, x, y, z, partialTicks);
				drawBox();
				GL11.glPopMatrix();
				renderTitleLabel(entity, entity.func_70005_c_(), x, y, z, 64);
				renderLabel(entity, "JaltaLix", x, y - 0.3F, z, 64, 0xffffffff, 0.25F);
				renderLabel(entity, "Object", x, y - 0.55F, z, 64, 0xffffffff, 0.25F);
				renderLabel(entity, "Sound", x, y - 1.0F, z, 64, 0xffffffff, 1.0F);
				renderLabel(entity, "Only", x, y - 1.25F, z, 64, 0xffffffff, 1.0F);
				renderLabel(entity, "loading...", x, y - 1.7F, z, 64, colorRGBAToInteger(0,255,0,0), 0.25F);
			}
		}else{
			csp.pfi.elb = entity;
			float bodyYaw = basicTransform(entity, x, y, z, partialTicks);

			// Culling off so both sides of every face are drawn, lighting off and shading smooth;
			// all three are undone after the pop.
			GL11.glDisable(GL11.GL_CULL_FACE);
			GL11.glCullFace(GL11.GL_FRONT);
			GL11.glDisable(GL11.GL_LIGHTING);
			GL11.glShadeModel(GL11.GL_SMOOTH);

			// Here the handle is loaded lazily when Config.softCALC is set, the opposite test from
			// hardCALC.
			if(Config.softCALC && csp.renderHandle == null)
				csp.renderHandle = CSRender.getRender().loadModel(csp);

			// null takes the place of the bone matrix list.
			CSRender.getRender().render(csp.getTextureFilePath(), csp.renderHandle, null);

			// The pop closes basicTransform's matrix before the state changes that undo the setup.
			GL11.glPopMatrix();
			GL11.glEnable(GL11.GL_LIGHTING);
			GL11.glShadeModel(GL11.GL_FLAT);
			GL11.glEnable(GL11.GL_CULL_FACE);
			GL11.glCullFace(GL11.GL_BACK);
			GL11.glDisable(GL11.GL_BLEND);
			RenderHelper.func_74519_b();


			//当たり判定表示
			Vector3f position = new Vector3f((float)x, (float)y, (float)z);
			if(Config.ShowRigidBody){
				basicTransform(entity, x, y, z, partialTicks);
				drawRigidBody(csp, position);
				GL11.glPopMatrix();
			}

			if((csp.showItem) && (csp.pfi.Item != null) && (entity.func_70694_bm() != null)){
				renderItem(csp, (AbstractClientPlayer)entity, partialTicks, bodyYaw, position);
			}

			if ( (Minecraft.func_71382_s()) &&
					(entity != RenderManager.field_78727_a.field_78734_h) &&
					(!entity.func_98034_c(Minecraft.func_71410_x().field_71439_g)) &&
					(entity.field_70153_n == null))	{
				renderTitleLabel(entity, entity.func_70005_c_(), x, sourceY, z, 64);
			}
		}
	}

	/**
	 * Draws the model in immediate mode from the shared vertex buffer with up to three texture
	 * units: unit 0 for the material texture, unit 2 for toon shading and unit 3 for sphere
	 * mapping. The whole material loop runs under the player's write lock. Afterwards it resets
	 * env modes and bindings on units 0, 2 and 3, then shows rigid bodies, the held item and the
	 * name tag as hardCALC does.
	 */
	public static void softCALC(EntityLivingBase entity, double x, double y, double z, float partialTicks){
		// advanced is fixed to true, so units 2 and 3 are always enabled and toon and sphere
		// textures always apply.
		boolean advanced = true;

		GL11.glEnable(GL11.GL_DEPTH_TEST);
		GL11.glDepthFunc(GL11.GL_LEQUAL);
		GL11.glDepthMask(true);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		String username = entity.func_70005_c_();
		CSplayer csp = CSmanager.instance.getPlayer(username);
		double sourceY = y;
		y -= entity.field_70129_M;

		int lastCurrentPointer=0;
		if(csp != null){
			lastCurrentPointer = csp.getLastCurrentPointer();
			int lostFrame = lastCurrentPointer - csp.lastRenderFrame;
			if(lostFrame > 1){
				csp.lostFrame += (lostFrame);
			}
			csp.lastRenderFrame = lastCurrentPointer;
		}

		if(csp == null || csp.errorCode != -1){
			// エラー発生時はCSモデルのかわりにボックスを描画
			if(!entity.func_98034_c(Minecraft.func_71410_x().field_71439_g)){
				basicTransform(entity, x, y, z, partialTicks);
				drawBox();
				GL11.glPopMatrix();
				renderTitleLabel(entity, entity.func_70005_c_(), x, y, z, 64);
				renderLabel(entity, "JaltaLix", x, y - 0.3F, z, 64, 0xffffffff, 0.25F);
				renderLabel(entity, "Object", x, y - 0.55F, z, 64, 0xffffffff, 0.25F);
				renderLabel(entity, "Sound", x, y - 1.0F, z, 64, 0xffffffff, 1.0F);
				renderLabel(entity, "Only", x, y - 1.25F, z, 64, 0xffffffff, 1.0F);

				renderLabel(entity, "Error:" + (csp == null ? "" : csp.errorCode), x, y - 1.7F, z, 64, colorRGBAToInteger(255,0,0,0), 0.25F);
			}
		}else if(csp.aniStatus.loading){
			// ろーでぃんぐ～中は描画のではなくボックスを描画
			if(!entity.func_98034_c(Minecraft.func_71410_x().field_71439_g)){
				basicTransform(entity, x, y, z, partialTicks);
				drawBox();
				GL11.glPopMatrix();
				renderTitleLabel(entity, entity.func_70005_c_(), x, y, z, 64);
				renderLabel(entity, "JaltaLix", x, y - 0.3F, z, 64, 0xffffffff, 0.25F);
				renderLabel(entity, "Object", x, y - 0.55F, z, 64, 0xffffffff, 0.25F);
				renderLabel(entity, "Sound", x, y - 1.0F, z, 64, 0xffffffff, 1.0F);
				renderLabel(entity, "Only", x, y - 1.25F, z, 64, 0xffffffff, 1.0F);
				renderLabel(entity, "loading...", x, y - 1.7F, z, 64, colorRGBAToInteger(0,255,0,0), 0.25F);
			}
		}else{
			csp.pfi.elb = entity;
			float bodyYaw = basicTransform(entity, x, y, z, partialTicks);

			GL11.glDisable(GL11.GL_CULL_FACE);
			GL11.glDisable(GL11.GL_LIGHTING);
			GL11.glShadeModel(GL11.GL_SMOOTH);

			float faceBuf[]={0.5F, 0.5F, 0.5F ,1.0F};
			// The buffer is filled and then cleared again, leaving position 0 and full limit;
			// setBuffer4f refills it before each glMaterial call.
			buf4f.clear();buf4f.put(FloatBuffer.wrap(faceBuf));buf4f.flip();
			buf4f.clear();

			int faceStart = 0;
			int materialNumber = 0;
			// Only the first geometry's materials and faces are drawn.
			ArrayList<Material> materials = csp.pfi.Geometrys.get(0).Materials;

			// Held across every material so the vertex buffer and faces stay consistent for the
			// whole model; released right after the loop.
			csp.bufferLock.writeLock().lock();
			if(advanced){
				ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE2);
				GL11.glEnable(GL11.GL_TEXTURE_2D);

				ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE3);
				GL11.glEnable(GL11.GL_TEXTURE_2D);
			}

			for(Material m : materials){

				// Each material gets the player's texture path before loadTex runs.
				m.path = csp.getTextureFilePath();
				ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE0);
				// White with the material alpha, so a bound texture shows in its own colours; the
				// no-texture case below replaces this with the diffuse colour.
				GL11.glColor4f(1.0F, 1.0F, 1.0F, m.A);

				// Dt null means no texture: unit 0 texturing is off and vertices take the
				// material's diffuse colour.
				if(m.Dt==null){
					GL11.glBindTexture(GL11.GL_TEXTURE_2D, -1);
					GL11.glDisable(GL11.GL_TEXTURE_2D);
					GL11.glColor4f(m.dR, m.dG, m.dB, m.A);
				}else if(!m.loadTex()){		// テクスチャ（チャンネル0）をバインド
					GL11.glDisable(GL11.GL_TEXTURE_2D);
				}else{
					GL11.glEnable(GL11.GL_TEXTURE_2D);
				}


				if(advanced && m.toon > 0){								// toonが有効な場合、チャンネル2を制御
					ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE2);

					m.loadToonTex(csp.pfi);
					// Sets GL_COMBINE_RGB to GL_ADD through glTexEnvf on unit 2; clamping stops
					// lookups at the texture edges from wrapping to the far side.
					GL11.glTexEnvf(GL11.GL_TEXTURE_ENV, org.lwjgl.opengl.GL13.GL_COMBINE_RGB, GL11.GL_ADD);
					//		テクスチャの折返し設定
					GL11.glTexParameteri( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE  );
					GL11.glTexParameteri( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE  );

					if(m.spaFile != null){
					}
				}

				if(advanced && m.spaFile !=null){						// 環境マッピングが有効な場合、チャンネル3を制御
					ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE3);
					GL11.glEnable(GL11.GL_TEXTURE_2D);
					m.loadSphereTex();
					// Unit 3 adds the sphere texture onto the result of the earlier units.
					GL11.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_ADD);
				}

				GL11.glMaterialf(GL11.GL_FRONT_AND_BACK, GL11.GL_SHININESS, m.S);
				buf4f.put(FloatBuffer.wrap(new float[]{}));

				if(m.toon > 0){
					GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE, setBuffer4f(
							m.avgR,m.avgG,m.avgB,m.A));
					GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_SPECULAR, setBuffer4f(
							m.sR,m.sG,m.sB,m.A));
				}else{
					GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT, setBuffer4f(
							m.aR,m.aG,m.aB,m.A));
					GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_DIFFUSE, setBuffer4f(
							m.dR,m.dG,m.dB,m.A));
					GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_SPECULAR, setBuffer4f(
							m.sR,m.sG,m.sB,m.A));
				}
				// Unit 0 is made active again only when this material switched to unit 2 or 3.
				if(m.toon > 0 || m.spaFile !=null)ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE0);

				GL11.glBegin(GL11.GL_TRIANGLES);				//ここからPMDデータを基に直接描写（Start）
				if(m.triangleFaces == null)
					m.init(faceStart, csp.pfi.Geometrys.get(0).Faces);

				for(TriangleFace face : m.triangleFaces){																// 　各トライアングル毎に読込。
					face.addFaceForRender(csp.getVertexBufferPointer());
				}
				GL11.glEnd();		// Draw打切り（ここまで）


				// Unit 3 texturing is switched off after each sphere-mapped material, so the next
				// material starts without it unless it enables it again.
				if(advanced && m.spaFile != null){						// 環境マッピングが有効な場合、チャンネル3を戻す
					ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE3);
					GL11.glDisable(GL11.GL_TEXTURE_2D);
				}
				if(advanced && m.toon > 0){
				}
				faceStart = (int)(faceStart + (m.indices / 3));
			}
			csp.bufferLock.writeLock().unlock();
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

			GL11.glCullFace(GL11.GL_BACK);
			GL11.glEnable(GL11.GL_CULL_FACE);
			GL11.glPopMatrix();


			//MainTextureに戻す。各テクスチャ設定を復元
			ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE0);
			// Restores MODULATE and unbinds on units 0 and 2, unbinds unit 3, then disables
			// texture generation on unit 3, the active unit at that point.
			GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, -1);

			ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE2);
			GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, -1);

			ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE3);
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, -1);

			GL11.glDisable(GL11.GL_TEXTURE_GEN_S);
			GL11.glDisable(GL11.GL_TEXTURE_GEN_T);

			ARBMultitexture.glActiveTextureARB(org.lwjgl.opengl.GL13.GL_TEXTURE0);

			GL11.glDisable(GL11.GL_BLEND);
			RenderHelper.func_74519_b();


			//当たり判定表示
			Vector3f position = new Vector3f((float)x, (float)y, (float)z);
			if(Config.ShowRigidBody){
				basicTransform(entity, x, y, z, partialTicks);
				drawRigidBody(csp, position);
				GL11.glPopMatrix();
			}

			if((csp.showItem) && (csp.pfi.Item != null) && (entity.func_70694_bm() != null)){
				renderItem(csp, (AbstractClientPlayer)entity, partialTicks, bodyYaw, position);
			}

			if ( (Minecraft.func_71382_s()) &&
					(entity != RenderManager.field_78727_a.field_78734_h) &&
					(!entity.func_98034_c(Minecraft.func_71410_x().field_71439_g)) &&
					(entity.field_70153_n == null))	{
				renderTitleLabel(entity, entity.func_70005_c_(), x, sourceY, z, 64);
			}

			// Depth writes are left on for whatever draws next.
			GL11.glDepthMask(true);
		}
	}


	// 回転角を補間
	private static float interpolateRotation(float prevRotation, float rotation, float partialTicks)
	{
		float diff;
		// The loop and while bring diff into [-180, 180) so blending takes the short way round:
		// previous 350 and current 10 give diff -340, wrapped to 20, so partialTicks 0.5 returns
		// 360. The result is not wrapped back into any range.
		for (diff = rotation - prevRotation; diff < -180.0F; diff += 360.0F) {}
		while (diff >= 180.0F)
		{
			diff -= 360.0F;
		}

		return prevRotation + partialTicks * diff;
	}

	/**
	 * Renders an item icon as a flat sprite with the given thickness.
	 */
	public static void renderItemIn2D(Tessellator tessellator, float u1, float v1, float u2, float v2, int width, int height, float thickness) {
		//表面
		tessellator.func_78382_b();
		// Front face at z = 0 with normal +z; the corner at the origin takes (u1, v2) and the
		// corner at (0, 1) takes (u1, v1).
		tessellator.func_78375_b(0.0F,0.0F, 1.0F);
		tessellator.func_78374_a(0, 0, 0, u1, v2);
		tessellator.func_78374_a(1, 0, 0, u2, v2);
		tessellator.func_78374_a(1, 1, 0, u2, v1);
		tessellator.func_78374_a(0, 1, 0, u1, v1);
		tessellator.func_78381_a();

		//裏面
		tessellator.func_78382_b();
		// Back face at z = -thickness with the same texture coordinates and reversed winding so it
		// faces -z.
		tessellator.func_78375_b(0.0F,0.0F, -1.0F);
		tessellator.func_78374_a(0, 1, 0 - thickness, u1, v1);
		tessellator.func_78374_a(1, 1, 0 - thickness, u2, v1);
		tessellator.func_78374_a(1, 0, 0 - thickness, u2, v2);
		tessellator.func_78374_a(0, 0, 0 - thickness, u1, v2);
		tessellator.func_78381_a();

		// Half a texel in u and v; each edge strip shifts its u or v by this amount so it samples
		// inside its texel column rather than on a border.
		float halfPixelU = (u1 - u2) * 0.5F / width;
		float halfPixelV = (v2 - v1) * 0.5F / height;


		//左面
		tessellator.func_78382_b();
		tessellator.func_78375_b(-1.0F,0.0F, 0.0F);
		// One thin quad per texel column on each side: with width 16, column 3 sits at x = 3/16 =
		// 0.1875 for the left-facing set and at 4/16 = 0.25 for the right-facing set, both
		// spanning z from 0 to -thickness.
		for (int i = 0; i < width; ++i){
			float step = (float)i / (float)width;
			float frameU = u1 + (u2 - u1) * step - halfPixelU;
			tessellator.func_78374_a(step, 0, 0 - thickness, frameU, v2);
			tessellator.func_78374_a(step, 0, 0, frameU, v2);
			tessellator.func_78374_a(step, 1, 0, frameU, v1);
			tessellator.func_78374_a(step, 1, 0 - thickness, frameU, v1);
		}
		tessellator.func_78381_a();

		//右面
		tessellator.func_78382_b();
		tessellator.func_78375_b(1.0F,0.0F, 0.0F);
		for (int i = 0; i < width; ++i){
			float step = (float)i / (float)width;
			float frameU = u1 + (u2 - u1) * step - halfPixelU;
			tessellator.func_78374_a(step + 1 / (float)width, 1, 0 - thickness, frameU, v1);
			tessellator.func_78374_a(step + 1 / (float)width, 1, 0, frameU, v1);
			tessellator.func_78374_a(step + 1 / (float)width, 0, 0, frameU, v2);
			tessellator.func_78374_a(step + 1 / (float)width, 0, 0 - thickness, frameU, v2);
		}
		tessellator.func_78381_a();


		//上面
		tessellator.func_78382_b();
		tessellator.func_78375_b(0.0F,1.0F, 0.0F);
		// Rows work the same way along y with height and v: top-facing strips sit at (i + 1) /
		// height and bottom-facing ones at i / height.
		for (int i = 0; i < height; ++i){
			float step = (float)i / (float)height;
			float frameV = v2 + (v1 - v2) * step - halfPixelV;
			tessellator.func_78374_a(0, step + 1 / (float)height, 0, u1, frameV);
			tessellator.func_78374_a(1, step + 1 / (float)height, 0, u2, frameV);
			tessellator.func_78374_a(1, step + 1 / (float)height, 0 - thickness, u2, frameV);
			tessellator.func_78374_a(0, step + 1 / (float)height, 0 - thickness, u1, frameV);
		}
		tessellator.func_78381_a();

		//下面
		tessellator.func_78382_b();
		tessellator.func_78375_b(0.0F,-1.0F, 0.0F);
		for (int i = 0; i < height; ++i){
			float step = (float)i / (float)height;
			float frameV = v2 + (v1 - v2) * step - halfPixelV;
			tessellator.func_78374_a(1, step, 0, u2, frameV);
			tessellator.func_78374_a(0, step, 0, u1, frameV);
			tessellator.func_78374_a(0, step, 0 - thickness, u1, frameV);
			tessellator.func_78374_a(1, step, 0 - thickness, u2, frameV);
		}
		tessellator.func_78381_a();
	}

	/**
	 * Renders the specified text above the entity, facing the viewer.
	 * Args: entity, string, x, y, z, maxDistance, text color, background alpha
	 */
	protected static void renderLabel(Entity entity, String text, double x, double y, double z, int maxDistance, int rgb, float A)
	{
	    // Without RenderManager's field_78734_h there is no reference for the distance test, so
	    // nothing is drawn.
	    if (RenderManager.field_78727_a.field_78734_h == null) {
	        return;
	    }
	    double distanceSq = entity.func_70068_e(RenderManager.field_78727_a.field_78734_h);

	    // Compares squared distances, so maxDistance 64 allows up to 4096 before the label is
	    // skipped.
	    if (distanceSq <= maxDistance * maxDistance) {
	        FontRenderer fontrenderer = RenderManager.field_78727_a.func_78716_a();
	        float labelScale = 1.6F;
	        // 0.016666668 is 1/60, so the text scale is 1.6 / 60 ≈ 0.0267 per font unit.
	        float textScale = 0.016666668F * labelScale;

	        GL11.glPushMatrix();
	        // The label is lifted above the given point by field_70131_O plus 0.5.
	        GL11.glTranslatef((float)x + 0.0F, (float)y + entity.field_70131_O + 0.5F, (float)z);
	        GL11.glNormal3f(0.0F, 1.0F, 0.0F);
	        // Turns by RenderManager's field_78735_i about y and field_78732_j about x, so the
	        // label follows those two angles.
	        GL11.glRotatef(-RenderManager.field_78727_a.field_78735_i, 0.0F, 1.0F, 0.0F);
	        GL11.glRotatef(RenderManager.field_78727_a.field_78732_j, 1.0F, 0.0F, 0.0F);
	        // Negative x and y scale turn the font's coordinates, where y grows downward, into
	        // upright text.
	        GL11.glScalef(-textScale, -textScale, textScale);
	        GL11.glDisable(GL11.GL_LIGHTING);
	        // With depth writes and depth test off, the backing and first text pass show through
	        // geometry.
	        GL11.glDepthMask(false);
	        GL11.glDisable(GL11.GL_DEPTH_TEST);
	        GL11.glEnable(GL11.GL_BLEND);
	        OpenGlHelper.func_148821_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
	        Tessellator tessellator = Tessellator.field_78398_a;

	        GL11.glDisable(GL11.GL_TEXTURE_2D);
	        tessellator.func_78382_b();
	        // The backing quad spans one unit past the text on each side and from y -1 to 8, black
	        // with alpha A.
	        int halfWidth = fontrenderer.func_78256_a(text) / 2;
	        tessellator.func_78369_a(0.0F, 0.0F, 0.0F, A);
	        tessellator.func_78377_a(-halfWidth - 1, -1, 0.0D);
	        tessellator.func_78377_a(-halfWidth - 1, 8, 0.0D);
	        tessellator.func_78377_a(halfWidth + 1, 8, 0.0D);
	        tessellator.func_78377_a(halfWidth + 1, -1, 0.0D);
	        tessellator.func_78381_a();
	        GL11.glEnable(GL11.GL_TEXTURE_2D);

	        // The first pass uses the fixed colour 553648127 with depth test off; the second, with
	        // depth test back on, draws in rgb, so only unblocked text appears in that colour.
	        fontrenderer.func_78276_b(text, -fontrenderer.func_78256_a(text) / 2, 0, 553648127);
	        GL11.glEnable(GL11.GL_DEPTH_TEST);
	        GL11.glDepthMask(true);
	        fontrenderer.func_78276_b(text, -fontrenderer.func_78256_a(text) / 2, 0, rgb);
	        GL11.glEnable(GL11.GL_LIGHTING);
	        GL11.glDisable(GL11.GL_BLEND);
	        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
	        GL11.glPopMatrix();
	    }
	}

	/**
	 * Draws like renderLabel but with backing alpha fixed at 0.25, text colour -1, and the pitch
	 * turn reversed when field_74320_O is 2.
	 */
	protected static void renderTitleLabel(Entity entity, String text, double x, double y, double z, int maxDistance)
	{
	    if (RenderManager.field_78727_a.field_78734_h == null) {
	        return;
	    }
	    double distanceSq = entity.func_70068_e(RenderManager.field_78727_a.field_78734_h);

	    if (distanceSq <= maxDistance * maxDistance) {
	        FontRenderer fontrenderer = RenderManager.field_78727_a.func_78716_a();
	        float labelScale = 1.6F;
	        float textScale = 0.016666668F * labelScale;

	        GL11.glPushMatrix();
	        GL11.glTranslatef((float)x + 0.0F, (float)y + entity.field_70131_O + 0.5F, (float)z);
	        GL11.glNormal3f(0.0F, 1.0F, 0.0F);
	        GL11.glRotatef(-RenderManager.field_78727_a.field_78735_i, 0.0F, 1.0F, 0.0F);
	        if (Minecraft.func_71410_x().field_71474_y.field_74320_O == 2)
	        {
	          GL11.glRotatef(RenderManager.field_78727_a.field_78732_j, -1.0F, 0.0F, 0.0F);
	        }
	        else
	        {
	          GL11.glRotatef(RenderManager.field_78727_a.field_78732_j, 1.0F, 0.0F, 0.0F);
	        }
	        GL11.glScalef(-textScale, -textScale, textScale);
	        GL11.glDisable(GL11.GL_LIGHTING);
	        GL11.glDepthMask(false);
	        GL11.glDisable(GL11.GL_DEPTH_TEST);
	        GL11.glEnable(GL11.GL_BLEND);
	        OpenGlHelper.func_148821_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
	        Tessellator tessellator = Tessellator.field_78398_a;

	        GL11.glDisable(GL11.GL_TEXTURE_2D);
	        tessellator.func_78382_b();
	        int halfWidth = fontrenderer.func_78256_a(text) / 2;
	        tessellator.func_78369_a(0.0F, 0.0F, 0.0F, 0.25F);
	        tessellator.func_78377_a(-halfWidth - 1, -1, 0.0D);
	        tessellator.func_78377_a(-halfWidth - 1, 8, 0.0D);
	        tessellator.func_78377_a(halfWidth + 1, 8, 0.0D);
	        tessellator.func_78377_a(halfWidth + 1, -1, 0.0D);
	        tessellator.func_78381_a();
	        GL11.glEnable(GL11.GL_TEXTURE_2D);

	        fontrenderer.func_78276_b(text, -fontrenderer.func_78256_a(text) / 2, 0, 553648127);
	        GL11.glEnable(GL11.GL_DEPTH_TEST);
	        GL11.glDepthMask(true);
	        fontrenderer.func_78276_b(text, -fontrenderer.func_78256_a(text) / 2, 0, -1);
	        GL11.glEnable(GL11.GL_LIGHTING);
	        GL11.glDisable(GL11.GL_BLEND);
	        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
	        GL11.glPopMatrix();
	    }
	}

	/**
	 * Unpacks an int laid out as 0xAARRGGBB into {R, G, B, A}, each 0 to 255: 0x80FF4000 gives
	 * {255, 64, 0, 128}.
	 */
	public static int[] colorIntegerToRGBA(int color){
		int[] result = new int[4];
		result[0] = (color >>  16) & 0x00ff;
		result[1] = (color >>  8) & 0x00ff;
		result[2]= color & 0x00ff;
		result[3] = (color >>  24) & 0x00ff;
		return result;
	}

	/**
	 * Packs four channels into 0xAARRGGBB, keeping only the low 8 bits of each: (255, 64, 0, 128)
	 * gives 0x80FF4000. Alpha of 128 or more sets the sign bit, so the result is negative.
	 */
	public static int colorRGBAToInteger(int R, int G, int B, int A){
		R = (R & 0x00ff) << 16;
		B = B & 0x00ff;
		G = (G & 0x00ff) << 8;
		A = (A & 0x00ff) << 24;
		// The four shifted fields do not overlap, so adding them gives the same bits as OR-ing
		// them.
		return R + G + B + A;
	}

	// モデルの代わりに表示する枠の角を描画
	public static void drawBox(){

		// Marks the eight corners of a box from (-5, 0.1, -5) to (5, 20.1, 5) with three 2-unit
		// green lines each; under basicTransform's one-tenth scale that is a 1 by 2 by 1 frame.
		GL11.glColor3f(0,255.0F,0);
		float x = -5;
		float y = 0.1F;
		float z = -5;
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(2F+x, 0F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, 2F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, 0F+y, 2F+z);
		GL11.glEnd();
		// Each block resets x, y and z to one corner, and the line directions change sign so every
		// tick runs along an edge toward the box's interior.
		x = -5;
		y = 20.1F;
		z = -5;
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(2F+x, 0F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, -2F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, 0F+y, 2F+z);
		GL11.glEnd();
		x = 5;
		y = 0.1F;
		z = 5;
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(-2F+x, 0F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, 2F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, 0F+y, -2F+z);
		GL11.glEnd();
		x = 5;
		y = 20.1F;
		z = 5;
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(-2F+x, 0F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, -2F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, 0F+y, -2F+z);
		GL11.glEnd();
		x = -5;
		y = 0.1F;
		z = 5;
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(2F+x, 0F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, 2F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, 0F+y, -2F+z);
		GL11.glEnd();
		x = -5;
		y = 20.1F;
		z = 5;
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(2F+x, 0F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, -2F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, 0F+y, -2F+z);
		GL11.glEnd();
		x = 5;
		y = 0.1F;
		z = -5;
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(-2F+x, 0F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, 2F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, 0F+y, 2F+z);
		GL11.glEnd();
		x = 5;
		y = 20.1F;
		z = -5;
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(-2F+x, 0F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, -2F+y, 0F+z);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex3f(0F+x, 0F+y, 0F+z);
			GL11.glVertex3f(0F+x, 0F+y, 2F+z);
		GL11.glEnd();
	}

	/**
	 * RigidBody描画用のBox描画
	 * 直方体
	 */
	public static void drawRigidBodyBox(Vector3f min, Vector3f max, Matrix4f trans, int colorInteger){
		// Converts the packed colour to 0..1 channels once for all twelve lines.
		Vector4f color = integerToRGBA(colorInteger);
		// The first four lines trace the rectangle at min.z, the next four join it to max.z and
		// the last four trace the rectangle at max.z; each corner goes through trans, which
		// orients and places the box.
		drawLine(trans.mult(new Vector3f(min.x, min.y, min.z)), trans.mult(new Vector3f(max.x, min.y, min.z)), color);
		drawLine(trans.mult(new Vector3f(max.x, min.y, min.z)), trans.mult(new Vector3f(max.x, max.y, min.z)), color);
		drawLine(trans.mult(new Vector3f(max.x, max.y, min.z)), trans.mult(new Vector3f(min.x, max.y, min.z)), color);
		drawLine(trans.mult(new Vector3f(min.x, max.y, min.z)), trans.mult(new Vector3f(min.x, min.y, min.z)), color);
		drawLine(trans.mult(new Vector3f(min.x, min.y, min.z)), trans.mult(new Vector3f(min.x, min.y, max.z)), color);
		drawLine(trans.mult(new Vector3f(max.x, min.y, min.z)), trans.mult(new Vector3f(max.x, min.y, max.z)), color);
		drawLine(trans.mult(new Vector3f(max.x, max.y, min.z)), trans.mult(new Vector3f(max.x, max.y, max.z)), color);
		drawLine(trans.mult(new Vector3f(min.x, max.y, min.z)), trans.mult(new Vector3f(min.x, max.y, max.z)), color);
		drawLine(trans.mult(new Vector3f(min.x, min.y, max.z)), trans.mult(new Vector3f(max.x, min.y, max.z)), color);
		drawLine(trans.mult(new Vector3f(max.x, min.y, max.z)), trans.mult(new Vector3f(max.x, max.y, max.z)), color);
		drawLine(trans.mult(new Vector3f(max.x, max.y, max.z)), trans.mult(new Vector3f(min.x, max.y, max.z)), color);
		drawLine(trans.mult(new Vector3f(min.x, max.y, max.z)), trans.mult(new Vector3f(min.x, min.y, max.z)), color);
	}

	/**
	 * RigidBody描画用のSphere描画
	 * 球
	 */
	public static void drawRigidBodySphere(Matrix4f transform, float radius, int colorInteger){
		Vector4f color = integerToRGBA(colorInteger);


		// Two hemispheres around the transform's y column as up, using its x column and its
		// negation as axis; each patch spans -90 to 90 degrees in both angles, so together they
		// close the sphere.
		Vector3f center = transform.toTranslationVector();

		Vector3f up = transform.toRotationMatrix().getColumn(1);

		Vector3f axis = transform.toRotationMatrix().getColumn(0);

		float minTh = -(float)Math.PI * 0.5f;
		float maxTh = (float)Math.PI * 0.5f;
		float minPs = -(float)Math.PI * 0.5f;
		float maxPs = (float)Math.PI * 0.5f;
		float stepDegrees = 30f;


		drawSpherePatch(center, up,       axis, radius, minTh, maxTh, minPs, maxPs, color, stepDegrees, false);
		drawSpherePatch(center, up, axis.negate(), radius, minTh, maxTh, minPs, maxPs, color, stepDegrees, false);
	}

	/**
	 * RigidBody描画用のCapsule描画
	 * カプセル
	 */
	public static void drawRigidBodyCapsule(float radius, float halfHeight, int upAxis, Matrix4f transform, int colorInteger){
		Vector4f color = integerToRGBA(colorInteger);
		int stepDegrees = 30;
		Vector3f capStart = new Vector3f(0.f, 0.f, 0.f);
		// capStart and capEnd are the cap centres at -halfHeight and +halfHeight along the axis
		// index upAxis in the body's local space.
		capStart.set(upAxis, -halfHeight);

		Vector3f capEnd = new Vector3f(0.f, 0.f, 0.f);
		capEnd.set(upAxis, halfHeight);

		// Draw the ends
		{
			// The bottom cap works on a copy, so transform is still unchanged for the next block.
			Matrix4f childTransform = new Matrix4f(transform);
			childTransform.setTranslation(transform.mult(capStart));


			Vector3f center = childTransform.toTranslationVector();


			// up is the column after upAxis (wrapping past 2) and axis the negated upAxis column,
			// so this hemisphere bulges away from the capsule on the negative side.
			Vector3f up = childTransform.toRotationMatrix().getColumn((upAxis+1)%3);

			Vector3f axis = childTransform.toRotationMatrix().getColumn(upAxis).negate();

			float minTh = -(float) Math.PI * 0.5f;
			float maxTh = (float) Math.PI * 0.5f;
			float minPs = -(float) Math.PI * 0.5f;
			float maxPs = (float) Math.PI * 0.5f;

			drawSpherePatch(center, up, axis, radius, minTh, maxTh, minPs, maxPs, color, stepDegrees, false);
		}

		{
			// transform自体を書き換えるため、下の線はhalfHeight分ずらして補正している
			Matrix4f childTransform = transform;
			// transform's translation is moved to the top cap centre here and stays moved; the
			// side lines below are computed against this moved matrix.
			childTransform.setTranslation(transform.mult(capEnd));

			Vector3f center = childTransform.toTranslationVector();

			Vector3f up = childTransform.toRotationMatrix().getColumn((upAxis+1)%3);

			Vector3f axis = childTransform.toRotationMatrix().getColumn(upAxis);

			float minTh = -(float) Math.PI * 0.5f;
			float maxTh = (float) Math.PI * 0.5f;
			float minPs = -(float) Math.PI * 0.5f;
			float maxPs = (float) Math.PI * 0.5f;

			drawSpherePatch(center, up, axis, radius, minTh, maxTh, minPs, maxPs, color, stepDegrees, false);
		}

		Vector3f start = transform.toTranslationVector();

		// Draw some additional lines
		for (int i=0;i<360;i+=stepDegrees) {
			// Twelve side lines, one every 30 degrees; i * 0.017453292 converts degrees to
			// radians. Sine goes on axis (upAxis+1)%3 and cosine on (upAxis+2)%3.
			capStart.set(upAxis, -halfHeight);
			capEnd.set(upAxis, halfHeight);
			capEnd.set((upAxis + 1) % 3, (float) Math.sin(i * 0.017453292F) * radius);
			capStart.set((upAxis + 1) % 3, (float) Math.sin(i * 0.017453292F) * radius);
			capEnd.set((upAxis + 2) % 3, (float) Math.cos(i * 0.017453292F) * radius);
			capStart.set((upAxis + 2) % 3, (float) Math.cos(i * 0.017453292F) * radius);

			// Subtracting halfHeight offsets the top-cap translation: with halfHeight 5, capStart
			// becomes -10 and capEnd 0 in the moved frame, which is -5 and +5 from the original
			// centre.
			capStart.set(upAxis, capStart.get(upAxis) - halfHeight);
			capEnd.set(upAxis, capEnd.get(upAxis) - halfHeight);

			drawLine(transform.mult(capStart), transform.mult(capEnd), color);
		}
	}

	/**
	 * RigidBody（当たり判定）を描画
	 */
	public static void drawRigidBody(CSplayer csp, Vector3f trans){
		// Draws every rigid body of the player's model data as coloured lines in the model space
		// that the caller's basicTransform set up.
		ArrayList<RigidBody> rbs = csp.getPmdFileInfo().rigidbodies;

        // Texturing and lighting are off so lines take their vertex colours; both are switched
        // back on at the end.
        GL11.glDisable(GL11.GL_TEXTURE_2D);


        GL11.glDisable(GL11.GL_LIGHTING);

        for(RigidBody rb : rbs){
        	// A fresh matrix per body, which matters because drawRigidBodyCapsule moves the
        	// translation of the matrix it receives.
        	Matrix4f transform = new Matrix4f();
        	if(rb.type == 1){
        	}
        	transform.setTranslation(rb.worldPos);
    		transform.setRotationQuaternion(rb.worldRot);

        	float[] RGBA = new float[4];
        	RGBA[3] = 255F;

        	// The group colour for rb.CG is copied into RGBA; each channel is cast to int and cut
        	// to 8 bits when packed.
        	RigidBodyColors.getGroupColor(rb.CG).toArray(RGBA);

        	// Shape 0 is a sphere of radius width, 1 a box with half-extents width, height and
        	// depth, 2 a capsule along axis index 1 with radius width and total height height; any
        	// other value draws nothing.
        	switch(rb.shape){
        	case 0:
        		drawRigidBodySphere(transform, rb.width, colorRGBAToInteger((int)RGBA[0],(int)RGBA[1],(int)RGBA[2],(int)RGBA[3]));
        		break;
        	case 1:{
        		Vector3f xyz = new Vector3f(rb.width, rb.height, rb.depth);
           		drawRigidBodyBox(xyz.negate(), xyz, transform, colorRGBAToInteger((int)RGBA[0],(int)RGBA[1],(int)RGBA[2],(int)RGBA[3]));
            		break;
           	}
        	case 2:
        		drawRigidBodyCapsule(rb.width, (rb.height /2), 1, transform, colorRGBAToInteger((int)RGBA[0],(int)RGBA[1],(int)RGBA[2],(int)RGBA[3]));
        		break;
        	}

        }
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }


	/**
	 * 当たり判定モデル書き出し（球）
     * Draws a patch of a sphere as lines.
     * @param v_center The center of the sphere.
     * @param up The axis of the sphere that points to the patch's poles.
     * @param axis A direction vector perpendicular to <i>up</i>.
     * @param radius The radius of the sphere.
     * @param minTh Minimum angle towards <i>up</i>.
     * @param maxTh Maximum angle towards <i>up</i>.
     * @param minPs Minimum angle around <i>up</i>.
     * @param maxPs Maximum angle around <i>up</i>.
     * @param color RGBA color, components within the [0,1] range.
     * @param stepDegrees The angle spacing, in degrees, between consecutive samples of the drawn patch.
     * @param drawCenter Whether to draw a line from the center of the sphere to the points sampled.
     */
    public static void drawSpherePatch(Vector3f v_center, Vector3f up, Vector3f axis, float radius, float minTh, float maxTh, float minPs, float maxPs, Vector4f color, float stepDegrees, boolean drawCenter) {

    	// Each array holds one ring of points, so the samples per ring (n_vert) must stay at or
    	// below 74.
    	int npoints = 74;
        Vector3f a[] = new Vector3f[npoints];
    	Vector3f b[] = new Vector3f[npoints];
    	// The poles are the centre plus and minus up scaled by radius.
    	Vector3f npole = v_center.add(up.mult(radius));
    	Vector3f spole = v_center.subtract(up.mult(radius));
    	Vector3f arc_first = new Vector3f();

    	// Degrees to radians.
    	float step = stepDegrees * 0.017453292F;
    	Vector3f kv = up;
    	Vector3f iv = axis;
    	// kv (up), iv (axis) and jv = kv × iv form the frame in which sample points are built.
    	Vector3f jv = kv.cross(iv);

    	boolean nPolar = false;
    	boolean sPolar = false;

    	// A limit lying on a pole is pulled in by one step so no ring shrinks to a point, and a
    	// flag is set instead; the loop then joins the first ring to spole when sPolar is set and
    	// the last ring to npole when nPolar is set.
    	if (minTh <= -(float) Math.PI * 0.5f) {
    		minTh = -(float) Math.PI * 0.5f + step;
    		nPolar = true;
    	}
    	if (maxTh >= (float) Math.PI * 0.5f) {
    		maxTh = (float) Math.PI * 0.5f - step;
    		sPolar = true;
    	}

    	// An inverted theta range falls back to the full pole-to-pole range with both poles
    	// joined.
    	if (minTh > maxTh) {
    		minTh = -(float) Math.PI * 0.5f + step;
    		maxTh = (float) Math.PI * 0.5f - step;
    		nPolar = true;
    		sPolar = true;
    	}

    	// The ring count is floor(range / step) + 1, at least 2, and step_h then spreads rings
    	// evenly so the first and last land exactly on minTh and maxTh; a range of exactly three
    	// steps gives four rings.
    	int n_hor = (int)((maxTh - minTh) / step) + 1;
    	if (n_hor < 2) n_hor = 2;
    	float step_h = (float)(maxTh-minTh)/(float)(n_hor-1);

    	boolean ringAll = false;
    	// An inverted psi range becomes the full circle from -180 degrees plus one step up to 180
    	// degrees; a span of a full turn or more also counts as a full ring.
    	if (minPs > maxPs) {
    		minPs = (float) (-Math.PI + step);
    		maxPs = (float) Math.PI;
    		ringAll = true;
    	} else if (maxPs - minPs >= (float)Math.PI * 2f) {
    		ringAll = true;
    	} else {
    		ringAll = false;
    	}

    	int n_vert = (int) ((maxPs - minPs) / step) + 1;
		if (n_vert < 2) n_vert = 2;
    	float step_v = (float)(maxPs - minPs) / (float)(n_vert - 1);
      for (int i = 0; i < n_hor; i++) {
        float th = minTh + (float) i * step_h;
        float sth = (float) (radius * Math.sin(th));
        float cth = (float) (radius * Math.cos(th));
        for(int j = 0; j < n_vert; j++) {
          float psi = minPs + (float) j * step_v;
          float sps = (float) Math.sin(psi);
          float cps = (float) Math.cos(psi);
          // Sample point: radius·cos(th) across the iv/jv plane at angle psi, plus radius·sin(th)
          // along up.
          b[j] = v_center.add(iv.mult(cth * cps)).add(jv.mult(cth * sps)).add(kv.mult(sth));
          // Rings after the first are joined point by point to the previous ring held in a.
          if (i > 0) {
            drawLine(a[j], b[j], color);
          } else if (sPolar) {
            drawLine(spole, b[j], color);
          }

          // Neighbouring points on the same ring are joined; the first point of each ring is kept
          // as arc_first.
          if (j > 0) {
            drawLine(b[j - 1], b[j], color);
          }else
        	  arc_first = b[j];
          if ((i == n_hor-1) && nPolar) {
            drawLine(npole, b[j], color);
          }

          // With drawCenter, a full ring is closed from its last point back to arc_first, and a
          // partial patch gets spokes from the centre to every point outside the first ring and
          // first column.
          if (drawCenter) {
            if (ringAll) {
              if (j == n_vert - 1) {
                drawLine(arc_first, b[j], color);
              }
            }else{
            	if((i != 0 || i == n_hor-1) && (j != 0 || j == n_vert-1)){
            		drawLine(v_center, b[j], color);
            	}
            }
          }
        }
        // The current ring becomes a for the next pass; b takes the old array and is overwritten
        // before it is read.
        Vector3f[] pT = a.clone(); // copies the array.
        a = b.clone();
        b = pT.clone();
      }
    }

	/**
	 * 4桁FloatBufferに（RGBA形式で）値をセット
	 */
	public static FloatBuffer setBuffer4f(float R, float G, float B, float A){
		// Rewinds, writes the four values and flips, so position 0 and limit 4 frame exactly them.
		// The same buffer object is returned every time, so each result must be used before the
		// next call overwrites it.
		buf4f.clear(); buf4f.put(FloatBuffer.wrap(new float[]{R,G,B,A})); buf4f.flip();
		return buf4f;
	}

	/**
	 * Draw a line.
	 *
	 * @param from StartPoint
	 * @param to EndPoint
	 * @param color color for line
	 */
	public static void drawLine(Vector3f from, Vector3f to, Vector4f color){
		// Single-colour line: the same colour at both ends.
		drawLine(from, to, color, color);
	}
	/**
	 * Draw a line.
	 *
	 * @param from StartPoint
	 * @param to EndPoint
	 * @param fromColor start point color
	 * @param toColor end point color
	 */

	public static void drawLine(Vector3f from, Vector3f to, Vector4f fromColor, Vector4f toColor){

        // Each call is its own GL_LINES begin/end pair, so it must not run between another glBegin
        // and glEnd.
        GL11.glBegin(GL11.GL_LINES);
        {
            GL11.glColor4f(fromColor.getX(), fromColor.getY(), fromColor.getZ(), fromColor.getW());
            GL11.glVertex3d(from.getX(), from.getY(), from.getZ());
            // The end vertex takes toColor's red, green and blue with fromColor's alpha.
            GL11.glColor4f(toColor.getX(), toColor.getY(), toColor.getZ(), fromColor.getW());
            GL11.glVertex3d(to.getX(), to.getY(), to.getZ());
        }
        GL11.glEnd();
	}

	public static Vector4f integerToRGBA(int color){
		int[] rgba = Hooks.colorIntegerToRGBA(color);
		// Scales each channel of the 0xAARRGGBB int to 0..1: 0xFF00FF00 gives (0, 1, 0, 1) as (r,
		// g, b, a).
		Vector4f result = new Vector4f((float)rgba[0]/255F, (float)rgba[1]/255F, (float)rgba[2]/255F, (float)rgba[3]/255F);
		return result;

	}


}
