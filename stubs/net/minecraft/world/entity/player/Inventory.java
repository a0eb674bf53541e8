// Stand-in for Minecraft: 36 slots, the selected one in the main hand; also the item handler.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * Minecraft's inventory also has armor and offhand slots, which this one lacks.
 */
public class Inventory implements IItemHandlerModifiable {
    private final ItemStack[] items = new ItemStack[36];
    public int selected;

    Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    // Into matching stacks first, then empty slots.
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
                if (items[i].isEmpty() != (pass == 1)) continue;
                stack.setCount(insertItem(i, stack, false).getCount());
            }
        }
        return stack.isEmpty();
    }

    @Override
    public int getSlots() { return items.length; }
    @Override
    public ItemStack getStackInSlot(int slot) { return items[slot]; }
    @Override
    public void setStackInSlot(int slot, ItemStack stack) { items[slot] = stack; }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack present = items[slot];
        if (!present.isEmpty() && !ItemStack.isSameItemSameComponents(present, stack)) return stack;
        int moved = Math.max(0, Math.min(stack.getCount(), stack.getMaxStackSize() - present.getCount()));
        if (!simulate && moved > 0) items[slot] = stack.copyWithCount(present.getCount() + moved);
        return stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack present = items[slot];
        int moved = Math.min(amount, present.getCount());
        if (!simulate) items[slot] = present.copyWithCount(present.getCount() - moved);
        return present.copyWithCount(moved);
    }
}
