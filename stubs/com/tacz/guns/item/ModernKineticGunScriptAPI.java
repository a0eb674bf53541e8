// Stand-in for TaCZ's gun script API: the state its ammo calls read. The calls are not rebuilt:
// the mixin handlers TaCZ would run are called through standin.Mixins.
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
