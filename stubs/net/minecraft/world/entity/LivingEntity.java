// Stand-in for Minecraft.
package net.minecraft.world.entity;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.EntityCapability;

public class LivingEntity implements IGunOperator {
    private final Level level;
    private final ReloadState reloadState = new ReloadState();
    public int tickCount;

    public LivingEntity(Level level) { this.level = level; }

    public Level level() { return level; }
    /**
     * Only appended to the level's list; Minecraft spawns an item entity and ignores empty stacks.
     */
    public void spawnAtLocation(ItemStack stack) { level.droppedItems.add(stack); }
    public <T> T getCapability(EntityCapability<T, Void> capability) { return null; }

    @Override
    public boolean needCheckAmmo() { return true; }
    @Override
    public ReloadState getSynReloadState() { return reloadState; }
}
