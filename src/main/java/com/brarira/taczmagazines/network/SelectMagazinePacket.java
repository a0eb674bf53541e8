/*
 * Client request that records, on the held gun, which inventory slot its next bulk reload should
 * prefer. Handling closes the player's selector, then writes or removes the slot under
 * SplitReloadGuns.SELECTED_SLOT_TAG in the main-hand gun's data. MagazineReloadSource later takes
 * a usable magazine in that slot before the fullest one.
 */
package com.brarira.taczmagazines.network;

import com.brarira.taczmagazines.magazine.SplitReloadGuns;
import com.brarira.taczmagazines.util.StackData;
import com.tacz.guns.api.item.IGun;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The inventory slot the held gun's next bulk reload draws from; -1 clears the choice. */
public class SelectMagazinePacket implements CustomPacketPayload {
    public static final Type<SelectMagazinePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("taczmagazines", "select_magazine"));
    public static final StreamCodec<FriendlyByteBuf, SelectMagazinePacket> STREAM_CODEC = StreamCodec.ofMember(SelectMagazinePacket::encode, SelectMagazinePacket::decode);

    private final int slot;

    @Override
    public Type<SelectMagazinePacket> type() {
        return TYPE;
    }

    public SelectMagazinePacket(int slot) {
        this.slot = slot;
    }

    public static void encode(SelectMagazinePacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.slot);
    }

    public static SelectMagazinePacket decode(FriendlyByteBuf buf) {
        return new SelectMagazinePacket(buf.readInt());
    }

    public static void handle(SelectMagazinePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The selector is closed first, so even a request that changes nothing, such as one
            // sent with no gun in hand, still closes it.
            OpenSelectorPacket.setSelecting(ctx.player(), false);
            ItemStack gun = ctx.player().getMainHandItem();
            if (!(gun.getItem() instanceof IGun)) return;
            if (pkt.slot < 0) {
                StackData.remove(gun, SplitReloadGuns.SELECTED_SLOT_TAG);
            } else {
                // The slot is stored unchecked; an out-of-range value never equals a loop index in
                // findUsableMagazine, which then falls back to the magazine with the most rounds.
                StackData.edit(gun, tag -> tag.putInt(SplitReloadGuns.SELECTED_SLOT_TAG, pkt.slot));
            }
        });
    }
}
