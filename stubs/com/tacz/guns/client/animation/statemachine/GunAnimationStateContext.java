// Stand-in for TaCZ.
package com.tacz.guns.client.animation.statemachine;

import net.minecraft.world.item.ItemStack;

public class GunAnimationStateContext {
    private ItemStack currentGunItem;

    public void setCurrentGunItem(ItemStack currentGunItem) { this.currentGunItem = currentGunItem; }
}
