/*
 * Tracks on the server which players have the magazine selector open. Clients send the open or
 * closed state, handle records it on the main thread, and SelectMagazinePacket closes it when a
 * choice arrives; isSelecting is the read side for other code.
 */
package com.brarira.taczmagazines.network;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Whether the player has the magazine selector open. */
public class OpenSelectorPacket implements CustomPacketPayload {
    public static final Type<OpenSelectorPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("taczmagazines", "open_selector"));
    public static final StreamCodec<FriendlyByteBuf, OpenSelectorPacket> STREAM_CODEC = StreamCodec.ofMember(OpenSelectorPacket::encode, OpenSelectorPacket::decode);

    /**
     * Weakly keyed, so a player object that is no longer referenced elsewhere leaves the set
     * without an explicit removal; it is only changed from enqueued work on the server thread.
     */
    private static final Set<Player> SELECTING = Collections.newSetFromMap(new WeakHashMap<>());

    private final boolean open;

    @Override
    public Type<OpenSelectorPacket> type() {
        return TYPE;
    }

    public OpenSelectorPacket(boolean open) {
        this.open = open;
    }

    public static boolean isSelecting(Player player) {
        return SELECTING.contains(player);
    }

    /**
     * Package-private so SelectMagazinePacket can close the selector as part of applying a choice.
     */
    static void setSelecting(Player player, boolean open) {
        if (open) SELECTING.add(player);
        else SELECTING.remove(player);
    }

    public static void encode(OpenSelectorPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.open);
    }

    public static OpenSelectorPacket decode(FriendlyByteBuf buf) {
        return new OpenSelectorPacket(buf.readBoolean());
    }

    public static void handle(OpenSelectorPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> setSelecting(ctx.player(), pkt.open));
    }
}
