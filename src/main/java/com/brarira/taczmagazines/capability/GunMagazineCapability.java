/*
 * Reads and clears the magazine saved inside a TaCZ gun stack, stored as a compound under one
 * custom-data key. Instances exist only for gun items, and every call goes straight to the gun's
 * data, so nothing is cached between calls.
 */
package com.brarira.taczmagazines.capability;

import com.brarira.taczmagazines.util.StackData;
import com.tacz.guns.api.item.IGun;

import java.util.Optional;

import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * The magazine stored in a gun, kept as a saved stack in the gun's custom data.
 */
public final class GunMagazineCapability {
    public static final String STORED_MAGAZINE_TAG = "TaCZMag_StoredMagazine";

    private final ItemStack gun;

    private GunMagazineCapability(ItemStack gun) {
        this.gun = gun;
    }

    /**
     * Any item that is not an IGun gives an empty Optional, so callers cannot read or clear the
     * key on other items.
     */
    public static Optional<GunMagazineCapability> of(ItemStack stack) {
        return stack.getItem() instanceof IGun ? Optional.of(new GunMagazineCapability(stack)) : Optional.empty();
    }

    public boolean hasMagazine() {
        return StackData.contains(gun, STORED_MAGAZINE_TAG, Tag.TAG_COMPOUND);
    }

    public ItemStack getStoredMagazine() {
        // A missing key, or one holding something other than a compound, yields ItemStack.EMPTY
        // rather than a load attempt.
        return hasMagazine() ? StackData.load(StackData.view(gun).getCompound(STORED_MAGAZINE_TAG)) : ItemStack.EMPTY;
    }

    public void clearMagazine() {
        StackData.remove(gun, STORED_MAGAZINE_TAG);
    }
}
