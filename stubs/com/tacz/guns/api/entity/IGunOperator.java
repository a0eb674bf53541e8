// Stand-in for TaCZ.
package com.tacz.guns.api.entity;

import net.minecraft.world.entity.LivingEntity;

public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) { return entity; }

    /** False for a shooter whose reloads take no ammo (creative). */
    boolean needCheckAmmo();

    ReloadState getSynReloadState();
}
