// Stand-in for TaCZ's DefaultAssets.
package com.tacz.guns.api;

import net.minecraft.resources.ResourceLocation;

public final class DefaultAssets {
    public static final ResourceLocation EMPTY_AMMO_ID = ResourceLocation.fromNamespaceAndPath("tacz", "empty");
    public static final ResourceLocation EMPTY_ATTACHMENT_ID = EMPTY_AMMO_ID;

    public static boolean isEmptyAttachmentId(ResourceLocation id) { return EMPTY_ATTACHMENT_ID.equals(id); }
}
