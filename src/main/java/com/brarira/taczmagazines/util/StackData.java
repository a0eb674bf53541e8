/*
 * Reads and writes an ItemStack's custom-data component, and converts whole stacks to and from NBT
 * using whichever registry lookup is available. view returns the component's own tag rather than a
 * copy, so writes belong in edit, which stores the change through CustomData.update. save and load
 * share registries(), and an empty stack saved as an empty tag loads back as an empty stack.
 */
package com.brarira.taczmagazines.util;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class StackData {

    private StackData() {
    }

    public static CompoundTag view(ItemStack stack) {
        // A stack without the component reads as an empty tag, so contains returns false instead
        // of failing.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).getUnsafe();
    }

    public static boolean contains(ItemStack stack, String key) {
        return view(stack).contains(key);
    }

    public static boolean contains(ItemStack stack, String key, int type) {
        // type is an NBT tag type id, so the key must exist and hold that kind of tag.
        return view(stack).contains(key, type);
    }

    public static void edit(ItemStack stack, Consumer<CompoundTag> edit) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, edit);
    }

    public static void remove(ItemStack stack, String key) {
        // The check avoids rewriting the component on stacks that lack the key.
        if (contains(stack, key)) edit(stack, tag -> tag.remove(key));
    }

    public static CompoundTag save(ItemStack stack) {
        // ItemStack.save rejects empty stacks, so they become a fresh empty tag instead.
        if (stack.isEmpty()) return new CompoundTag();
        return (CompoundTag) stack.save(registries());
    }

    public static ItemStack load(CompoundTag tag) {
        // parseOptional yields ItemStack.EMPTY for an empty or unparseable tag, so save's empty
        // tag round-trips.
        return ItemStack.parseOptional(registries(), tag);
    }

    // Prefers the running server's registries, then the client level's, else an empty lookup.
    public static HolderLookup.Provider registries() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) return server.registryAccess();
        // The dist check keeps dedicated servers from reaching client-only classes.
        if (FMLEnvironment.dist.isClient()) {
            HolderLookup.Provider client = ClientRegistries.get();
            if (client != null) return client;
        }
        return RegistryAccess.EMPTY;
    }

    /**
     * Isolating the Minecraft reference here means it loads only when get runs on a client.
     */
    private static final class ClientRegistries {
        @Nullable
        static HolderLookup.Provider get() {
            Minecraft mc = Minecraft.getInstance();
            // With no world loaded there are no client registries, so registries() falls back to
            // the empty lookup.
            return mc.level != null ? mc.level.registryAccess() : null;
        }
    }
}
