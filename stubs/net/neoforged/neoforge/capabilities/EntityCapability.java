// Stand-in for NeoForge's EntityCapability.
package net.neoforged.neoforge.capabilities;

public final class EntityCapability<T, C> {
}
