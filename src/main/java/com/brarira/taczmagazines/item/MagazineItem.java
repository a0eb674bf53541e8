/*
 * Magazine item whose family and round count live in the stack's custom data. The family id links
 * it to MagazineFamilySystem, which decides which guns it feeds, and TaCZ reads its count through
 * IAmmoBox.
 */
package com.brarira.taczmagazines.item;

import com.brarira.taczmagazines.magazine.MagazineFamilySystem;
import com.brarira.taczmagazines.util.StackData;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A magazine of one family, holding rounds of that family's ammo. TaCZ treats it as an ammo
 * box of the guns its family fits.
 */
public class MagazineItem extends Item implements IAmmoBox {
    public static final String FAMILY_TAG = "TaCZMag_Family";

    public static final String AMMO_TAG = "TaCZMag_Ammo";

    public MagazineItem(Properties properties) {
        super(properties);
    }

    @Nullable
    public static String getMagazineFamilyId(ItemStack stack) {
        // A stack without a family key gives null, which every MagazineFamilySystem lookup treats
        // as no family.
        return StackData.contains(stack, FAMILY_TAG) ? StackData.view(stack).getString(FAMILY_TAG) : null;
    }

    @Override
    public int getAmmoCount(ItemStack stack) {
        // A magazine that has never been filled has no ammo key and reads as 0.
        return StackData.view(stack).getInt(AMMO_TAG);
    }

    public void setAmmoCount(ItemStack stack, int count) {
        // Only the lower bound is enforced here; a count of -3 is stored as 0, and callers check
        // capacity themselves.
        StackData.edit(stack, tag -> tag.putInt(AMMO_TAG, Math.max(0, count)));
    }

    @Override
    public boolean isAmmoBoxOfGun(ItemStack gun, ItemStack stack) {
        // Fits when the family's gun set holds this gun's id; an unknown or missing family never
        // fits.
        return gun.getItem() instanceof IGun iGun
                && MagazineFamilySystem.fits(getMagazineFamilyId(stack), iGun.getGunId(gun));
    }
}
