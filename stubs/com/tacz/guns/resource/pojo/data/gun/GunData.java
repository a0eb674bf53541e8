// Stand-in for TaCZ.
package com.tacz.guns.resource.pojo.data.gun;

import com.tacz.guns.api.item.gun.FireMode;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record GunData(ResourceLocation getAmmoId, int getAmmoAmount, int[] getExtendedMagAmmoAmount, Bolt getBolt,
                      List<FireMode> getFireModeSet, Map<String, Object> getScriptParam) {
}
