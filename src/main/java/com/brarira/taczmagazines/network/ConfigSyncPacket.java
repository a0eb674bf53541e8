/*
 * Carries two ammo-HUD override flags from the server's MechanicsConfig to a client, which applies
 * them to SyncedConfig. fromConfig snapshots the current config values, encode writes them as two
 * booleans, decode reads them back in the same order, and handle applies them on the client's main
 * thread.
 */
package com.brarira.taczmagazines.network;

import com.brarira.taczmagazines.config.MechanicsConfig;
import com.brarira.taczmagazines.config.SyncedConfig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ConfigSyncPacket implements CustomPacketPayload {
    /**
     * The id taczmagazines:config_sync must be the same on both sides for the payload to be
     * matched to this type and codec.
     */
    public static final Type<ConfigSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("taczmagazines", "config_sync"));
    /**
     * ofMember hands the packet first and the buffer second, matching the parameter order of
     * encode.
     */
    public static final StreamCodec<FriendlyByteBuf, ConfigSyncPacket> STREAM_CODEC = StreamCodec.ofMember(ConfigSyncPacket::encode, ConfigSyncPacket::decode);

    private final boolean overrideAmmoHud;
    private final boolean overrideAmmoHudForSplitReload;

    @Override
    public Type<ConfigSyncPacket> type() {
        return TYPE;
    }

    public ConfigSyncPacket(boolean overrideAmmoHud, boolean overrideAmmoHudForSplitReload) {
        this.overrideAmmoHud = overrideAmmoHud;
        this.overrideAmmoHudForSplitReload = overrideAmmoHudForSplitReload;
    }

    public static ConfigSyncPacket fromConfig() {
        return new ConfigSyncPacket(
                MechanicsConfig.OVERRIDE_AMMO_HUD.get(),
                MechanicsConfig.OVERRIDE_AMMO_HUD_FOR_SPLIT_RELOAD.get()
        );
    }

    /**
     * Write order must mirror decode: first overrideAmmoHud, then overrideAmmoHudForSplitReload.
     */
    public static void encode(ConfigSyncPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.overrideAmmoHud);
        buf.writeBoolean(pkt.overrideAmmoHudForSplitReload);
    }

    public static ConfigSyncPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first boolean read lands in
        // overrideAmmoHud, matching encode.
        return new ConfigSyncPacket(buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(ConfigSyncPacket pkt, IPayloadContext ctx) {
        // Handlers run off the main thread, so applying the values is deferred through enqueueWork
        // rather than done here.
        ctx.enqueueWork(() -> {
            SyncedConfig.apply(pkt.overrideAmmoHud, pkt.overrideAmmoHudForSplitReload);
        });
    }
}
