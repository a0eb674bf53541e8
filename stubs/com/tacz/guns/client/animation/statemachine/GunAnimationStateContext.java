// Stand-in for TaCZ's gun animation context: the gun it animates. Its answers are not rebuilt:
// the mixin handlers TaCZ would run are called through standin.Mixins.
package com.tacz.guns.client.animation.statemachine;

import net.minecraft.world.item.ItemStack;

public class GunAnimationStateContext {
    private ItemStack currentGunItem;

    public void setCurrentGunItem(ItemStack currentGunItem) { this.currentGunItem = currentGunItem; }
}
