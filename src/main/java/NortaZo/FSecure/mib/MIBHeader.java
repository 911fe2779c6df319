package NortaZo.FSecure.mib;

import java.io.Serializable;

/**
 * What a saved MIB file tells before the MIB itself: its name, latest version and revision.
 */
public final class MIBHeader implements Serializable {

    private static final long serialVersionUID = 2437793964215364283L;

    private final String name;

    private final int latestVersion;

    private final long revision;

    public MIBHeader(MIB mib) {
        name = mib.getName();
        latestVersion = mib.getLatestVersion();
        revision = mib.getRevision();
    }

    public String getName() {
        return name;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public long getRevision() {
        return revision;
    }
}
