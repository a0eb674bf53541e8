/*
 * Sends packets through PacketHandler.sendToServer and checks their effect on the inventory and
 * gun. It covers the magazine selector choosing which slot a reload draws from, unloading the
 * gun's stored magazine, and moving single rounds between loose ammo and magazines.
 */
package com.brarira.taczmagazines.network;

import static com.brarira.taczmagazines.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brarira.taczmagazines.capability.GunMagazineCapability;
import com.brarira.taczmagazines.magazine.SplitReloadGuns;
import com.brarira.taczmagazines.util.StackData;

import org.junit.jupiter.api.Test;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

class PacketsTest {
    /**
     * The field initialiser runs reset once per test instance, so each test starts with default
     * settings and a fresh player.
     */
    private final LocalPlayer player = reset();
    private final Inventory inventory = player.getInventory();

    @Test
    void selectingAMagazineSetsTheSlotTheReloadDrawsFromAndClosesTheSelector() {
        ItemStack gun = gun(CLIP, 0, false);
        inventory.setStackInSlot(0, gun);
        inventory.setStackInSlot(4, magazine(BASE, 2, 1));
        inventory.setStackInSlot(6, magazine(BASE, 5, 1));
        // Opening the selector and then choosing slot 4 closes it. The draw then takes slot 4's 2
        // rounds rather than slot 6's 5, and -1 clears the choice.
        PacketHandler.sendToServer(new OpenSelectorPacket(true));
        assertTrue(OpenSelectorPacket.isSelecting(player));
        PacketHandler.sendToServer(new SelectMagazinePacket(4));
        assertFalse(OpenSelectorPacket.isSelecting(player));
        assertEquals(2, SplitReloadGuns.drawFromLoadingDevice(inventory, gun, 5, SplitReloadGuns.selectedSlot(gun)));
        PacketHandler.sendToServer(new SelectMagazinePacket(-1));
        assertEquals(-1, SplitReloadGuns.selectedSlot(gun));
    }

    @Test
    void unloadingTheGunHandsOverItsMagazineWithItsRounds() {
        ItemStack gun = gun(CLIP, 3, true);
        // The gun has 3 rounds, a chambered one, and an empty BASE magazine stored in it.
        // Unloading puts the 3 counted rounds into that magazine, which ends in slot 1, and leaves
        // the gun with 0 rounds and no magazine.
        StackData.edit(gun, tag -> tag.put(GunMagazineCapability.STORED_MAGAZINE_TAG, StackData.save(magazine(BASE, 0, 1))));
        inventory.setStackInSlot(0, gun);
        PacketHandler.sendToServer(new UnloadGunMagPacket());
        assertEquals(3, ammo(inventory.getStackInSlot(1)));
        assertEquals(0, rounds(gun));
        assertFalse(GunMagazineCapability.of(gun).orElseThrow().hasMagazine());
    }

    @Test
    void oneRoundMovesBetweenLooseAmmoAndOneMagazine() {
        // Two empty magazines share slot 0, with one loose round beside them. Loading one round
        // splits one magazine off into slot 1 holding that round, leaving 1 magazine in slot 0.
        inventory.setStackInSlot(0, magazine(BASE, 0, 2));
        inventory.setStackInSlot(1, loose(1));
        PacketHandler.sendToServer(new LoadOneFromHandPacket());
        assertEquals(1, inventory.getStackInSlot(0).getCount());
        assertEquals(1, ammo(inventory.getStackInSlot(1)));
        PacketHandler.sendToServer(new LoadOneFromHandPacket());
        PacketHandler.sendToServer(new UnloadOneFromHandPacket());
        assertEquals(0, ammo(inventory.getStackInSlot(0)));

        // true on the magazine in slot 1 moves its round out as loose ammo into slot 2. false on
        // that loose stack changes nothing.
        PacketHandler.sendToServer(new BulletTransferPacket(1, true));
        assertEquals(0, ammo(inventory.getStackInSlot(1)));
        assertEquals(1, inventory.getStackInSlot(2).getCount());
        PacketHandler.sendToServer(new BulletTransferPacket(2, false));
        assertEquals(1, inventory.getStackInSlot(2).getCount());

        inventory.setStackInSlot(3, magazine(BASE, 5, 1));
        // false on a magazine already at its base capacity of 5 leaves both it and the loose round
        // unchanged.
        PacketHandler.sendToServer(new BulletTransferPacket(3, false));
        assertEquals(5, ammo(inventory.getStackInSlot(3)));
        assertEquals(1, inventory.getStackInSlot(2).getCount());
    }
}
