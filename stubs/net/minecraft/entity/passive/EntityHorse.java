// Stand-in for the host game's EntityHorse, a mount.
package net.minecraft.entity.passive;

import net.minecraft.entity.EntityLivingBase;

public abstract class EntityHorse extends EntityLivingBase {
}
