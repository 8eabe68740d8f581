// Stand-in of the Paper API: org.bukkit.Server.
package org.bukkit;

import io.papermc.paper.datapack.DatapackManager;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.structure.StructureManager;

public interface Server {
    List<World> getWorlds();
    World getWorld(String name);
    World getWorld(UUID uid);
    World getWorld(NamespacedKey key);
    Player getPlayer(String name);
    Player getPlayer(UUID id);
    Collection<? extends Player> getOnlinePlayers();
    PluginManager getPluginManager();
    PluginCommand getPluginCommand(String name);
    BlockData createBlockData(String data);
    ScoreboardManager getScoreboardManager();
    StructureManager getStructureManager();
    DatapackManager getDatapackManager();
}
