/*
 * Declares the gameplay settings file and parses its override lists. A static block builds the
 * spec once, grouping keys into a split_reload section, a speed_loader_revolvers section and
 * top-level keys. register must run during mod construction so NeoForge loads the file. The two
 * read methods turn each override list into a map from gun id to a forced boolean, skipping
 * malformed entries.
 */
package com.brarira.taczmagazines.config;

import com.brarira.taczmagazines.TaCZMagazines;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Gameplay settings. COMMON, so NeoForge does not sync it: ConfigSyncPacket sends the HUD values.
 */
public class MechanicsConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue OVERRIDE_AMMO_HUD;
    public static final ModConfigSpec.BooleanValue OVERRIDE_AMMO_HUD_FOR_SPLIT_RELOAD;

    public static final ModConfigSpec.BooleanValue BULK_RELOAD_REQUIRES_MAGAZINE;
    public static final ModConfigSpec.BooleanValue ALLOW_BULK_RELOAD_WHEN_LOADED;
    public static final ModConfigSpec.BooleanValue PARTIAL_BULK_RELOAD_REQUIRES_SELECTOR;
    public static final ModConfigSpec.BooleanValue SPEED_LOADER_DUMPS_ROUNDS;
    public static final ModConfigSpec.BooleanValue DUMPED_ROUNDS_ON_GROUND;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SPLIT_RELOAD_OVERRIDES;

    public static final ModConfigSpec.BooleanValue SPEED_LOADER_REVOLVERS_USE_MAGAZINE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SPEED_LOADER_REVOLVER_OVERRIDES;

    public static final ModConfigSpec.BooleanValue ALLOW_EXTENDED_WITHOUT_ATTACHMENT;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        OVERRIDE_AMMO_HUD = b.comment("Allow clients to show the magazine HUD in place of TaCZ's ammo counter.")
                .define("override_ammo_hud", true);

        OVERRIDE_AMMO_HUD_FOR_SPLIT_RELOAD = b.comment("Also for guns that load in bulk when empty.")
                .define("override_ammo_hud_for_split_reload", true);

        // push and pop nest the following keys under a [split_reload] table; every push needs its
        // pop, or later keys land in the wrong section.
        b.push("split_reload");

        BULK_RELOAD_REQUIRES_MAGAZINE = b.comment("Guns that load in bulk when empty need a magazine for it.")
                .define("bulk_reload_requires_magazine", true);

        ALLOW_BULK_RELOAD_WHEN_LOADED = b.comment("Opt-in: a loaded gun may be topped up from a magazine.")
                .define("allow_bulk_reload_when_loaded", false);

        PARTIAL_BULK_RELOAD_REQUIRES_SELECTOR = b.comment("With loose ammo, only a selected magazine tops up.")
                .define("partial_bulk_reload_requires_selector", false);

        SPEED_LOADER_DUMPS_ROUNDS = b.comment("A speed loader empties the cylinder first.")
                .define("speed_loader_dumps_rounds", true);

        DUMPED_ROUNDS_ON_GROUND = b.comment("Dumped rounds fall to the ground.")
                .define("dumped_rounds_on_ground", false);

        // Both override lists use the key overrides, which is only unambiguous because they sit in
        // different sections.
        SPLIT_RELOAD_OVERRIDES = b.comment("Force guns in or out: namespace:path=true|false.")
                .defineList("overrides", List.of(), o -> o instanceof String);

        b.pop();

        b.push("speed_loader_revolvers");

        SPEED_LOADER_REVOLVERS_USE_MAGAZINE = b.comment("Revolvers animated with a speed loader use it too.")
                .define("enabled", true);

        SPEED_LOADER_REVOLVER_OVERRIDES = b.comment("Force revolvers in or out: namespace:path=true|false.")
                .defineList("overrides", List.of(), o -> o instanceof String);

        b.pop();

        ALLOW_EXTENDED_WITHOUT_ATTACHMENT = b.comment("Extended magazines show as extended without the attachment.")
                .define("allow_extended_without_attachment", false);

        SPEC = b.build();
    }

    public static void register(ModContainer container) {
        // COMMON files load on both sides but are not sent to clients, so each side reads its own
        // copy of this file.
        container.registerConfig(ModConfig.Type.COMMON, SPEC, "taczmagazines-mechanics.toml");
    }

    /**
     * Builds a fresh map from the current list on each call, so edits to the file show up the next
     * time it is read.
     */
    public static Map<ResourceLocation, Boolean> readSplitReloadOverrides() {
        return readOverrides(SPLIT_RELOAD_OVERRIDES.get());
    }

    public static Map<ResourceLocation, Boolean> readSpeedLoaderRevolverOverrides() {
        return readOverrides(SPEED_LOADER_REVOLVER_OVERRIDES.get());
    }

    // Entries read namespace:path=true|false; others are skipped with a warning.
    private static Map<ResourceLocation, Boolean> readOverrides(List<? extends String> entries) {
        Map<ResourceLocation, Boolean> overrides = new HashMap<>();
        for (String entry : entries) {
            // The split tolerates spaces around the equals sign, so example:smg = true gives the
            // two parts example:smg and true; a=b=true gives three parts and is skipped.
            String[] parts = entry.trim().split("\\s*=\\s*");
            // The true|false match is case-sensitive, so TRUE is rejected; an id without a colon
            // is rejected even though tryParse would accept it, and ids tryParse cannot parse come
            // back null and are also skipped.
            ResourceLocation gunId = parts.length == 2 && parts[1].matches("true|false") && parts[0].contains(":")
                    ? ResourceLocation.tryParse(parts[0]) : null;
            if (gunId != null) {
                // A gun listed twice keeps the value of its last entry, since put overwrites.
                overrides.put(gunId, Boolean.parseBoolean(parts[1]));
            } else {
                TaCZMagazines.LOGGER.warn("Ignoring override '{}': expected namespace:path=true|false", entry);
            }
        }
        return overrides;
    }
}
