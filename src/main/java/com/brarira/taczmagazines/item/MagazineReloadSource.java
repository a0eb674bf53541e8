package com.brarira.taczmagazines.item;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Finds the magazine a bulk reload can load from: one that fits the gun and holds rounds,
 * loose in the inventory or stored in an ammo box.
 */
public final class MagazineReloadSource {

    private MagazineReloadSource() {
    }

    public static boolean hasUsableMagazine(IItemHandler inventory, ItemStack gun) {
        // -1 matches no slot, so only the round count decides.
        return !findUsableMagazine(inventory, gun, -1).isEmpty();
    }

    // The usable magazine in the preferred slot, else the one with the most rounds.
    public static ItemStack findUsableMagazine(IItemHandler inventory, ItemStack gun, int preferredSlot) {
        ItemStack best = ItemStack.EMPTY;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            // A fitting magazine loose in a slot is used before any ammo box in that slot.
            ItemStack magazine = rounds(stack, gun) > 0 ? stack : AmmoBoxMagazineStorage.peekBestCompatible(stack, gun);
            if (magazine.isEmpty()) continue;
            // The preferred slot wins even with fewer rounds than another slot.
            if (slot == preferredSlot) return magazine;
            // Strict comparison: on a tie, the earlier slot is kept.
            if (rounds(magazine, gun) > rounds(best, gun)) best = magazine;
        }
        return best;
    }

    // Rounds in a magazine that fits the gun, else 0.
    static int rounds(ItemStack stack, ItemStack gun) {
        return stack.getItem() instanceof MagazineItem item && item.isAmmoBoxOfGun(gun, stack)
                ? item.getAmmoCount(stack) : 0;
    }
}
