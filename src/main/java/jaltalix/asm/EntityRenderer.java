package jaltalix.asm;

/**
 * EntityRenderer's camera set-up (partialTicks, pass) first asks the mod to set the camera up.
 */
class EntityRenderer
implements IClassTransformer
{
	@Override
	public byte[] transform(boolean obf, String className, Names names, byte[] bytes)
	{
		// Slot 0 is this, slot 1 is partialTicks (float) and slot 2 is pass (int).
		return ClassTransformer.guardHead(bytes, names.get("EntityRenderer.setupCameraTransform"), "setupCamera", "(FI)Z", 1, 2);
	}
}
