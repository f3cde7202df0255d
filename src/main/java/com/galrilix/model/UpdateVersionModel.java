/*
 * Read-only update description: version, minVersion, updates and fileName as Strings, plus an int
 * length. The versions stay text, and nothing here compares them.
 */
package com.galrilix.model;

import java.io.Serializable;

public class UpdateVersionModel implements Serializable {
    private String version;
    private String minVersion;
    private String updates;
    private String fileName;
    private int length;

    public String getVersion() {
        return version;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getUpdates() {
        return updates;
    }

    public String getFileName() {
        return fileName;
    }

    public int getLength() {
        return length;
    }
}
