// Stand-in for the server's API.
package org.bukkit.metadata;

public interface MetadataValue {
    boolean asBoolean();
}
