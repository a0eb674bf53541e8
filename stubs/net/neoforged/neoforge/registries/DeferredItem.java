// Stand-in for NeoForge.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public record DeferredItem<T extends Item>(ResourceLocation id) implements Supplier<T> {
    /**
     * Null before registration here; NeoForge throws for an unbound item.
     */
    @SuppressWarnings("unchecked")
    public T get() { return (T) BuiltInRegistries.ITEM.get(id); }
}
