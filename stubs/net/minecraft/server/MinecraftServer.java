// Stand-in for Minecraft's server.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;

public class MinecraftServer {
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
}
