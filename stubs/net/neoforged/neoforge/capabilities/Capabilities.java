// Stand-in for NeoForge.
package net.neoforged.neoforge.capabilities;

import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    public static final class ItemHandler {
        public static final EntityCapability<IItemHandler, Void> ENTITY = new EntityCapability<>();
    }
}
