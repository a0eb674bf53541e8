// Stand-in for TaCZ.
package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class AmmoBoxItem extends Item implements IAmmoBox {
    public AmmoBoxItem() { super(new Properties().stacksTo(1)); }

    private static CompoundTag data(ItemStack box) { return box.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).getUnsafe(); }

    public int getAmmoCount(ItemStack box) { return data(box).getInt("AmmoCount"); }

    public boolean isAmmoBoxOfGun(ItemStack gun, ItemStack box) {
        return gun.getItem() instanceof IGun iGun && TimelessAPI.getCommonGunIndex(iGun.getGunId(gun))
                .map(index -> index.getGunData().getAmmoId().toString().equals(data(box).getString("AmmoId"))).orElse(false);
    }
}
