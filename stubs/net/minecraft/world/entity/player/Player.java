// Stand-in for Minecraft.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.EntityCapability;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    public boolean creative;

    public Player(Level level) { super(level); }

    public Inventory getInventory() { return inventory; }

    public ItemStack getMainHandItem() { return inventory.getStackInSlot(inventory.selected); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getCapability(EntityCapability<T, Void> capability) {
        // Hands out the inventory itself; NeoForge gives a wrapper that also covers armor and
        // offhand slots.
        return capability == Capabilities.ItemHandler.ENTITY ? (T) inventory : null;
    }

    @Override
    public boolean needCheckAmmo() { return !creative; }
}
