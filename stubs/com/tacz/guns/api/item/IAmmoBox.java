// Stand-in for TaCZ.
package com.tacz.guns.api.item;

import net.minecraft.world.item.ItemStack;

public interface IAmmoBox {
    int getAmmoCount(ItemStack box);

    boolean isAmmoBoxOfGun(ItemStack gun, ItemStack box);
}
