/*
 * Checks how discovery sorts guns. It reads animations from resource-pack zips in the game
 * directory's tacz folder to find speed-loader revolvers, flags split-reload guns, applies config
 * overrides on top, and gives magazine families extended levels that fit guns of matching ammo.
 * Each discover call redoes the sorting from the current config.
 */
package com.brarira.taczmagazines.magazine;

import static com.brarira.taczmagazines.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brarira.taczmagazines.TaCZMagazines;
import com.brarira.taczmagazines.config.MechanicsConfig;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.pojo.data.gun.Bolt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

class DiscoveryTest {
    @Test
    void discoveryFindsClipGunsSpeedLoaderRevolversAndOverrides(@TempDir Path gameDir) throws IOException {
        // The zip holds a display file naming an animation, plus that animation with a
        // speed_loader bone in reload_empty. The test expects a gun with both to be detected as a
        // revolver.
        Files.createDirectories(gameDir.resolve("tacz"));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(gameDir.resolve("tacz/pack.zip")))) {
            zip.putNextEntry(new ZipEntry("assets/test/display/guns/zip_revolver.json"));
            zip.write("{\"animation\": \"test:zip_revolver\"}".getBytes());
            zip.putNextEntry(new ZipEntry("assets/test/animations/zip_revolver.animation.json"));
            zip.write("{\"animations\": {\"reload_empty\": {\"bones\": {\"speed_loader\": {}}}}}".getBytes());
        }
        // Points FML's game directory at the temp folder, so discovery looks for tacz there.
        FMLPaths.loadAbsolutePaths(gameDir);
        ResourceLocation revolver = ResourceLocation.tryParse("test:zip_revolver");
        ResourceLocation smg = ResourceLocation.tryParse("test:smg");
        // Both guns use an open bolt and loop_feed. Only the fire mode differs, and only the
        // revolver has display and animation files in the zip.
        putGun(revolver, Bolt.OPEN_BOLT, FireMode.SEMI, Map.of("loop_feed", 0.5));
        putGun(smg, Bolt.OPEN_BOLT, FireMode.AUTO, Map.of("loop_feed", 0.5));
        // Starting the server in reset reruns discovery, now seeing both new guns and the zip.
        reset();
        assertEquals(List.of(revolver), List.copyOf(SpeedLoaderRevolvers.detected()));
        assertTrue(SplitReloadGuns.isSplitReload(CLIP) && SplitReloadGuns.isSplitReload(revolver));
        assertFalse(SplitReloadGuns.isSplitReload(smg));

        // Overrides are id=boolean strings. The malformed third entry must be skipped without
        // failing discovery, and each valid entry wins over what discovery found.
        MechanicsConfig.SPLIT_RELOAD_OVERRIDES.set(List.of("test:smg=true", "test:clip=false", "not an override"));
        MagazineFamilySystem.discover(TimelessAPI.getAllCommonGunIndex());
        assertTrue(SplitReloadGuns.isSplitReload(smg));
        assertFalse(SplitReloadGuns.isSplitReload(CLIP));

        // With the magazine requirement off, discovery registers no split-reload gun at all. The
        // closing reset puts the default back.
        MechanicsConfig.BULK_RELOAD_REQUIRES_MAGAZINE.set(false);
        MagazineFamilySystem.discover(TimelessAPI.getAllCommonGunIndex());
        assertTrue(SplitReloadGuns.registered().isEmpty());
        reset();
    }

    @Test
    void familiesHoldEachMagazineLevelAndFitTheirGuns() {
        reset();
        // The number after _ext is the level: EXT1 gives 1 and round_15_ext2 gives 2, while BASE
        // has none.
        assertFalse(MagazineFamilySystem.isExtendedFamily(BASE));
        assertTrue(MagazineFamilySystem.isExtendedFamily(EXT1));
        assertEquals(2, MagazineFamilySystem.getExtLevelForFamily("test:round_15_ext2"));
        assertTrue(TaCZMagazines.MAGAZINE.get().isAmmoBoxOfGun(gun(CLIP, 0, false), magazine(EXT1, 3, 1)));
        // test:round_7 names a capacity the gun lacks (its capacities are 5, 10 and 15), so the
        // magazine is refused.
        assertFalse(TaCZMagazines.MAGAZINE.get().isAmmoBoxOfGun(gun(CLIP, 0, false), magazine("test:round_7", 3, 1)));
    }
}
