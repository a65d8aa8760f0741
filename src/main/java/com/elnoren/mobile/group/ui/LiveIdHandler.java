package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.live.LiveId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the live streams found on the screen, one per stream name.
 */
class LiveIdHandler {
    private final Map<String, LiveId> liveIds = new LinkedHashMap<>();

    void updateLiveIds(List<LiveId> ids) {
        for (LiveId id : ids) {
            liveIds.put(id.getStreamName(), id);
        }
    }

    List<LiveId> getLiveIds() {
        return new ArrayList<>(liveIds.values());
    }
}
