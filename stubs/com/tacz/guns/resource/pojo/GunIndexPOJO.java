// Stand-in for TaCZ's gun index file: the gun's display id.
package com.tacz.guns.resource.pojo;

import net.minecraft.resources.ResourceLocation;

public record GunIndexPOJO(ResourceLocation getDisplay) {
}
