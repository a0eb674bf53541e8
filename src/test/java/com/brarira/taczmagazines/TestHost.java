/*
 * Shared fixture for the tests. Loading the class builds a mod event bus, constructs TaCZMagazines
 * on it, posts payload registration and puts a clip gun into TimelessAPI's index. Tests then call
 * reset to get default settings, a started server and a new player. The helpers build guns,
 * magazines and loose rounds, and read counts back through the item APIs.
 */
package com.brarira.taczmagazines;

import com.brarira.taczmagazines.config.MechanicsConfig;
import com.brarira.taczmagazines.item.MagazineItem;
import com.brarira.taczmagazines.util.StackData;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.item.ModernKineticGunItem;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.GunIndexPOJO;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The host's part for the tests: the mod started once, a clip gun loaded, and small stacks. */
public final class TestHost {
    /**
     * Passed to the mod constructor. StartTest reads the configs the mod registered from its
     * configs map.
     */
    public static final ModContainer CONTAINER = new ModContainer();
    public static final ResourceLocation CLIP = ResourceLocation.tryParse("test:clip");
    /**
     * These are magazine family ids that line up with the gun data putGun writes: ammo test:round,
     * base capacity 5, first extended capacity 10. The tests expect EXT1 to count as an extended
     * family and BASE not to.
     */
    public static final String BASE = "test:round_5", EXT1 = "test:round_10_ext1";

    static {
        IEventBus modBus = BusBuilder.builder().build();
        new TaCZMagazines(modBus, CONTAINER);
        // This has to come after construction, so the handlers the mod attached to modBus are
        // there to register their payloads.
        modBus.post(new RegisterPayloadHandlersEvent());
        // The clip gun is manual action and semi-auto, with clip_feed and clip_time params.
        // DiscoveryTest expects it to be found as a split-reload gun unless an override says
        // otherwise.
        putGun(CLIP, Bolt.MANUAL_ACTION, FireMode.SEMI, Map.of("loop_feed", 0.4, "clip_feed", 1.0, "clip_time", 2.0));
    }

    /**
     * Adds or replaces a gun in TimelessAPI's index. Every gun gets ammo test:round, capacity 5
     * and extended capacities 10 and 15; only bolt, fire mode and params vary. Tests call reset
     * after putGun so the server start reruns discovery over the new entry.
     */
    public static void putGun(ResourceLocation id, Bolt bolt, FireMode mode, Map<String, Object> params) {
        TimelessAPI.putCommonGunIndex(id, new CommonGunIndex(new GunIndexPOJO(id), new GunData(
                ResourceLocation.tryParse("test:round"), 5, new int[]{10, 15}, bolt, List.of(mode), params)));
    }

    /** Default settings, the server started (so the discovery ran), a new local player. */
    public static LocalPlayer reset() {
        // Only these three settings are restored here. OVERRIDE_AMMO_HUD and
        // ALLOW_EXTENDED_WITHOUT_ATTACHMENT keep whatever value was last set. They are set before
        // the server starts so that discovery reads the restored values.
        MechanicsConfig.BULK_RELOAD_REQUIRES_MAGAZINE.set(true);
        MechanicsConfig.ALLOW_BULK_RELOAD_WHEN_LOADED.set(false);
        MechanicsConfig.SPLIT_RELOAD_OVERRIDES.set(List.of());
        ServerLifecycleHooks.handleServerStarted(new MinecraftServer());
        // The new player is stored as Minecraft's global player and also returned, so client code
        // reading the global and the test act on the same object.
        return Minecraft.getInstance().player = new LocalPlayer(new ClientLevel());
    }

    /**
     * A new gun item is made per stack. The rounds count excludes the chambered round: in
     * ReloadTest, gun(CLIP, 2, true) counts 3 once a reload folds the chamber in.
     */
    public static ItemStack gun(ResourceLocation id, int rounds, boolean chambered) {
        ModernKineticGunItem item = new ModernKineticGunItem();
        ItemStack gun = new ItemStack(item, 1);
        item.setGunId(gun, id);
        item.setCurrentAmmoCount(gun, rounds);
        item.setBulletInBarrel(gun, chambered);
        return gun;
    }

    public static int rounds(ItemStack gun) {
        return ((IGun) gun.getItem()).getCurrentAmmoCount(gun);
    }

    /**
     * The family goes into the stack's custom tag before the round count is set. count makes a
     * stack of that many magazines, each reading rounds: in ReloadTest, magazine(BASE, 5, 3) gives
     * three magazines of 5.
     */
    public static ItemStack magazine(String family, int rounds, int count) {
        ItemStack magazine = new ItemStack(TaCZMagazines.MAGAZINE.get(), count);
        StackData.edit(magazine, tag -> tag.putString(MagazineItem.FAMILY_TAG, family));
        TaCZMagazines.MAGAZINE.get().setAmmoCount(magazine, rounds);
        return magazine;
    }

    public static int ammo(ItemStack magazine) {
        return TaCZMagazines.MAGAZINE.get().getAmmoCount(magazine);
    }

    /**
     * Loose rounds of test:round, the ammo id that every gun from putGun takes.
     */
    public static ItemStack loose(int count) {
        return AmmoItemBuilder.create().setId(ResourceLocation.tryParse("test:round")).setCount(count).build();
    }
}
