// Stand-in for TaCZ.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.entity.ReloadState;

public class ShooterDataHolder {
    public ReloadState.StateType reloadStateType = ReloadState.StateType.NOT_RELOADING;
}
