package com.brarira.taczmagazines.item;

import com.brarira.taczmagazines.util.StackData;
import com.tacz.guns.api.item.IAmmoBox;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * Magazines stored in a TaCZ ammo box, kept as saved stacks in the box's custom data.
 */
public final class AmmoBoxMagazineStorage {
    public static final String MAGAZINES_TAG = "TaCZMag_Magazines";

    private AmmoBoxMagazineStorage() {
    }

    /** The stored magazine that fits the gun with the most rounds, or EMPTY. */
    public static ItemStack peekBestCompatible(ItemStack box, ItemStack gun) {
        int best = bestCompatible(box, gun);
        // The index stays valid only while the box list is unchanged between bestCompatible and
        // this read.
        return best < 0 ? ItemStack.EMPTY : StackData.load(stored(box).getCompound(best));
    }

    /** Takes {@link #peekBestCompatible} out of the box stack and returns it. */
    public static ItemStack extractBestCompatible(ItemStack box, ItemStack gun) {
        int best = bestCompatible(box, gun);
        if (best < 0) return ItemStack.EMPTY;
        // The edit works on a copy, and the box is written only through StackData.edit.
        ListTag left = stored(box).copy();
        ItemStack magazine = StackData.load(left.remove(best));
        StackData.edit(box, tag -> {
            // Taking the last magazine removes the tag instead of leaving an empty list.
            if (left.size() > 0) tag.put(MAGAZINES_TAG, left);
            else tag.remove(MAGAZINES_TAG);
        });
        return magazine;
    }

    private static ListTag stored(ItemStack box) {
        return StackData.view(box).getList(MAGAZINES_TAG, Tag.TAG_COMPOUND);
    }

    private static int bestCompatible(ItemStack box, ItemStack gun) {
        // MagazineItem is itself an IAmmoBox, so without this check a magazine would be searched
        // as a box.
        if (!(box.getItem() instanceof IAmmoBox) || box.getItem() instanceof MagazineItem) return -1;
        ListTag list = stored(box);
        int best = -1;
        // bestAmmo starts at 0, so empty or unfitting magazines never win. On a tie, the first in
        // the list is kept.
        int bestAmmo = 0;
        for (int i = 0; i < list.size(); i++) {
            int ammo = MagazineReloadSource.rounds(StackData.load(list.getCompound(i)), gun);
            if (ammo > bestAmmo) {
                bestAmmo = ammo;
                best = i;
            }
        }
        return best;
    }
}
