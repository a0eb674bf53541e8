// Stand-in for TaCZ.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class GunReloadEvent extends Event {
    private final LivingEntity entity;
    private final ItemStack gunItemStack;

    public GunReloadEvent(LivingEntity entity, ItemStack gunItemStack) {
        this.entity = entity;
        this.gunItemStack = gunItemStack;
    }

    public LivingEntity getEntity() { return entity; }
    public ItemStack getGunItemStack() { return gunItemStack; }
}
