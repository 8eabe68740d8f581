// Stand-in of the Paper API: org.bukkit.SoundCategory.
package org.bukkit;

public enum SoundCategory { BLOCKS, AMBIENT }
