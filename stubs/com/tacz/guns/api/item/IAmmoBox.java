// Stand-in for TaCZ's IAmmoBox.
package com.tacz.guns.api.item;

import net.minecraft.world.item.ItemStack;

public interface IAmmoBox {
    int getAmmoCount(ItemStack box);

    void setAmmoCount(ItemStack box, int count);

    boolean isAmmoBoxOfGun(ItemStack gun, ItemStack box);
}
