/*
 * Entry point that wires the mod into both event buses when it is constructed. Items, the two
 * config files and the payload registration go on the mod bus. Game-bus listeners rebuild the
 * magazine families on server start, and send each joining server player the synced config. On a
 * physical client they also rebuild the families at login, reset the synced values at logout, and
 * track reloads and ticks for the local player.
 */
package com.brarira.taczmagazines;

import com.brarira.taczmagazines.client.ClientReloadKeyHandler;
import com.brarira.taczmagazines.config.ClientConfig;
import com.brarira.taczmagazines.config.MechanicsConfig;
import com.brarira.taczmagazines.config.SyncedConfig;
import com.brarira.taczmagazines.item.MagazineItem;
import com.brarira.taczmagazines.magazine.MagazineFamilySystem;
import com.brarira.taczmagazines.network.ConfigSyncPacket;
import com.brarira.taczmagazines.network.PacketHandler;
import com.tacz.guns.api.TimelessAPI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(TaCZMagazines.MODID)
public class TaCZMagazines {
    public static final String MODID = "taczmagazines";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /**
     * Entries are only queued here; they reach the game once ITEMS.register(modBus) hooks the
     * register into the mod bus, so the MagazineItem supplier runs at registration time.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredItem<MagazineItem> MAGAZINE =
            ITEMS.register("magazine", () -> new MagazineItem(new Item.Properties()));

    public TaCZMagazines(IEventBus modBus, ModContainer container) {
        ITEMS.register(modBus);
        MechanicsConfig.register(container);
        ClientConfig.register(container);
        // Payload types are declared when the mod bus posts RegisterPayloadHandlersEvent, so this
        // listener must be added before that event fires.
        modBus.addListener(PacketHandler::register);

        // The server and the joining client both rebuild the gun lists from the loaded packs.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) ->
                MagazineFamilySystem.discover(TimelessAPI.getAllCommonGunIndex()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            // The instanceof test limits the sync to server-side players; a client-side player
            // object gets nothing.
            if (event.getEntity() instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, ConfigSyncPacket.fromConfig());
            }
        });
        // ClientReloadKeyHandler is client-only and reads Minecraft's local player, so these
        // listeners are added only on the client distribution; a dedicated server never references
        // them.
        if (FMLEnvironment.dist.isClient()) {
            NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) ->
                    MagazineFamilySystem.discover(TimelessAPI.getAllCommonGunIndex()));
            // Pairs with the sync packet the server sends at login, so values received from one
            // server are reset on leaving it.
            NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> SyncedConfig.reset());
            NeoForge.EVENT_BUS.addListener(ClientReloadKeyHandler::onReload);
            NeoForge.EVENT_BUS.addListener(ClientReloadKeyHandler::onClientTick);
        }
        LOGGER.info("TaCZ Magazines constructed");
    }
}
