/*
 * Builds a NeoForge client config spec once, in the static initializer, holding one boolean under
 * a "hud" section, and registers it as the client config file; SPEC is complete as soon as the
 * class loads, so register can hand it straight to the container.
 */
package com.brarira.taczmagazines.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side-only settings (visuals). Server behavior lives in
 * {@link MechanicsConfig}.
 */
public class ClientConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue SHOW_MAGAZINE_HUD;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("hud");

        SHOW_MAGAZINE_HUD = b.comment(
                "Show the magazine silhouette HUD in place of TaCZ's ammo counter.",
                "Only has an effect when the server allows it (override_ammo_hud in",
                "taczmagazines-mechanics.toml); if the server disables it, this is ignored.")
                .define("show_magazine_hud", true);

        // Closing the "hud" section before build keeps the builder's push and pop balanced.
        b.pop();

        SPEC = b.build();
    }

    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, SPEC, "taczmagazines-client.toml");
    }
}
