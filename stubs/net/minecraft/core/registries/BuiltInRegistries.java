// Stand-in for Minecraft.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /**
     * A plain map, so registering an id again replaces the item, where Minecraft's registry
     * refuses a duplicate.
     */
    public static final Map<ResourceLocation, Item> ITEM = new LinkedHashMap<>();
}
