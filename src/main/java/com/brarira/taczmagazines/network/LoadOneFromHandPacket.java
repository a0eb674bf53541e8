/*
 * Client request with no data that loads one round into the magazine held in the main hand.
 */
package com.brarira.taczmagazines.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Loads one loose round into the magazine in the main hand. */
public class LoadOneFromHandPacket implements CustomPacketPayload {
    public static final Type<LoadOneFromHandPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("taczmagazines", "load_one_from_hand"));
    /**
     * The packet carries no fields, so the codec writes nothing and always decodes to this one
     * instance.
     */
    public static final StreamCodec<FriendlyByteBuf, LoadOneFromHandPacket> STREAM_CODEC = StreamCodec.unit(new LoadOneFromHandPacket());

    @Override
    public Type<LoadOneFromHandPacket> type() {
        return TYPE;
    }

    public static void handle(LoadOneFromHandPacket pkt, IPayloadContext ctx) {
        // The selected hotbar index is used as the item-handler slot, and the direction is fixed
        // to load; all checks and the capacity limit come from transferOne.
        ctx.enqueueWork(() -> BulletTransferPacket.transferOne(ctx.player(), ctx.player().getInventory().selected, false));
    }
}
