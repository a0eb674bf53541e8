// Stand-in for NeoForge.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    public static Items createItems(String namespace) { return new Items(namespace); }

    public static class Items extends DeferredRegister<Item> {
        private final String namespace;
        private final Map<ResourceLocation, Supplier<? extends Item>> entries = new LinkedHashMap<>();

        private Items(String namespace) { this.namespace = namespace; }

        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> factory) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
            entries.put(id, factory);
            return new DeferredItem<>(id);
        }

        public void register(IEventBus modBus) {
            // Fills the registry at once; NeoForge waits for its register event on the given bus,
            // which is ignored here.
            entries.forEach((id, factory) -> BuiltInRegistries.ITEM.put(id, factory.get()));
        }
    }
}
