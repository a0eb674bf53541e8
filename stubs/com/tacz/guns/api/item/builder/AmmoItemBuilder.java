// Stand-in for TaCZ.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.item.AmmoItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class AmmoItemBuilder {
    private ResourceLocation id;
    private int count = 1;

    public static AmmoItemBuilder create() { return new AmmoItemBuilder(); }

    public AmmoItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public AmmoItemBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public ItemStack build() {
        ItemStack ammo = new ItemStack(AmmoItem.AMMO, count);
        CustomData.update(DataComponents.CUSTOM_DATA, ammo, tag -> tag.putString("AmmoId", id.toString()));
        return ammo;
    }
}
