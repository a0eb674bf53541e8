// Stand-in for TaCZ.
package com.tacz.guns.item;

import com.tacz.guns.api.item.gun.AbstractGunItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ModernKineticGunScriptAPI {
    private final ItemStack itemStack;
    private final LivingEntity shooter;
    private final AbstractGunItem abstractGunItem;

    public ModernKineticGunScriptAPI(ItemStack itemStack, LivingEntity shooter) {
        this.itemStack = itemStack;
        this.shooter = shooter;
        this.abstractGunItem = (AbstractGunItem) itemStack.getItem();
    }

    public boolean isReloadingNeedConsumeAmmo() { return shooter.needCheckAmmo(); }
}
