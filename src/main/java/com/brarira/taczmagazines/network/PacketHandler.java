/*
 * Registers the mod's network payloads with NeoForge, each bound to its type id, stream codec and
 * static handler. Six payloads travel from client to server, and only ConfigSyncPacket travels
 * from server to client. register receives the payload registration event. sendToServer is a thin
 * wrapper for client code sending any of the server-bound packets.
 */
package com.brarira.taczmagazines.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketHandler {
    /**
     * The version is handed to the registrar, and NeoForge treats a peer with a different version
     * string as incompatible for these payloads, so change it whenever a codec's wire format
     * changes.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static void register(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

        // playToServer payloads are accepted only when sent by a client, and their handlers run on
        // the server.
        registrar.playToServer(SelectMagazinePacket.TYPE, SelectMagazinePacket.STREAM_CODEC,
                (payload, context) -> SelectMagazinePacket.handle(payload, context));

        registrar.playToServer(OpenSelectorPacket.TYPE, OpenSelectorPacket.STREAM_CODEC,
                (payload, context) -> OpenSelectorPacket.handle(payload, context));

        registrar.playToServer(UnloadGunMagPacket.TYPE, UnloadGunMagPacket.STREAM_CODEC,
                (payload, context) -> UnloadGunMagPacket.handle(payload, context));

        registrar.playToServer(BulletTransferPacket.TYPE, BulletTransferPacket.STREAM_CODEC,
                (payload, context) -> BulletTransferPacket.handle(payload, context));

        registrar.playToServer(LoadOneFromHandPacket.TYPE, LoadOneFromHandPacket.STREAM_CODEC,
                (payload, context) -> LoadOneFromHandPacket.handle(payload, context));

        registrar.playToServer(UnloadOneFromHandPacket.TYPE, UnloadOneFromHandPacket.STREAM_CODEC,
                (payload, context) -> UnloadOneFromHandPacket.handle(payload, context));

        // Registered with playToClient, so the config sync can only be sent from server to client.
        registrar.playToClient(ConfigSyncPacket.TYPE, ConfigSyncPacket.STREAM_CODEC,
                (payload, context) -> ConfigSyncPacket.handle(payload, context));
    }

    /**
     * PacketDistributor.sendToServer is client-side only, so call this only from client code.
     */
    public static void sendToServer(final CustomPacketPayload packet) {
        PacketDistributor.sendToServer(packet);
    }
}
