package jaltalix.asm;

/**
 * RenderPlayer's draw of a player (player, x, y, z, yaw, partialTicks) first asks the mod to draw
 * the player's model.
 */
class RenderPlayer
implements IClassTransformer
{
	@Override
	public byte[] transform(boolean obf, String className, Names names, byte[] bytes)
	{
		// Doubles take two slots: player 1, x 2, y 4, z 6, yaw 8 (not passed), partialTicks 9.
		return ClassTransformer.guardHead(bytes, names.get("RenderPlayer.doRender"), "renderPlayer",
				"(Lnet/minecraft/entity/EntityLivingBase;DDDF)Z", 1, 2, 4, 6, 9);
	}
}
