// Stand-in for TaCZ's ModernKineticGunItem. Its reload methods are not rebuilt: the mixin
// handlers TaCZ would run are called through standin.Mixins.
package com.tacz.guns.item;

import com.tacz.guns.api.item.gun.AbstractGunItem;

public class ModernKineticGunItem extends AbstractGunItem {
}
