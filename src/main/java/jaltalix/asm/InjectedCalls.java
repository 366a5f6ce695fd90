package jaltalix.asm;

import jaltalix.CSmanager;
import jaltalix.Config;
import jaltalix.Hooks;
import jaltalix.entity.CSplayer;
import jaltalix.entity.Camera;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;

/**
 * What the transformed host classes call. Each returns true when the mod did the work, so the host
 * skips its own.
 */
public class InjectedCalls
{
	/**
	 * Draws a player that CSmanager knows as its model while the mod is enabled.
	 */
	public static boolean renderPlayer(EntityLivingBase player, double x, double y, double z, float partialTicks)
	{
		// Only players the manager holds are drawn here; all others stay with the host.
		if (!Config.EnableMod || CSmanager.instance == null || CSmanager.instance.getPlayer(player.func_70005_c_()) == null)
		{
			return false;
		}
		if (Config.softCALC)
		{
			Hooks.softCALC(player, x, y, z, partialTicks);
		}
		else
		{
			Hooks.hardCALC(player, x, y, z, partialTicks);
		}
		return true;
	}

	/**
	 * Sets the camera up from the local player's model: along a playing VMD camera motion, else at
	 * its Camera bone in first person (when it has one) or orbiting it in third person. The front
	 * view stays the host's.
	 */
	public static boolean setupCamera(float partialTicks, int pass)
	{
		CSplayer csp = CSmanager.instance == null ? null : CSmanager.instance.theplayer;
		// pfi is null until the model has loaded, so the host keeps the camera until then.
		if (!Config.EnableMod || csp == null || csp.pfi == null)
		{
			return false;
		}
		// The camera motion is used only while the lower-body pointer is inside its key frames.
		// Past the last one, the view settings take over.
		if (CSmanager.instance.nowCamera != null
				&& csp.aniStatus.lowerBodyPointer < CSmanager.instance.nowCamera.VmdCameraKeyFrames.size())
		{
			Camera.instance.setupCameraVmd(partialTicks, pass);
			return true;
		}
		switch (Minecraft.func_71410_x().field_71474_y.field_74320_O)
		{
		case 0:
			// Without a Camera bone, the host sets this view up.
			if (csp.pfi.Camera == null)
			{
				return false;
			}
			Camera.instance.setupCameraTransformFirst(partialTicks, pass);
			return true;
		case 1:
			Camera.instance.setupCameraTransformThird(partialTicks, pass);
			return true;
		// Any other view value stays with the host.
		default:
			return false;
		}
	}
}
