/*
 * Boots the mod outside a running game and walks it through start-up, server start and a player
 * login, printing what each stage leaves behind. It builds a mod event bus, constructs the mod on
 * it, fires payload registration, and registers four guns in TaCZ's gun index. It then sets a
 * split-reload override and starts the server so the discovery listener runs. Last it gives the
 * client a local player, logs a server player in so the config sync packet is sent, and changes
 * the local HUD setting to compare it with the synced value.
 */
import com.brarira.taczmagazines.TaCZMagazines;
import com.brarira.taczmagazines.config.MechanicsConfig;
import com.brarira.taczmagazines.config.SyncedConfig;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.gun.FireMode;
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
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The host's part, on the stand-in host; run from this folder, the game directory. */
public class Example {
    public static void main(String[] args) {
        // Set before anything touches LogManager: constructing TaCZMagazines loads the class,
        // whose static LOGGER asks log4j for a logger, so the simple factory must already be
        // chosen.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        System.setProperty("org.apache.logging.log4j.simplelog.level", "INFO");
        IEventBus modBus = BusBuilder.builder().build();
        new TaCZMagazines(modBus, new ModContainer());
        // Posted only after the mod is constructed, because PacketHandler::register listens on
        // this bus from the constructor on; posting earlier would register nothing.
        modBus.post(new RegisterPayloadHandlersEvent());
        System.err.println("Payloads registered: " + PayloadRegistrar.REGISTERED.size());

        // All four guns share the same ammo id, ammo amounts and extended amounts, so discovery
        // puts them in the same magazine families; they differ only in bolt, fire mode and script
        // parameters.
        gun("clip_rifle", Bolt.MANUAL_ACTION, FireMode.SEMI, Map.of("loop_feed", 0.4, "clip_feed", 1.1, "clip_time", 2.0));
        gun("revolver", Bolt.OPEN_BOLT, FireMode.SEMI, Map.of("loop_feed", 0.5));
        gun("zip_revolver", Bolt.OPEN_BOLT, FireMode.SEMI, Map.of("loop_feed", 0.5));
        gun("smg", Bolt.OPEN_BOLT, FireMode.AUTO, Map.of());
        // readOverrides turns this entry into example:smg mapped to true; it is set before the
        // server-start event below, which is what triggers discovery.
        MechanicsConfig.SPLIT_RELOAD_OVERRIDES.set(List.of("example:smg=true")); // as read from the toml
        // Posts ServerStartedEvent, whose listener from the mod constructor runs
        // MagazineFamilySystem.discover over the gun indices registered above.
        ServerLifecycleHooks.handleServerStarted(new MinecraftServer());

        Minecraft.getInstance().player = new LocalPlayer(new ClientLevel());
        // The login listener reacts only to a ServerPlayer and answers with
        // ConfigSyncPacket.fromConfig(), built from the settings as they stand at that moment.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(new ServerPlayer()));
        MechanicsConfig.OVERRIDE_AMMO_HUD.set(false);
        System.err.println("override_ammo_hud: client false, synced from the server " + SyncedConfig.overrideAmmoHud());
    }

    private static void gun(String name, Bolt bolt, FireMode mode, Map<String, Object> scriptParam) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("example", name);
        TimelessAPI.putCommonGunIndex(id, new CommonGunIndex(new GunIndexPOJO(id), new GunData(
                ResourceLocation.fromNamespaceAndPath("example", "round"), 5, new int[]{10}, bolt, List.of(mode), scriptParam)));
    }
}
