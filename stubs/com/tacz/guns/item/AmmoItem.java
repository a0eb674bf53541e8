// Stand-in for TaCZ.
package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IGun;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class AmmoItem extends Item implements IAmmo {
    public static final AmmoItem AMMO = new AmmoItem();

    private AmmoItem() { super(new Properties()); }

    public ResourceLocation getAmmoId(ItemStack ammo) {
        return ResourceLocation.tryParse(ammo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).getUnsafe().getString("AmmoId"));
    }

    public boolean isAmmoOfGun(ItemStack gun, ItemStack ammo) {
        return gun.getItem() instanceof IGun iGun && TimelessAPI.getCommonGunIndex(iGun.getGunId(gun))
                .map(index -> index.getGunData().getAmmoId().equals(getAmmoId(ammo))).orElse(false);
    }
}
