// Stand-in for the server's API: a few of the server's materials.
package org.bukkit;

public enum Material { DIRT, GRASS_BLOCK, STONE, COBBLESTONE, SAND, OAK_LOG, COAL_ORE, IRON_ORE, DIAMOND_ORE }
