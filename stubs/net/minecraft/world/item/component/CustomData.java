// Stand-in for Minecraft.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public record CustomData(CompoundTag getUnsafe) {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> edit) {
        CompoundTag copy = stack.getOrDefault(type, EMPTY).getUnsafe.copy();
        edit.accept(copy);
        stack.set(type, copy.isEmpty() ? null : new CustomData(copy));
    }
}
