// Stand-in for the server's API: the members of a player that the plug-in calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.MetadataValue;

public interface Player extends CommandSender {
    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    GameMode getGameMode();

    List<MetadataValue> getMetadata(String metadataKey);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
