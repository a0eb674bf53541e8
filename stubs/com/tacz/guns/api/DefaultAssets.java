// Stand-in for TaCZ.
package com.tacz.guns.api;

import net.minecraft.resources.ResourceLocation;

public final class DefaultAssets {
    public static final ResourceLocation EMPTY_AMMO_ID = ResourceLocation.fromNamespaceAndPath("tacz", "empty");

    public static boolean isEmptyAttachmentId(ResourceLocation id) { return EMPTY_AMMO_ID.equals(id); }
}
