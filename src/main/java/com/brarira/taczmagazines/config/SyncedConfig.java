package com.brarira.taczmagazines.config;

/**
 * Mechanics config values that can be overridden with values received from
 * the server. Until {@link #apply} is called (or after {@link #reset}), the
 * local {@link MechanicsConfig} values are used.
 */
public final class SyncedConfig {
    /** null until synced, in which case we fall back to the local spec. */
    private static volatile Boolean overrideAmmoHud;
    /**
     * Volatile so values written by apply or reset on one thread are seen by reads on another.
     */
    private static volatile Boolean overrideAmmoHudForSplitReload;

    private SyncedConfig() {}

    public static boolean overrideAmmoHud() {
        // Read once into a local, because a reset between the null check and the unboxing could
        // otherwise throw.
        Boolean v = overrideAmmoHud;
        return v != null ? v : MechanicsConfig.OVERRIDE_AMMO_HUD.get();
    }

    public static boolean overrideAmmoHudForSplitReload() {
        Boolean v = overrideAmmoHudForSplitReload;
        return v != null ? v : MechanicsConfig.OVERRIDE_AMMO_HUD_FOR_SPLIT_RELOAD.get();
    }

    /** Adopt the server's mechanics values. */
    public static void apply(boolean hud, boolean hudForSplitReload) {
        overrideAmmoHud = hud;
        overrideAmmoHudForSplitReload = hudForSplitReload;
    }

    /** Drop synced values so the local spec is used again. */
    public static void reset() {
        overrideAmmoHud = null;
        overrideAmmoHudForSplitReload = null;
    }
}
