// Stand-in of the Paper API: org.bukkit.entity.Player.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, CommandSender, OfflinePlayer {
    PlayerInventory getInventory();
    GameMode getGameMode();
}
