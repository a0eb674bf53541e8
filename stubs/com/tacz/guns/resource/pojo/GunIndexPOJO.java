// Stand-in for TaCZ.
package com.tacz.guns.resource.pojo;

import net.minecraft.resources.ResourceLocation;

public record GunIndexPOJO(ResourceLocation getDisplay) {
}
