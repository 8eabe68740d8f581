/*
 * Entry point of a Bukkit plugin: the constructor builds one Portals manager, and onEnable hands
 * it to the command objects it constructs and to three portal factories before starting its main
 * loop. On enable it also scans every world for entities left over from an older setup and checks
 * the enabled datapacks, logging a warning if either is found. onDisable ends the manager's work
 * by calling kill on it.
 */
package welbero.iotasphere.geoportals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.commands.config_management.AllowDuplexCommand;
import welbero.iotasphere.geoportals.commands.config_management.KeepOldPortalFramesCommand;
import welbero.iotasphere.geoportals.commands.config_management.OpenTimeoutCommand;
import welbero.iotasphere.geoportals.commands.config_management.OpenTimeoutPercentCommand;
import welbero.iotasphere.geoportals.commands.config_management.PortalsCommand;
import welbero.iotasphere.geoportals.commands.config_management.PrimedTimeoutCommand;
import welbero.iotasphere.geoportals.commands.config_management.ShowSpawnEggBoundingBoxCommand;
import welbero.iotasphere.geoportals.commands.config_management.UpdatePortalIdsCommand;
import welbero.iotasphere.geoportals.commands.general.GiveSpawnEggCommand;
import welbero.iotasphere.geoportals.commands.general.ListPortalsCommand;
import welbero.iotasphere.geoportals.commands.general.SetConfirmBooleanCommand;
import welbero.iotasphere.geoportals.commands.general.SetDialedDigitCommand;
import welbero.iotasphere.geoportals.commands.portal_management.ClosePortalCommand;
import welbero.iotasphere.geoportals.commands.portal_management.CreatePortalCommand;
import welbero.iotasphere.geoportals.commands.portal_management.DeletePortalCommand;
import welbero.iotasphere.geoportals.commands.portal_management.DialPortalCommand;
import welbero.iotasphere.geoportals.commands.portal_management.LockPortalCommand;
import welbero.iotasphere.geoportals.commands.portal_management.ReloadPortalStructuresCommand;
import welbero.iotasphere.geoportals.commands.portal_management.SetPortalIdCommand;
import welbero.iotasphere.geoportals.commands.portal_management.UnlockPortalCommand;
import welbero.iotasphere.geoportals.structures.EnderStructure;
import welbero.iotasphere.geoportals.structures.NetherStructure;
import welbero.iotasphere.geoportals.structures.OverworldStructure;

import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Marker;
import org.bukkit.plugin.java.JavaPlugin;

public final class GeoPortals extends JavaPlugin {

  /**
   * Created in the constructor, so it exists before onEnable runs; it is the single instance
   * shared by the commands, the factories, mainloop and kill.
   */
  private final Portals manager;

  public GeoPortals() {
    manager = new Portals(this);
  }

  @Override
  public void onEnable() {

    // Plugin startup logic

    new GiveSpawnEggCommand(this, "give_spawn_egg");
    // Each command object is built from the plugin, a command name and, for most, the shared
    // manager; the instances are not kept here, so any effect they have comes from their
    // constructors.
    new OpenTimeoutCommand(this, manager, "open_timeout");
    new PrimedTimeoutCommand(this, manager, "primed_timeout");
    new OpenTimeoutPercentCommand(this, manager, "open_timeout_percent");
    new KeepOldPortalFramesCommand(this, manager, "keep_old_portal_frames");
    new UpdatePortalIdsCommand(this, manager, "update_portal_ids");
    new ShowSpawnEggBoundingBoxCommand(this, manager, "show_spawn_egg_bounding_box");
    new AllowDuplexCommand(this, manager, "allow_duplex");
    new LockPortalCommand(this, manager, "lock_portal");
    new UnlockPortalCommand(this, manager, "unlock_portal");
    new ListPortalsCommand(this, manager, "list_portals");
    new SetPortalIdCommand(this, manager, "set_portal_id");
    new DialPortalCommand(this, manager, "dial_portal");
    new ClosePortalCommand(this, manager, "close_portal");
    new ReloadPortalStructuresCommand(this, manager, "reload_portal_structures");
    new DeletePortalCommand(this, manager, "delete_portal");
    new CreatePortalCommand(this, manager, "create_portal");
    new SetDialedDigitCommand(this, "set_dialed_digit");
    new SetConfirmBooleanCommand(this, "set_confirm_boolean");
    new PortalsCommand(this, manager, "portals2.0");

    // Leftover portal cores from the old Portals 2.0 setup
    HashSet<Entity> targets = new HashSet<Entity>();

    // Every loaded world is scanned, and the results go into one HashSet so an entity is counted
    // once. Only Marker and ArmorStand entities are checked, and each must carry both the
    // "portalcore" and "util" scoreboard tags.
    for (World world : getServer().getWorlds()) {
      targets.addAll(
          world.getEntitiesByClass(Marker.class).stream()
              .filter(
                  m -> {
                    return m.getScoreboardTags().contains("portalcore")
                        && m.getScoreboardTags().contains("util");
                  })
              .collect(Collectors.toCollection(HashSet::new)));

      targets.addAll(
          world.getEntitiesByClass(ArmorStand.class).stream()
              .filter(
                  m -> {
                    return m.getScoreboardTags().contains("portalcore")
                        && m.getScoreboardTags().contains("util");
                  })
              .collect(Collectors.toCollection(HashSet::new)));
    }

    // The datapack check comes first: if any enabled pack name, lowercased, starts with
    // "file/portals", only the datapack warning is logged and the leftover-entity warning is
    // skipped even when entities were found. For example, a pack named "file/Portals2.0"
    // lowercases to "file/portals2.0" and matches.
    if ((getServer().getDatapackManager().getEnabledPacks().stream()
                .filter((dp) -> dp.getName().toLowerCase(Locale.ROOT).startsWith("file/portals"))
                .collect(Collectors.toCollection(ArrayList::new)))
            .size()
        > 0) {

      getSLF4JLogger()
          .warn(
              "CRITICAL_WARN - The Portals 2.0 datapack is enabled on this server, please run the conversion command ( \"/portals2.0 convert\" )");
    } else if (targets.size() > 0) {

      // Reached only when no matching datapack is enabled and at least one tagged entity was
      // found.
      getSLF4JLogger()
          .warn(
              "CRITICAL_WARN - Old portals were detected on this server, please run the conversion command ( \"/portals2.0 convert\" )");
    }

    // Each factory pairs a test on the world key of a location with a name and a structure. A
    // world whose key is none of "minecraft:overworld", "minecraft:the_nether" or
    // "minecraft:the_end" matches none of the three.
    manager.registerPortalFactory(
        (server, location) ->
            location.getWorld().getKey().asString().equals("minecraft:overworld"),
        "overworld",
        OverworldStructure.getStructure(this));
    manager.registerPortalFactory(
        (server, location) ->
            location.getWorld().getKey().asString().equals("minecraft:the_nether"),
        "nether",
        NetherStructure.getStructure(this));
    manager.registerPortalFactory(
        (server, location) ->
            location.getWorld().getKey().asString().equals("minecraft:the_end"),
        "ender",
        EnderStructure.getStructure(this));

    // The count comes from the manager, so it includes every factory it holds, not only the three
    // added just above.
    getSLF4JLogger().warn(String.format("Loaded %s portal factories", manager.getFactories().size()));

    // Called last, after the commands and factories are in place.
    manager.mainloop();
  }

  /**
   * kill is called on the same manager that onEnable started with mainloop.
   */
  @Override
  public void onDisable() {
    // Plugin shutdown logic

    manager.kill();
  }
}
