// Stand-in for TaCZ.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAmmo {
    ResourceLocation getAmmoId(ItemStack ammo);

    boolean isAmmoOfGun(ItemStack gun, ItemStack ammo);
}
