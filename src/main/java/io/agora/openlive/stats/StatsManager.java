package io.agora.openlive.stats;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stats records by uid while collection is enabled: uid 0 is the local user, any other uid a
 * remote one. A record is made on first use.
 */
public class StatsManager {

    private static final String[] QUALITY_NAMES = {
            "Unknown", "Excellent", "Good", "Poor", "Bad", "Very bad", "Down"
    };

    private final Map<Integer, NetworkStatsRecord> records = new LinkedHashMap<>();
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            clear();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Null while collection is disabled.
     */
    public synchronized NetworkStatsRecord getRecord(int uid) {
        if (!enabled) {
            return null;
        }
        NetworkStatsRecord record = records.get(uid);
        if (record == null) {
            record = uid == 0 ? new LocalStatsRecord() : new RemoteStatsRecord(uid);
            records.put(uid, record);
        }
        return record;
    }

    /**
     * The name of an engine quality value (0 unknown .. 6 down).
     */
    public String qualityName(int quality) {
        if (quality < 0 || quality >= QUALITY_NAMES.length) {
            return QUALITY_NAMES[0];
        }
        return QUALITY_NAMES[quality];
    }

    public synchronized void clear() {
        records.clear();
    }
}
