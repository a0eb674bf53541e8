// Stand-in for Minecraft.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

public class Level {
    private final boolean clientSide;
    public final List<ItemStack> droppedItems = new ArrayList<>();

    public Level(boolean clientSide) { this.clientSide = clientSide; }

    public boolean isClientSide() { return clientSide; }
    /**
     * Always the empty access, unlike a real level's registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
}
