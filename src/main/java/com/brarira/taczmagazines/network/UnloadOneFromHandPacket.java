/*
 * Takes one round out of the magazine in the sender's main hand. The codec carries no bytes and
 * always decodes to a fresh instance. Handling hands the real work to
 * BulletTransferPacket.transferOne.
 */
package com.brarira.taczmagazines.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Unloads one round from the magazine in the main hand. */
public class UnloadOneFromHandPacket implements CustomPacketPayload {
    public static final Type<UnloadOneFromHandPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("taczmagazines", "unload_one_from_hand"));
    public static final StreamCodec<FriendlyByteBuf, UnloadOneFromHandPacket> STREAM_CODEC = StreamCodec.unit(new UnloadOneFromHandPacket());

    @Override
    public Type<UnloadOneFromHandPacket> type() {
        return TYPE;
    }

    public static void handle(UnloadOneFromHandPacket pkt, IPayloadContext ctx) {
        // enqueueWork runs the transfer on the main game thread. The selected hotbar index names
        // the held stack. Passing true picks the take-out direction: in PacketsTest,
        // BulletTransferPacket(1, true) likewise moves a round out of a magazine into loose ammo.
        ctx.enqueueWork(() -> BulletTransferPacket.transferOne(ctx.player(), ctx.player().getInventory().selected, true));
    }
}
