// Stand-in for TaCZ.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.GunIndexPOJO;
import com.tacz.guns.resource.pojo.data.gun.GunData;

public record CommonGunIndex(GunIndexPOJO getPojo, GunData getGunData) {
}
