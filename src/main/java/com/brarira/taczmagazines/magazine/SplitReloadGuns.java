/*
 * Decides from TaCZ gun script params which guns are split-reload guns: ones that load round by
 * round but also have a bulk feed, and have no empty-loop feed. It keeps a static registry of such
 * gun ids and config overrides. During a bulk reload it draws rounds from a magazine-item loading
 * device in the shooter's inventory. Per-reload state lives on the gun stack as StackData tags:
 * bound slot, rounds drawn, dumped rounds, unchamber flag and split-off stacks. clear() must run
 * before register() in a discovery pass, since it wipes the registry; clearReloadMarkers() settles
 * and removes the tags at the end of a reload.
 */
package com.brarira.taczmagazines.magazine;

import com.brarira.taczmagazines.TaCZMagazines;
import com.brarira.taczmagazines.config.MechanicsConfig;
import com.brarira.taczmagazines.item.AmmoBoxMagazineStorage;
import com.brarira.taczmagazines.item.MagazineItem;
import com.brarira.taczmagazines.item.MagazineReloadSource;
import com.brarira.taczmagazines.util.StackData;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public final class SplitReloadGuns {
    /**
     * Whole-key match on a lowercased key, e.g. "round2_feed"; "round_feed" with no digits does
     * not match.
     */
    private static final Pattern ROUND_FEED = Pattern.compile("round\\d+_feed");

    /**
     * Matches "loop_feed", "loop_1_feed", "loop_feed_2" and "loop_1_feed_2", but not
     * "loop_empty_feed", because after "loop" only "_<digits>" or "_feed" may follow.
     */
    private static final Pattern LOOP_FEED = Pattern.compile("loop(_\\d+)?_feed(_\\d+)?");

    /**
     * Matches "loop_empty_feed" and numbered forms such as "loop_empty_2_feed_1";
     * isSplitReloadData rejects any gun that has one.
     */
    private static final Pattern EMPTY_LOOP_FEED = Pattern.compile("loop_empty(_\\d+)?_feed(_\\d+)?");

    private static final String FEED_SUFFIX = "_feed";

    /**
     * Gun ids added by register() and wiped by clear(); it is a plain HashSet with no
     * synchronization.
     */
    private static final Set<ResourceLocation> SPLIT_RELOAD = new HashSet<>();

    /**
     * Config-forced verdicts per gun id, refilled by clear() and checked before any script-param
     * test in isSplitReloadData.
     */
    private static final Map<ResourceLocation, Boolean> OVERRIDES = new HashMap<>();

    /**
     * Set by markBulkReload and read by isBulkReload; clearReloadMarkers removes it.
     */
    public static final String BULK_RELOAD_TAG = "TaCZMag_BulkReload";

    /**
     * Inventory slot the loading device is bound to for the current reload; when absent, boundSlot
     * returns -1.
     */
    public static final String BULK_SLOT_TAG = "TaCZMag_BulkSlot";

    /**
     * Only ever removed, in clearReloadMarkers.
     */
    private static final String LEGACY_BULK_POOL_TAG = "TaCZMag_BulkPool";

    /**
     * Read by selectedSlot; this class neither writes nor removes it.
     */
    public static final String SELECTED_SLOT_TAG = "TaCZMag_SelectedSlot";

    /**
     * Marks that unchamberForTopUp moved the chambered round into the magazine count, so
     * rechamberIfUnused can reverse it.
     */
    private static final String UNCHAMBERED_TAG = "TaCZMag_Unchambered";

    /**
     * Number of rounds dumpForSpeedLoader took out of the gun; settleDump reads it once and
     * removes it.
     */
    private static final String DUMPED_TAG = "TaCZMag_Dumped";

    /**
     * Running total of rounds drawn from devices this reload; settleDump treats any value above
     * zero as "the loader went in".
     */
    private static final String DRAWN_TAG = "TaCZMag_Drawn";

    /**
     * List of saved stacks that putAside could not fit back into the inventory.
     */
    private static final String SPLIT_OFF_TAG = "TaCZMag_SplitOff";

    private SplitReloadGuns() {
    }

    /**
     * True when any key, once lowercased, fully matches a loop or numbered round feed, e.g.
     * "Loop_Feed" becomes "loop_feed" and matches.
     */
    public static boolean loadsRoundByRound(Map<String, Object> params) {
        if (params == null) return false;
        for (String key : params.keySet()) {
            String k = key.toLowerCase(Locale.ROOT);
            if (LOOP_FEED.matcher(k).matches() || ROUND_FEED.matcher(k).matches()) return true;
        }
        return false;
    }

    public static boolean loadsInBulk(Map<String, Object> params) {
        return bulkLoadParam(params) != null;
    }

    // Finds a "<base>_feed" script param whose base also appears as its own param, cooldown or time.
    public static String bulkLoadParam(Map<String, Object> params) {
        if (params == null) return null;
        // Lowercased into an insertion-ordered set, so the first qualifying feed in the map's key
        // order wins.
        Set<String> keys = new LinkedHashSet<>();
        for (String key : params.keySet()) keys.add(key.toLowerCase(Locale.ROOT));
        for (String k : keys) {
            if (!k.endsWith(FEED_SUFFIX)) continue;
            // Example: "clip_feed" gives base "clip", which is returned if "clip", "clip_cooldown"
            // or "clip_time" is also a key.
            String base = k.substring(0, k.length() - FEED_SUFFIX.length());
            // Bases starting with loop, intro or ending are skipped, so those feed keys never
            // count as a bulk load.
            if (base.isEmpty() || base.startsWith("loop") || base.startsWith("intro")
                    || base.startsWith("ending")) continue;
            // A numbered round feed such as "round3_feed" is never taken as a bulk load, even if
            // "round3_time" exists.
            if (ROUND_FEED.matcher(k).matches()) continue;
            if (keys.contains(base) || keys.contains(base + "_cooldown") || keys.contains(base + "_time")) {
                return base;
            }
        }
        return null;
    }

    /**
     * The speed-loader check comes first; otherwise a base containing "clip" gives "Stripper
     * Clip", and any other base, or none, gives "Clip".
     */
    public static String deviceNoun(CommonGunIndex index, Map<String, Object> params) {
        if (usesSpeedLoader(index, params)) return "Speed Loader";
        String base = bulkLoadParam(params);
        if (base != null && base.contains("clip")) return "Stripper Clip";
        return "Clip";
    }

    /**
     * True from the bulk param name alone, or from a revolver-like action even when there is no
     * bulk param.
     */
    public static boolean usesSpeedLoader(CommonGunIndex index, Map<String, Object> params) {
        String base = bulkLoadParam(params);
        if (base != null && (base.contains("speed") || base.contains("loader"))) return true;
        return isRevolverAction(index);
    }

    /**
     * Open bolt with neither AUTO nor BURST, e.g. an open-bolt gun with only SEMI gives true; a
     * null mode list also counts as true.
     */
    public static boolean isRevolverAction(CommonGunIndex index) {
        if (index == null || index.getGunData() == null) return false;
        if (index.getGunData().getBolt() != Bolt.OPEN_BOLT) return false;
        List<FireMode> modes = index.getGunData().getFireModeSet();
        return modes == null || modes.stream().noneMatch(m -> m == FireMode.AUTO || m == FireMode.BURST);
    }

    /**
     * An override decides outright, even with a null index; otherwise the gun needs both feed
     * kinds and no empty-loop feed.
     */
    public static boolean isSplitReloadData(CommonGunIndex index, ResourceLocation gunId) {
        Boolean forced = OVERRIDES.get(gunId);
        if (forced != null) return forced;
        if (index == null || index.getGunData() == null) return false;
        Map<String, Object> params = index.getGunData().getScriptParam();
        return loadsRoundByRound(params) && loadsInBulk(params) && !emptyReloadLoops(params);
    }

    private static boolean emptyReloadLoops(Map<String, Object> params) {
        if (params == null) return false;
        for (String key : params.keySet()) {
            if (EMPTY_LOOP_FEED.matcher(key.toLowerCase(Locale.ROOT)).matches()) return true;
        }
        return false;
    }

    /**
     * Wipes the registry and the skipped counter, then reloads overrides from config; anything
     * registered earlier is lost.
     */
    static void clear() {
        SPLIT_RELOAD.clear();
        OVERRIDES.clear();
        skippedWhileDisabled = 0;
        OVERRIDES.putAll(MechanicsConfig.readSplitReloadOverrides());
    }

    private static int skippedWhileDisabled = 0;

    /**
     * Increments the total that reportDiscovery logs; clear() resets it to zero.
     */
    public static void countSkippedWhileDisabled() {
        skippedWhileDisabled++;
    }

    /**
     * The skipped-gun message takes precedence; the "none found" message only appears when nothing
     * was skipped and nothing was registered.
     */
    public static void reportDiscovery() {
        if (skippedWhileDisabled > 0) {
            TaCZMagazines.LOGGER.info("[split-reload] {} gun(s) load in bulk when empty but were left "
                            + "out of the magazine system: [split_reload] bulk_reload_requires_magazine is "
                            + "false in taczmagazines-mechanics.toml. No stripper clips or speed loaders are "
                            + "generated for them while it is off.",
                    skippedWhileDisabled);
        } else if (SPLIT_RELOAD.isEmpty()) {
            TaCZMagazines.LOGGER.info("[split-reload] no gun in the loaded packs uses a stripper clip, "
                    + "en-bloc clip or speed loader that this mod could detect.");
        }
    }

    /**
     * Null ids are ignored; registering an id again leaves the set unchanged but logs it again.
     */
    static void register(ResourceLocation gunId) {
        if (gunId == null) return;
        SPLIT_RELOAD.add(gunId);
        TaCZMagazines.LOGGER.info("[split-reload] '{}' loads in bulk when empty and round by "
                + "round otherwise — its bulk reload will use a magazine", gunId);
    }

    /**
     * Read-only view backed by the live set, so it reflects later register and clear calls.
     */
    public static Set<ResourceLocation> registered() {
        return Collections.unmodifiableSet(SPLIT_RELOAD);
    }

    public static boolean isSplitReload(ResourceLocation gunId) {
        return gunId != null && SPLIT_RELOAD.contains(gunId);
    }

    public static boolean isSplitReload(ItemStack gun) {
        if (gun.getItem() instanceof IGun iGun) return isSplitReload(iGun.getGunId(gun));
        return false;
    }

    /**
     * True only when a scope attachment is fitted that is not the empty attachment id; non-gun
     * stacks give false.
     */
    public static boolean scopeBlocksBulkLoad(ItemStack gun) {
        if (gun.getItem() instanceof IGun iGun) {
            ResourceLocation scope = iGun.getAttachmentId(gun, AttachmentType.SCOPE);
            return scope != null && !DefaultAssets.isEmptyAttachmentId(scope);
        }
        return false;
    }

    /**
     * False when the shooter has no item-handler capability.
     */
    public static boolean hasUsableMagazine(LivingEntity shooter, ItemStack gun) {
        if (shooter == null) return false;
        return inventoryOf(shooter)
                .map(handler -> MagazineReloadSource.hasUsableMagazine(handler, gun))
                .orElse(false);
    }

    /**
     * Counts ammo items for this gun, or matching ammo boxes that hold rounds; magazine items are
     * skipped first so a loaded device does not count as loose ammo.
     */
    public static boolean hasLooseAmmo(LivingEntity shooter, ItemStack gun) {
        if (shooter == null) return false;
        return inventoryOf(shooter).map(handler -> {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack stack = handler.getStackInSlot(slot);
                if (stack.isEmpty() || stack.getItem() instanceof MagazineItem) continue;
                if (stack.getItem() instanceof IAmmo ammo && ammo.isAmmoOfGun(gun, stack)) return true;
                if (stack.getItem() instanceof IAmmoBox box
                        && box.isAmmoBoxOfGun(gun, stack) && box.getAmmoCount(stack) > 0) return true;
            }
            return false;
        }).orElse(false);
    }

    /**
     * Magazine count plus the chambered round, except on open-bolt guns, e.g. 4 loaded plus a
     * chambered round on a closed bolt gives 5.
     */
    public static int roundsInGun(ItemStack gun) {
        if (!(gun.getItem() instanceof IGun iGun)) return 0;
        int rounds = iGun.getCurrentAmmoCount(gun);
        if (iGun.hasBulletInBarrel(gun) && !isOpenBolt(iGun.getGunId(gun))) rounds++;
        return rounds;
    }

    private static boolean isOpenBolt(ResourceLocation gunId) {
        return TimelessAPI.getCommonGunIndex(gunId)
                .map(index -> index.getGunData().getBolt() == Bolt.OPEN_BOLT)
                .orElse(false);
    }

    // Moves the chambered round back into the magazine count so a top-up can fill it.
    public static void unchamberForTopUp(ItemStack gun) {
        if (!(gun.getItem() instanceof IGun iGun)) return;
        // Example: 4 in the magazine plus a chambered round becomes 5 in the magazine with the
        // chamber empty, and the flag is set for rechamberIfUnused.
        if (!iGun.hasBulletInBarrel(gun) || isOpenBolt(iGun.getGunId(gun))) return;
        iGun.setBulletInBarrel(gun, false);
        iGun.setCurrentAmmoCount(gun, iGun.getCurrentAmmoCount(gun) + 1);
        StackData.edit(gun, tag -> tag.putBoolean(UNCHAMBERED_TAG, true));
    }

    private static Optional<IItemHandler> inventoryOf(LivingEntity shooter) {
        // The capability may be null, which yields an empty Optional and makes callers fall back
        // to false.
        return Optional.ofNullable(shooter.getCapability(Capabilities.ItemHandler.ENTITY));
    }

    // Undoes unchamberForTopUp when no loading device was bound during the reload.
    private static void rechamberIfUnused(ItemStack gun) {
        // Only acts when the unchamber flag is set and no slot was bound; e.g. 5 in the magazine
        // goes back to 4 plus a chambered round.
        if (!StackData.view(gun).getBoolean(UNCHAMBERED_TAG)) return;
        if (boundSlot(gun) >= 0) return;
        if (!(gun.getItem() instanceof IGun iGun)) return;
        if (iGun.hasBulletInBarrel(gun)) return;
        int rounds = iGun.getCurrentAmmoCount(gun);
        if (rounds <= 0) return;
        iGun.setCurrentAmmoCount(gun, rounds - 1);
        iGun.setBulletInBarrel(gun, true);
    }

    /**
     * Needs the dump config, a registered split-reload gun and a speed-loader gun; an unknown gun
     * index gives false.
     */
    public static boolean dumpsOnBulkLoad(ItemStack gun) {
        if (!MechanicsConfig.SPEED_LOADER_DUMPS_ROUNDS.get()) return false;
        if (!(gun.getItem() instanceof IGun iGun)) return false;
        ResourceLocation gunId = iGun.getGunId(gun);
        if (!isSplitReload(gunId)) return false;
        return TimelessAPI.getCommonGunIndex(gunId)
                .map(index -> usesSpeedLoader(index, index.getGunData().getScriptParam()))
                .orElse(false);
    }

    public static void dumpForSpeedLoader(ItemStack gun, LivingEntity shooter) {
        if (shooter == null) return;
        if (!dumpsOnBulkLoad(gun)) return;
        if (!(gun.getItem() instanceof AbstractGunItem gunItem)) return;
        IGunOperator operator = IGunOperator.fromLivingEntity(shooter);
        // No dump when the operator does not check ammo or the gun uses dummy ammo; the chambered
        // round is never touched.
        if (operator == null || !operator.needCheckAmmo() || gunItem.useDummyAmmo(gun)) return;
        int rounds = gunItem.getCurrentAmmoCount(gun);
        if (rounds <= 0) return;
        gunItem.setCurrentAmmoCount(gun, 0);
        // Rounds are taken out of the count and only remembered in DUMPED_TAG until settleDump
        // decides where they go.
        StackData.edit(gun, tag -> tag.putInt(DUMPED_TAG, rounds));
        TaCZMagazines.LOGGER.debug("Split reload: dumped {} round(s) out of the cylinder for a speed loader", rounds);
    }

    // Dumped rounds go to the shooter if the speed loader was used, otherwise back into the gun.
    private static void settleDump(ItemStack gun, LivingEntity shooter) {
        CompoundTag tag = StackData.view(gun);
        if (!tag.contains(DUMPED_TAG)) return;
        int dumped = tag.getInt(DUMPED_TAG);
        // Read here, before clearReloadMarkers removes DRAWN_TAG; calling this after that removal
        // would always return the rounds to the gun.
        boolean loaderWentIn = tag.getInt(DRAWN_TAG) > 0;
        // Removed before the early returns, so a dump is settled at most once.
        StackData.remove(gun, DUMPED_TAG);
        if (dumped <= 0 || !(gun.getItem() instanceof IGun iGun)) return;
        ResourceLocation ammoId = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun))
                .map(index -> index.getGunData().getAmmoId())
                .orElse(null);
        // Handing back needs a shooter and a real ammo id; without them the rounds go back into
        // the gun.
        boolean canHandBack = shooter != null && ammoId != null && !DefaultAssets.EMPTY_AMMO_ID.equals(ammoId);
        if (loaderWentIn && canHandBack) {
            handBack(shooter, ammoId, dumped);
        } else {
            // Example: 6 dumped and no device drawn from, so the magazine count grows by 6.
            iGun.setCurrentAmmoCount(gun, iGun.getCurrentAmmoCount(gun) + dumped);
        }
    }

    private static void handBack(LivingEntity shooter, ResourceLocation ammoId, int count) {
        boolean onGround = MechanicsConfig.DUMPED_ROUNDS_ON_GROUND.get();
        // Stack size comes from a single-round ammo stack and is at least 1, e.g. 70 rounds with a
        // 64 limit give stacks of 64 and 6.
        int perStack = Math.max(1,
                AmmoItemBuilder.create().setId(ammoId).setCount(1).build().getMaxStackSize());
        int left = count;
        while (left > 0) {
            int size = Math.min(perStack, left);
            left -= size;
            ItemStack rounds = AmmoItemBuilder.create().setId(ammoId).setCount(size).build();
            // An empty built stack ends the loop, and the rounds not yet handed out are not handed
            // out.
            if (rounds.isEmpty()) return;
            // Dropped at the shooter when config says so, when the shooter is not a player, or
            // when the inventory add reports failure.
            if (onGround || !(shooter instanceof Player player) || !player.getInventory().add(rounds)) {
                shooter.spawnAtLocation(rounds);
            }
        }
    }

    /**
     * -1 means no choice was recorded on the gun.
     */
    public static int selectedSlot(ItemStack gun) {
        return StackData.contains(gun, SELECTED_SLOT_TAG)
                ? StackData.view(gun).getInt(SELECTED_SLOT_TAG) : -1;
    }

    /**
     * A choice counts only if the selected slot holds a device with rounds, or a storage box whose
     * best compatible device has rounds.
     */
    public static boolean deviceWasChosen(LivingEntity shooter, ItemStack gun) {
        if (shooter == null) return false;
        int slot = selectedSlot(gun);
        if (slot < 0) return false;
        return inventoryOf(shooter).map(handler -> {
            // An out-of-range recorded slot counts as no choice.
            if (slot >= handler.getSlots()) return false;
            ItemStack picked = handler.getStackInSlot(slot);
            if (hasRounds(picked, gun)) return true;
            return hasRounds(AmmoBoxMagazineStorage.peekBestCompatible(picked, gun), gun);
        }).orElse(false);
    }

    // Whether a reload over rounds still in the gun loads from a magazine.
    public static boolean loadsFromMagazineWhenLoaded(LivingEntity shooter, ItemStack gun) {
        // Bulk reloads over rounds still in the gun are opt-in.
        if (!MechanicsConfig.ALLOW_BULK_RELOAD_WHEN_LOADED.get()) {
            return false;
        }

        // Without an explicit choice a usable magazine is required, and with the selector option
        // enabled, loose ammo keeps the round-by-round reload.
        if (!deviceWasChosen(shooter, gun)) {
            // With no explicit choice, a usable magazine is needed; then, if the selector option
            // is on, loose ammo keeps the round-by-round reload.
            if (!hasUsableMagazine(shooter, gun)) {
                return false;
            }
            if (MechanicsConfig.PARTIAL_BULK_RELOAD_REQUIRES_SELECTOR.get()
                    && hasLooseAmmo(shooter, gun)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasRounds(ItemStack stack, ItemStack gun) {
        // The cast follows the instanceof check in isUsableDevice, which short-circuits first.
        return isUsableDevice(stack, gun) && ((MagazineItem) stack.getItem()).getAmmoCount(stack) > 0;
    }

    public static boolean isBulkReload(ItemStack gun) {
        return StackData.view(gun).getBoolean(BULK_RELOAD_TAG);
    }

    public static boolean feedsLooseAmmoOnly(ItemStack gun) {
        // For split-reload guns, feeding from loose ammo applies when the feature is off or this
        // reload was not marked bulk.
        return isSplitReload(gun) && (!enabled() || !isBulkReload(gun));
    }

    public static void markBulkReload(ItemStack gun) {
        StackData.edit(gun, tag -> tag.putBoolean(BULK_RELOAD_TAG, true));
    }

    /**
     * Returns rounds drawn. The first call binds a slot and later calls in the same reload reuse
     * it; e.g. wanted 5 from a device holding 3 gives 3, the device drops to 0 and DRAWN rises by
     * 3.
     */
    public static int drawFromLoadingDevice(IItemHandler inventory, ItemStack gun,
                                            int wanted, int selectedSlot) {
        if (wanted <= 0 || inventory == null) return 0;

        int slot = boundSlot(gun);
        if (slot < 0) {
            slot = resolveSlot(inventory, gun, selectedSlot);
            if (slot < 0) return 0;
            bindSlot(gun, slot);
        }
        // A bound slot can be out of range if the inventory shrank since binding.
        if (slot >= inventory.getSlots()) return 0;

        ItemStack device = inventory.getStackInSlot(slot);
        if (!isUsableDevice(device, gun)) return 0;

        MagazineItem item = (MagazineItem) device.getItem();
        int have = item.getAmmoCount(device);
        int give = Math.min(wanted, have);
        if (give <= 0) return 0;

        // Split a stacked device so only a single one is drawn from.
        ItemStack rest = ItemStack.EMPTY;
        // Setting ammo on a stack of N would change all N devices, so all but one are extracted
        // first and the slot is read again.
        if (device.getCount() > 1) {
            rest = inventory.extractItem(slot, device.getCount() - 1, false);
            device = inventory.getStackInSlot(slot);
            // If the single remaining device is no longer usable, the split-off rest is still put
            // aside and nothing is drawn.
            if (!isUsableDevice(device, gun)) {
                putAside(inventory, gun, slot, rest);
                return 0;
            }
        }

        item.setAmmoCount(device, have - give);
        putAside(inventory, gun, slot, rest);

        // Accumulates across draw calls within one reload.
        StackData.edit(gun, tag -> tag.putInt(DRAWN_TAG, tag.getInt(DRAWN_TAG) + give));
        TaCZMagazines.LOGGER.debug("Split reload: drew {} round(s) from the device in slot {}, {} left in it",
                give, slot, have - give);
        return give;
    }

    // Puts the split-off stack in other slots; whatever does not fit is stored on the gun.
    private static void putAside(IItemHandler inventory, ItemStack gun,
                                 int boundSlot, ItemStack rest) {
        // The bound slot is skipped so the rest cannot merge back onto the device being drawn
        // from.
        for (int i = 0; i < inventory.getSlots() && !rest.isEmpty(); i++) {
            if (i != boundSlot) rest = inventory.insertItem(i, rest, false);
        }
        if (rest.isEmpty()) return;
        // Leftovers are kept on the gun as a list and handed out by settleSplitOff.
        CompoundTag saved = StackData.save(rest);
        StackData.edit(gun, tag -> {
            ListTag held = tag.getList(SPLIT_OFF_TAG, Tag.TAG_COMPOUND);
            held.add(saved);
            tag.put(SPLIT_OFF_TAG, held);
        });
    }

    private static void settleSplitOff(ItemStack gun, LivingEntity shooter) {
        // With a null shooter the list stays on the gun for a later call.
        if (!StackData.contains(gun, SPLIT_OFF_TAG) || shooter == null) return;
        // Copied, then removed before handing out, so the same stacks are not handed out twice.
        ListTag held = StackData.view(gun).getList(SPLIT_OFF_TAG, Tag.TAG_COMPOUND).copy();
        StackData.remove(gun, SPLIT_OFF_TAG);
        for (int i = 0; i < held.size(); i++) {
            ItemStack stack = StackData.load(held.getCompound(i));
            if (stack.isEmpty()) continue;
            if (shooter instanceof Player player && player.getInventory().add(stack)) continue;
            shooter.spawnAtLocation(stack);
        }
    }

    /**
     * Any MagazineItem that reports itself an ammo box of this gun, whatever its round count.
     */
    private static boolean isUsableDevice(ItemStack stack, ItemStack gun) {
        return stack.getItem() instanceof MagazineItem magItem && magItem.isAmmoBoxOfGun(gun, stack);
    }

    private static int resolveSlot(IItemHandler inventory, ItemStack gun, int selectedSlot) {
        // An explicit slot uses the device there, else tries a storage box in that slot; an
        // out-of-range slot gives -1.
        if (selectedSlot >= 0) {
            if (selectedSlot >= inventory.getSlots()) return -1;
            if (isUsableDevice(inventory.getStackInSlot(selectedSlot), gun)) return selectedSlot;
            return takeFromBox(inventory, gun, selectedSlot);
        }

        int best = -1;
        int bestAmmo = 0;
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!isUsableDevice(stack, gun)) continue;
            int ammo = ((MagazineItem) stack.getItem()).getAmmoCount(stack);
            // Strictly greater, so empty devices are never picked and ties keep the lowest slot.
            if (ammo > bestAmmo) {
                bestAmmo = ammo;
                best = i;
            }
        }
        if (best >= 0) return best;

        // Only when no loose device has rounds are storage boxes tried, in slot order.
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (AmmoBoxMagazineStorage.peekBestCompatible(inventory.getStackInSlot(i), gun).isEmpty()) continue;
            int taken = takeFromBox(inventory, gun, i);
            if (taken >= 0) return taken;
        }
        return -1;
    }

    // Moves a device out of a storage box into the first empty slot and returns that slot.
    private static int takeFromBox(IItemHandler inventory, ItemStack gun, int boxSlot) {
        // Needs a modifiable handler; the free slot is found before extracting, so a box is not
        // emptied when there is nowhere to put the device.
        if (!(inventory instanceof IItemHandlerModifiable modifiable)) return -1;

        int free = -1;
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (inventory.getStackInSlot(i).isEmpty()) {
                free = i;
                break;
            }
        }
        if (free < 0) return -1;

        ItemStack box = inventory.getStackInSlot(boxSlot);
        ItemStack device = AmmoBoxMagazineStorage.extractBestCompatible(box, gun);
        if (!isUsableDevice(device, gun)) return -1;
        // The box stack is written back to its slot after extraction, then the device is placed in
        // the first empty slot.
        modifiable.setStackInSlot(boxSlot, box);
        modifiable.setStackInSlot(free, device);
        return free;
    }

    private static int boundSlot(ItemStack gun) {
        return StackData.contains(gun, BULK_SLOT_TAG) ? StackData.view(gun).getInt(BULK_SLOT_TAG) : -1;
    }

    private static void bindSlot(ItemStack gun, int slot) {
        StackData.edit(gun, tag -> tag.putInt(BULK_SLOT_TAG, slot));
    }

    /**
     * Settles split-off stacks, then dumped rounds (which still need DRAWN_TAG), then rechambering
     * (which needs the unchamber and slot tags), and only then removes the markers;
     * SELECTED_SLOT_TAG is left in place.
     */
    public static void clearReloadMarkers(ItemStack gun, LivingEntity shooter) {
        if (StackData.view(gun).isEmpty()) return;
        settleSplitOff(gun, shooter);
        settleDump(gun, shooter);
        rechamberIfUnused(gun);
        StackData.edit(gun, tag -> {
            tag.remove(UNCHAMBERED_TAG);
            tag.remove(DRAWN_TAG);
            tag.remove(BULK_RELOAD_TAG);
            tag.remove(BULK_SLOT_TAG);
            tag.remove(LEGACY_BULK_POOL_TAG);
        });
    }

    public static boolean enabled() {
        // The same flag gates managed() and feedsLooseAmmoOnly.
        return MechanicsConfig.BULK_RELOAD_REQUIRES_MAGAZINE.get();
    }

    public static boolean managed(ItemStack gun) {
        // Needs both the config flag and a registered gun id.
        return enabled() && isSplitReload(gun);
    }
}
