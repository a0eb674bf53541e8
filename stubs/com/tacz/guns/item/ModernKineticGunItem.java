// Stand-in for TaCZ.
package com.tacz.guns.item;

import com.tacz.guns.api.item.gun.AbstractGunItem;

public class ModernKineticGunItem extends AbstractGunItem {
}
