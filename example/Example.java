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
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The host's part, on the stand-in host in stubs/: constructs the mod, registers its payloads,
 * loads a few guns, starts the server and logs a player in. Run it from this folder, the game
 * directory whose tacz/ holds the gun packs.
 */
public class Example {
    public static void main(String[] args) {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        System.setProperty("org.apache.logging.log4j.simplelog.level", "INFO");
        System.setProperty("org.apache.logging.log4j.simplelog.logFile", "system.out");

        IEventBus modBus = BusBuilder.builder().build();
        new TaCZMagazines(modBus, new ModContainer());
        modBus.post(new RegisterPayloadHandlersEvent());
        System.out.println("Payloads registered: " + PayloadRegistrar.REGISTERED.keySet());

        gun("clip_rifle", Bolt.MANUAL_ACTION, FireMode.SEMI, Map.of("loop_feed", 0.4, "clip_feed", 1.1, "clip_time", 2.0));
        gun("revolver", Bolt.OPEN_BOLT, FireMode.SEMI, Map.of("loop_feed", 0.5));
        gun("zip_revolver", Bolt.OPEN_BOLT, FireMode.SEMI, Map.of("loop_feed", 0.5));
        gun("smg", Bolt.OPEN_BOLT, FireMode.AUTO, Map.of());
        // As taczmagazines-mechanics.toml would set it: [split_reload] overrides
        MechanicsConfig.SPLIT_RELOAD_OVERRIDES.set(List.of("example:smg=true"));
        ServerLifecycleHooks.handleServerStarted(new MinecraftServer());

        Minecraft.getInstance().player = new LocalPlayer(new ClientLevel());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(new ServerPlayer()));
        MechanicsConfig.OVERRIDE_AMMO_HUD.set(false);
        System.out.println("Client's own override_ammo_hud: false; synced from the server: " + SyncedConfig.overrideAmmoHud());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        System.out.println("After leaving the server: " + SyncedConfig.overrideAmmoHud());
    }

    private static void gun(String name, Bolt bolt, FireMode mode, Map<String, Object> scriptParam) {
        ResourceLocation ammo = ResourceLocation.fromNamespaceAndPath("example", "rifle_round");
        TimelessAPI.putCommonGunIndex(ResourceLocation.fromNamespaceAndPath("example", name), new CommonGunIndex(
                new GunIndexPOJO(ResourceLocation.fromNamespaceAndPath("example", name)),
                new GunData(ammo, 5, new int[]{10}, bolt, List.of(mode), scriptParam)));
    }
}
