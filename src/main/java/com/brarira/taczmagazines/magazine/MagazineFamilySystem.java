package com.brarira.taczmagazines.magazine;

import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Magazine families, built from the loaded guns: each gun's base magazine (its ammo and ammo
 * amount) and one extended family per extended-magazine level. Guns whose magazines match share
 * a family. The same pass runs the split-reload and speed-loader discovery.
 */
public final class MagazineFamilySystem {

    public record Family(ResourceLocation ammoId, int capacity, int extLevel, Set<ResourceLocation> guns) {
    }

    private static final Map<String, Family> FAMILIES = new HashMap<>();

    private MagazineFamilySystem() {}

    /** Rebuilds the families and the gun lists from the loaded gun indices. */
    public static void discover(Iterable<Map.Entry<ResourceLocation, CommonGunIndex>> guns) {
        // Both the server start and every client login rebuild from scratch, so guns from packs no
        // longer loaded drop out.
        FAMILIES.clear();
        SplitReloadGuns.clear();
        // Scanned before the loop, because the loop asks isSpeedLoaderRevolver. guns is iterated
        // twice, so it must be iterable more than once.
        SpeedLoaderRevolvers.scan(guns);
        for (Map.Entry<ResourceLocation, CommonGunIndex> entry : guns) {
            ResourceLocation gunId = entry.getKey();
            CommonGunIndex index = entry.getValue();
            // Entries without gun data get no family and no split-reload check.
            if (index == null || index.getGunData() == null) continue;
            GunData data = index.getGunData();
            addFamily(gunId, data.getAmmoId(), data.getAmmoAmount(), 0);
            int[] extended = data.getExtendedMagAmmoAmount();
            // Level n reads extended[n - 1]: with {10}, level 1 has capacity 10.
            for (int level = 1; extended != null && level <= extended.length; level++) {
                addFamily(gunId, data.getAmmoId(), extended[level - 1], level);
            }
            if (!SplitReloadGuns.isSplitReloadData(index, gunId) && !SpeedLoaderRevolvers.isSpeedLoaderRevolver(gunId)) {
                continue;
            }
            // While split reload is disabled, matching guns are only counted for the report.
            if (SplitReloadGuns.enabled()) {
                SplitReloadGuns.register(gunId);
            } else {
                SplitReloadGuns.countSkippedWhileDisabled();
            }
        }
        SplitReloadGuns.reportDiscovery();
    }

    private static void addFamily(ResourceLocation gunId, ResourceLocation ammoId, int capacity, int extLevel) {
        // A missing ammo id or a capacity of 0 or less gives no family.
        if (ammoId == null || capacity <= 0) return;
        // For example "example:round_5" and "example:round_10_ext1". Guns with the same ammo and
        // amount share an id, but a base and an extended magazine of equal capacity stay apart.
        String id = ammoId + "_" + capacity + (extLevel > 0 ? "_ext" + extLevel : "");
        // The first gun fixes the record's fields; later guns only join its set.
        FAMILIES.computeIfAbsent(id, key -> new Family(ammoId, capacity, extLevel, new HashSet<>()))
                .guns().add(gunId);
    }

    @Nullable
    public static Family getFamily(String familyId) {
        return familyId == null ? null : FAMILIES.get(familyId);
    }

    public static boolean isExtendedFamily(String familyId) {
        Family family = getFamily(familyId);
        return family != null && family.extLevel() > 0;
    }

    public static int getExtLevelForFamily(String familyId) {
        Family family = getFamily(familyId);
        return family != null ? family.extLevel() : 0;
    }

    /** Whether a magazine of this family fits the gun. */
    public static boolean fits(String familyId, ResourceLocation gunId) {
        Family family = getFamily(familyId);
        return family != null && family.guns().contains(gunId);
    }
}
