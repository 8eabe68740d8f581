// Stand-in of the Paper API: org.bukkit.GameMode.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, SPECTATOR }
