/*
 * Each run scans inbound portals that have a connected partner and passes every entity touching
 * the event horizon that is not on transit cooldown to transitEntity; a portal missing a partner
 * or a location is sent idle instead. When duplex is allowed, the entity is teleported to the
 * partner's horizon, keeping its height offset and pitch and facing opposite the partner's yaw,
 * and the partner's timer is reset. Otherwise the entity is killed: players in creative or
 * spectator are spared, other players and living entities take damage equal to health plus
 * absorption, and anything else is removed.
 */
package welbero.iotasphere.geoportals.runloops;

import java.util.Objects;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.util.PortalTimer;
import welbero.iotasphere.geoportals.util.TransitCooldownTicker;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

public class InboundTickLoop extends BukkitRunnable {

    private final JavaPlugin plugin;
    private final Portals manager;
    private final PortalTimer timer;

    public InboundTickLoop(Portals manager) {
        this.plugin = manager.getPlugin();
        this.manager = manager;
        this.timer = manager.getPortalTimer();
    }

    private void transitEntity(@NotNull PortalStructure portal, @NotNull Entity entity) {

        if(!entity.isDead()) {

            if(manager.config.allow_duplex) {

                //Calculates y difference between entity position and event horizon
                double ydiff = Objects.requireNonNull(portal.getEventHorizon()).getY() - entity.getLocation().getY();

                //Sets base target to connected portal's event horizon
                assert portal.getConnected() != null;
                Location target = portal.getConnected().getEventHorizon();
                assert target != null;

                //Subtracts y difference from target
                target.subtract(0, ydiff, 0);

                //Sets target yaw to inverse of connected portal's yaw (To the opposite direction)
                target.setYaw(Objects.requireNonNull(portal.getConnected().getLocation()).getYaw() + 180);
                target.setPitch(entity.getLocation().getPitch());

                // The cooldown is applied before teleporting so later scans skip the entity while
                // it lasts.
                TransitCooldownTicker.applyCooldown(plugin, entity);
                entity.teleport(target);

                portal.transit_count++;

                // Unlike the outbound loop, this resets the connected portal's timer rather than
                // this portal's.
                timer.resetPortalTime(portal.getConnected());

                portal.getLocation().getWorld().playSound(portal.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, SoundCategory.AMBIENT, 5f, 0.5f);
            }
            else {
                if(entity instanceof Player) {
                    Player player = (Player)entity;
                    if(player.getGameMode().equals(GameMode.CREATIVE) || player.getGameMode().equals(GameMode.SPECTATOR)) return;

                    // When death messages are on, the gamerule is switched off around the kill so
                    // the world gets only the custom vaporized message, and then it is switched
                    // back on.
                    boolean broadcast_deaths = Boolean.TRUE.equals(player.getWorld().getGameRuleValue(GameRule.SHOW_DEATH_MESSAGES));
                    if(broadcast_deaths) {
                        player.getWorld().setGameRule(GameRule.SHOW_DEATH_MESSAGES, false);
                        // Damage of health plus absorption, for example 20 + 4 = 24, empties both
                        // pools in one hit.
                        player.damage(player.getHealth() + player.getAbsorptionAmount());
                        player.getWorld().sendMessage(Component.text(String.format("%s was vaporized by inbound connection", player.getName())));
                        player.getWorld().setGameRule(GameRule.SHOW_DEATH_MESSAGES, true);
                    }
                    else {
                        player.damage(player.getHealth() + player.getAbsorptionAmount());
                    }
                }
                else if(entity instanceof LivingEntity) {
                    LivingEntity living = (LivingEntity)entity;
                    living.damage(living.getHealth() + living.getAbsorptionAmount());
                }
                else {
                    // Entities that are not living cannot be damaged, so they are removed instead.
                    entity.remove();
                }
            }
        }
    }

    @Override
    public void run() {
        for(PortalStructure portal : manager.getInboundPortals()) {
            if(portal.getConnected() != null && portal.getConnected().getLocation() != null && portal.getLocation() != null) {

                Location eh = portal.getEventHorizon(); //gets event horizon
                if(eh == null) continue; //skips null event horizon

                double size = portal.getPortalFactory().getStructure().getEventHorizonSize(); //gets size of event horizon

                // The horizon's yaw picks the thin axis of the search box: at 0 or 180 the box is
                // 0.25 deep along Z, and at 90 or 270 it is 0.25 deep along X. With a size of 2 it
                // reaches 2 each way on the other two axes, and any other yaw scans nothing.
                if(eh.getYaw() == 0 || eh.getYaw() == 180) {
                    eh.getNearbyEntities(size, size, 0.25).stream().filter(e -> !TransitCooldownTicker.hasCooldown(e)).forEach(e -> transitEntity(portal, e));
                }
                else if(eh.getYaw() == 90 || eh.getYaw() == 270) {
                    eh.getNearbyEntities(0.25, size, size).stream().filter(e -> !TransitCooldownTicker.hasCooldown(e)).forEach(e -> transitEntity(portal, e));
                }
            }
            else portal.idlebe();
        }
    }
}
