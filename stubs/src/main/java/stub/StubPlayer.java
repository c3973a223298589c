// Stand-in for a player on the server: keeps what reaches it, and prints it when the console has an
// output.
package stub;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

public class StubPlayer implements Player {

    public final List<String> messages = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public final Set<String> permissions = new HashSet<>();
    public final Map<String, MetadataValue> metadata = new HashMap<>();
    public GameMode gameMode = GameMode.SURVIVAL;

    private final String name;
    private final UUID id;
    private final Location location;
    private final PrintStream out;

    public StubPlayer(String name, Location location, PrintStream out) {
        this.name = name;
        // The UUID that an offline-mode server gives the name, so it is the same after a restart.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        if (out != null) out.println(name + " | " + message.replaceAll("\u00A7.", ""));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        if (out != null) out.println(name + " | (sound " + sound + ")");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only permissions added to the set count; on a Bukkit server an operator also has a
        // permission that was never given.
        return permissions.contains(permission);
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        // Holds at most one value per key, where Bukkit keeps one for each plug-in.
        MetadataValue value = metadata.get(metadataKey);
        return value == null ? List.of() : List.of(value);
    }
}
