package welbero.iotasphere.geoportals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.util.ConfirmBooleanManager;
import welbero.iotasphere.geoportals.util.PortalsConsole;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listener for the Portal spawn egg, the bounding box displays, and portal removal or priming
 * through blocks placed on a portal's activation point. remove_locations holds the portal each
 * player has been asked to confirm removing.
 */
class EventManager implements Listener {
    private final Portals manager;
    private final HashMap<Entity, SpawnEggDisplay> bound_displays;
    private final HashMap<Player, PortalStructure> remove_locations;
    private boolean msg_delivered;


    public EventManager(@NotNull Portals manager) {
        this.bound_displays = new HashMap<>();
        this.remove_locations = new HashMap<>();
        msg_delivered = false;

        this.manager = manager;
        // Registers itself as a listener, so each construction adds another registration.
        this.manager.getPlugin().getServer().getPluginManager().registerEvents(this, this.manager.getPlugin());
    }

    /**
     * Cancels every running display. The map entries are kept.
     */
    void kill() {
        for(SpawnEggDisplay display : this.bound_displays.values()) {
            if(!display.isCancelled())
                display.cancel();
        }
    }

    /**
     * Removes and stops the Spawn Egg display box from being created.
     * @param key spawn egg
     */
    void removeSpawnEggDisplayBoundsRunner(@NotNull Entity key) {
        // The display is cancelled before its entry is removed. A key that is not present does
        // nothing.
        if(this.bound_displays.containsKey(key)) {
            SpawnEggDisplay display = this.bound_displays.get(key);
            if(!display.isCancelled())
                display.cancel();
            this.bound_displays.remove(key);
        }
    }

    /**
     * Enables a Spawn Egg bounding box display for the player or, if given, for a dropped item entity.
     * @param player player
     * @param egg dropped spawn egg entity, or null to bind the display to the player
     */
    void addSpawnEggDisplayBoundsRunner(@NotNull Player player, @Nullable Entity egg) {
        SpawnEggDisplay display = new SpawnEggDisplay(this, manager, player, egg);
        // Runs at once, then every 5 ticks.
        display.runTaskTimer(manager.getPlugin(), 0L, 5L);

        // Displays are keyed by the dropped egg entity when one is given, otherwise by the player.
        // Pickup and drop handlers look them up by these same keys.
        this.removeSpawnEggDisplayBoundsRunner(egg == null ? player : egg);
        this.bound_displays.put(egg == null ? player : egg, display);
    }

    void addSpawnEggDisplayBoundsRunner(@NotNull Player player) {
        this.addSpawnEggDisplayBoundsRunner(player, null);
    }

    /**
     * Confirmation callback registered in onBlockPlace. A true value confirms removal. Senders
     * that are not players are ignored. The pending confirmation and the stored portal are both
     * cleared before acting.
     */
    private void onPlayerPortalRemoveConfirm(int index, @NotNull CommandSender sender, boolean val) {
        if(!(sender instanceof Player)) return;
        Player player = (Player) sender;
        ConfirmBooleanManager.removePlayer(sender);

        World world = player.getWorld();
        PortalStructure struct = remove_locations.remove(sender);
        if(struct.getLocation() == null) return;
        Location activation_point = struct.getActivationPoint();
        // The placed TNT at the activation point is cleared whatever the answer was.
        world.setBlockData(activation_point, Material.AIR.createBlockData());

        if(val) {
            // The block at the portal's location goes back to a respawn anchor.
            world.setBlockData(struct.getLocation(), Material.RESPAWN_ANCHOR.createBlockData());
            sender.sendActionBar(Component.text(String.format("Deleted Portal with ID %s",
                    struct.getUniqueIdentifier())).color(NamedTextColor.RED));
            manager.getPlugin().getSLF4JLogger().info(String.format(
                    "Removed portal at %.2f, %.2f, %.2f in %s with ID %s", struct.getLocation().getX(),
                    struct.getLocation().getY(), struct.getLocation().getZ(), struct.getLocation().getWorld().getKey(),
                    struct.getUniqueIdentifier()));
            // The portal is removed after logging, since the log line reads its location.
            manager.removePortal(struct);

            // The ingredients are returned only outside creative and spectator mode, and only when
            // doTileDrops is true.
            if (!player.getGameMode().equals(GameMode.CREATIVE) && !player.getGameMode().equals(GameMode.SPECTATOR)
                    && Boolean.TRUE.equals(world.getGameRuleValue(GameRule.DO_TILE_DROPS))) {
                ItemStack epearl = new ItemStack(Material.ENDER_PEARL);
                world.dropItem(activation_point.toCenterLocation(), epearl).setVelocity(new Vector(0, 0.25, 0));

                ItemStack ecrystal = new ItemStack(Material.END_CRYSTAL);
                world.dropItem(activation_point.toCenterLocation(), ecrystal).setVelocity(new Vector(0, 0.25, 0));

                ItemStack pcrystals = new ItemStack(Material.PRISMARINE_CRYSTALS);
                world.dropItem(activation_point.toCenterLocation(), pcrystals).setVelocity(new Vector(0, 0.25, 0));
            }
        }
        else
            PortalsConsole.sendMessage(sender,  Component.text("Portal deletion cancelled")
                    .color(NamedTextColor.WHITE));

        world.setBlockData(activation_point, Material.AIR.createBlockData());
        // The TNT is handed back on both Yes and No, under the same game mode and doTileDrops
        // rules as the ingredients.
        if (!player.getGameMode().equals(GameMode.CREATIVE) && !player.getGameMode().equals(GameMode.SPECTATOR)
                && Boolean.TRUE.equals(world.getGameRuleValue(GameRule.DO_TILE_DROPS))) {
            ItemStack destructor = new ItemStack(Material.TNT);
            world.dropItem(activation_point.toCenterLocation(), destructor).setVelocity(new Vector(0, 0.25, 0));
        }
    }

    /**
     * Enables the Spawn Egg display for a joining player that holds the item, warns managers about an enabled
     * Portals 2.0 datapack and shows the version message to the first operator that joins.
     * @param event event
     */
    @EventHandler
    public void onPlayerJoin(@NotNull PlayerJoinEvent event) {
        ItemStack item = event.getPlayer().getInventory().getItemInMainHand();
        // An item without meta (an empty hand) has no display name.
        Component display_name = item.getItemMeta() == null ? null : item.getItemMeta().displayName();
        if(display_name != null && item.getType().equals(Material.SHULKER_SPAWN_EGG)
                && display_name.color() == NamedTextColor.LIGHT_PURPLE
                && PlainTextComponentSerializer.plainText().serialize(display_name).equals("Portal")
                && this.manager.config.show_spawn_egg_bounding_box)
            this.addSpawnEggDisplayBoundsRunner(event.getPlayer());

        // Only players holding both management permissions are warned. Locale.ROOT keeps the
        // lowercase comparison independent of the server locale.
        if(event.getPlayer().hasPermission("portals.config_manage") &&
                event.getPlayer().hasPermission("portals.portal_manage") &&
                (new ArrayList<>(
                        this.manager.getPlugin().getServer().getDatapackManager().getEnabledPacks().stream().filter(
                                (dp) -> dp.getName().toLowerCase(Locale.ROOT).startsWith("file/portals")
                        ).collect(Collectors.toCollection(ArrayList::new)))).size() > 0)
            PortalsConsole.sendMessage(event.getPlayer(), Component.text(
                    "[WARNING] - The Portals 2.0 datapack is enabled on this server, please disable or run the " +
                            "conversion command ( \"/Portals2.0 convert\" )"), NamedTextColor.RED);

        // Shown once per EventManager instance. The flag is never reset, so only the first
        // operator to join sees it.
        if(event.getPlayer().isOp() && !this.msg_delivered) {
            String URL = "https://portals.example/report/";

            PortalsConsole.sendMessage(event.getPlayer(), Component.text(String.format("Portals v%s, Please report " +
                    "any bugs, errors or comments at ", this.manager.version)).color(NamedTextColor.GRAY).append(
                            Component.text(URL).color(NamedTextColor.BLUE).decorate(TextDecoration.UNDERLINED)
                            .clickEvent(ClickEvent.openUrl(URL))
            ));
            this.msg_delivered = true;
        }
    }

    /**
     * Idles any portal primed by the leaving player and drops the player from pending confirmations.
     * @param event event information
     */
    @EventHandler
    public void onPlayerLeave(@NotNull PlayerQuitEvent event) {
        // Portals primed by the leaving player go idle so none stays primed without its primer.
        for(PortalStructure portal : this.manager.getPrimedPortals())
            if(event.getPlayer().equals(portal.getPrimer())) portal.idlebe();
        if(ConfirmBooleanManager.isAwaiting(event.getPlayer()) || ConfirmBooleanManager.isTracking(event.getPlayer()))
            ConfirmBooleanManager.removePlayer(event.getPlayer());
    }

    /**
     * Event for when a block gets placed. TNT placed on a portal's activation point asks the player to confirm the
     * portal's removal; a soul torch placed there primes the portal. Portals without a location (or activation
     * point) found along the way are removed.
     * @param event event information
     */
    @EventHandler
    public void onBlockPlace(@NotNull BlockPlaceEvent event) {
        if(event.isCancelled()) return;
        if(event.getBlockPlaced().getType().equals(Material.TNT)) {
            for(PortalStructure struct : this.manager.getPortals()) {
                // Portals with no location are removed as they are met while scanning.
                if(struct.getLocation() == null) {
                    this.manager.removePortal(struct);
                    continue;
                }
                Location activation_point = struct.getActivationPoint().toBlockLocation();
                // Coordinates are compared as vectors. toBlockLocation above floors the activation
                // point so it lines up with the placed block's position.
                if(event.getBlockPlaced().getLocation().getWorld().equals(activation_point.getWorld())
                        && event.getBlockPlaced().getLocation().toVector().equals(activation_point.toVector())) {
                    // Index 0 here must match the second argument of both click commands below.
                    // Their first argument is the answer, true for Yes and false for No.
                    ConfirmBooleanManager.awaitConfirm(event.getPlayer(), this::onPlayerPortalRemoveConfirm, 0);
                    // The callback reads this entry back to find which portal to remove. It must
                    // be put before the player can answer.
                    this.remove_locations.put(event.getPlayer(), struct);
                    PortalsConsole.sendMessage(event.getPlayer(),
                            Component
                                    .text("Remove Portal? ").color(NamedTextColor.GRAY)
                                    .append(Component.text("Yes").decorate(TextDecoration.BOLD)
                                            .color(NamedTextColor.GREEN)
                                            .clickEvent(ClickEvent.runCommand("/set_confirm_boolean true 0"))
                                            .hoverEvent(HoverEvent.showText(Component.text("Remove Portal")
                                                    .color(NamedTextColor.GRAY))))
                                    .append(Component.text(" | ").color(NamedTextColor.WHITE).decoration(TextDecoration.BOLD, false))
                                    .append(Component.text("No").decorate(TextDecoration.BOLD).color(NamedTextColor.RED)
                                            .clickEvent(ClickEvent.runCommand("/set_confirm_boolean false 0"))
                                            .hoverEvent(HoverEvent.showText(Component.text("Keep Portal")
                                                    .color(NamedTextColor.GRAY)))),
                            NamedTextColor.RED);

                    // Only the first portal whose activation point matches gets a removal prompt.
                    break;
                }
            }
        }
        else if(event.getBlockPlaced().getType().equals(Material.SOUL_TORCH)) {
            for(PortalStructure struct : this.manager.getPortals()) {
                // There is no break in this loop, so every portal whose activation point matches
                // this block is tried.
                if(struct.getActivationPoint() == null || struct.getLocation() == null) {
                    this.manager.removePortal(struct);
                    continue;
                }
                Location activation_point = struct.getActivationPoint().toBlockLocation();
                if(event.getBlockPlaced().getLocation().getWorld().equals(activation_point.getWorld())
                        && event.getBlockPlaced().getLocation().toVector().equals(activation_point.toVector())) {
                    // The soul torch is removed whether priming succeeds or not. It is dropped
                    // back only when priming fails, doTileDrops is on and the player is not in
                    // creative mode.
                    activation_point.getWorld().setBlockData(activation_point, Material.AIR.createBlockData());
                    if(!struct.prime(event.getPlayer())) {
                        if (Boolean.TRUE.equals(struct.getLocation().getWorld().getGameRuleValue(GameRule.DO_TILE_DROPS))
                                && !event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
                            event.getPlayer().getWorld().dropItem(struct.getActivationPoint(),
                                            new ItemStack(Material.SOUL_TORCH, 1))
                                    .setVelocity(new Vector(0, 0.25, 0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Event for when a player uses a Portal spawn egg. The use is cancelled and a portal is spawned at the clicked
     * block, facing the player's direction. Outside creative and spectator mode the egg is consumed, and given back
     * as a dropped item if no portal could be spawned.
     * @param event event information
     */
    @EventHandler
    public void onPlayerSpawnEggSpawn(@NotNull PlayerInteractEvent event) {
        // Needs a held item, a clicked point and a hand. A use already denied for the held item is
        // left alone.
        if(event.getItem() == null || event.getInteractionPoint() == null || event.getHand() == null
                || event.useItemInHand().equals(Event.Result.DENY)) return;
        ItemStack item = event.getItem();
        Player player = event.getPlayer();
        Component display_name = item.getItemMeta().displayName();
        if(display_name != null && item.getType().equals(Material.SHULKER_SPAWN_EGG)
                && display_name.color() == NamedTextColor.LIGHT_PURPLE
                && PlainTextComponentSerializer.plainText().serialize(display_name).equals("Portal")) {
            // Snaps the view yaw to the nearest quarter turn for the portal's facing. Both the 0
            // to 360 and the negative forms of yaw are covered. For example, 100 gives 90, 200
            // gives 180, and -100 gives 270. A yaw matching no range keeps the default of 0.
            float yaw = player.getEyeLocation().getYaw();
            float rot = 0f;
            if((yaw >= -45f && yaw <= 45f) || (yaw >= 315f && yaw <= 360f) || (yaw >= -359f && yaw <= -315f) ||
                    (yaw >= -45f && yaw <= 0f))
                rot = 0f;
            else if((yaw >= 45f && yaw <= 135f) || (yaw >= -315f && yaw <= -225f))
                rot = 90f;
            else if((yaw >= 135f && yaw <= 225f) || (yaw >= -225f && yaw <= -135f))
                rot = 180f;
            else if((yaw >= 225f && yaw <= 315f) || (yaw >= -135f && yaw <= -45f))
                rot = 270f;
            // Cancelling stops the vanilla spawn egg behaviour for the Portal egg.
            event.setCancelled(true);
            if(!event.getPlayer().getGameMode().equals(GameMode.CREATIVE)
                    && !event.getPlayer().getGameMode().equals(GameMode.SPECTATOR))
                player.getInventory().getItem(event.getHand()).subtract(1);
            Location spawn_loc = event.getInteractionPoint().toBlockLocation();
            spawn_loc.setYaw(rot);
            spawn_loc.setPitch(0f);
            if(this.manager.spawnPortal(player, spawn_loc) == null
                    && !event.getPlayer().getGameMode().equals(GameMode.CREATIVE)
                    && !event.getPlayer().getGameMode().equals(GameMode.SPECTATOR)) {
                Location loc = player.getLocation();
                loc.add(0f, player.getHeight() / 2f, 0f);
                // The replacement egg must pass the same test used by every handler here: a
                // shulker spawn egg whose name is light purple and reads "Portal" as plain text.
                // The hidden enchantment is not part of that test.
                ItemStack spawn_egg_type = new ItemStack(Material.SHULKER_SPAWN_EGG);
                ItemMeta data = spawn_egg_type.getItemMeta();
                data.displayName(Component.text("Portal").color(NamedTextColor.LIGHT_PURPLE));
                spawn_egg_type.setItemMeta(data);
                spawn_egg_type.addUnsafeEnchantment(Enchantment.MENDING, 1);
                spawn_egg_type.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                Item dropped = player.getWorld().dropItem(loc, spawn_egg_type);
                dropped.setVelocity(new Vector(0, 0.25, 0));
            }
        }
    }

    /**
     * Event for when the player changes the item slot they have selected in their hotbar. Selecting a Portal spawn
     * egg enables the display when the manager's configuration allows it; otherwise the player's display is stopped.
     * @param event event instance
     */
    @EventHandler
    public void onPlayerSlotChange(@NotNull PlayerItemHeldEvent event) {
        // An empty slot can yield null here; it holds no egg, so the display stops as for any other
        // item.
        ItemStack item = event.getPlayer().getInventory().getItem(event.getNewSlot());
        if(event.isCancelled()) return;
        Component display_name = item == null || item.getItemMeta() == null ? null : item.getItemMeta().displayName();
        if(display_name != null && item.getType().equals(Material.SHULKER_SPAWN_EGG)
                && display_name.color() == NamedTextColor.LIGHT_PURPLE
                && PlainTextComponentSerializer.plainText().serialize(display_name).equals("Portal")
                && this.manager.config.show_spawn_egg_bounding_box)
            this.addSpawnEggDisplayBoundsRunner(event.getPlayer());
        else if(this.bound_displays.containsKey(event.getPlayer())) {
            this.bound_displays.get(event.getPlayer()).cancel();
            this.bound_displays.remove(event.getPlayer());
        }
    }

    /**
     * Event for a player picking up an item. A display bound to a picked up Portal spawn egg is stopped, and the
     * player's inventory is checked again on the next tick.
     * @param event event instance
     */
    @EventHandler
    public void onPlayerItemPickup(@NotNull EntityPickupItemEvent event) {
        if(!(event.getEntity() instanceof Player) || event.isCancelled()) return;
        Player player = (Player) event.getEntity();
        ItemStack item = event.getItem().getItemStack();
        if(item.getItemMeta() == null) return;
        Component display_name = item.getItemMeta().displayName();
        if(display_name != null && item.getType().equals(Material.SHULKER_SPAWN_EGG)
                && display_name.color() == NamedTextColor.LIGHT_PURPLE
                && PlainTextComponentSerializer.plainText().serialize(display_name).equals("Portal")
                && this.manager.config.show_spawn_egg_bounding_box && this.bound_displays.containsKey(event.getItem())) {
            this.bound_displays.get(event.getItem()).cancel();
            this.bound_displays.remove(event.getItem());
        }

        //Run a check later to verify the contents of player inventory
        new PlayerPickupSpawnEggCheck(this.manager, this, player).runTaskLater(this.manager.getPlugin(), 1L);
    }

    /**
     * Event for when the player drops an item. When a Portal spawn egg is dropped and the display is enabled, the
     * player's display is stopped and a new one is bound to the dropped item.
     * @param event event instance
     */
    @EventHandler
    public void onPlayerItemDrop(@NotNull PlayerDropItemEvent event) {
        ItemStack item = event.getItemDrop().getItemStack();
        if(item.getItemMeta() == null || event.isCancelled()) return;
        Component display_name = item.getItemMeta().displayName();
        if(display_name != null && item.getType().equals(Material.SHULKER_SPAWN_EGG)
                && display_name.color() == NamedTextColor.LIGHT_PURPLE
                && PlainTextComponentSerializer.plainText().serialize(display_name).equals("Portal")
                && this.manager.config.show_spawn_egg_bounding_box) {
            // The display moves from the player to the dropped entity, so a later pickup can find
            // it under that entity.
            if(this.bound_displays.containsKey(event.getPlayer())) {
                this.bound_displays.get(event.getPlayer()).cancel();
                this.bound_displays.remove(event.getPlayer());
            }
            this.addSpawnEggDisplayBoundsRunner(event.getPlayer(), event.getItemDrop());
        }
    }
}
