package com.mellevik.org.swipeviews;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open / closed state of the SwipeRevealLayout rows of a RecyclerView by row id, since
 * the views themselves are recycled: bind(layout, id) in onBindViewHolder puts the layout back in
 * the state that id had. With setOpenOnlyOne(true), opening one row closes the others.
 */
public class ViewBinderHelper {

    private final Map<String, Integer> mapStates = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final Map<String, SwipeRevealLayout> mapLayouts = Collections.synchronizedMap(new HashMap<String, SwipeRevealLayout>());
    private volatile boolean openOnlyOne = false;

    /**
     * Call from onBindViewHolder with the row's SwipeRevealLayout and an id unique to that row.
     */
    public void bind(final SwipeRevealLayout swipeLayout, final String id) {
        if (swipeLayout == null || id == null) {
            return;
        }
        // A recycled layout that showed another row no longer stands for that row.
        synchronized (mapLayouts) {
            mapLayouts.values().removeAll(Collections.singleton(swipeLayout));
        }
        mapLayouts.put(id, swipeLayout);

        swipeLayout.setDragStateChangeListener(state -> {
            mapStates.put(id, state);
            if (openOnlyOne && (state == SwipeRevealLayout.STATE_OPEN || state == SwipeRevealLayout.STATE_OPENING)) {
                closeOthers(id, swipeLayout);
            }
        });

        Integer state = mapStates.get(id);
        if (state != null && (state == SwipeRevealLayout.STATE_OPEN || state == SwipeRevealLayout.STATE_OPENING
                || state == SwipeRevealLayout.STATE_DRAGGING)) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
        mapStates.put(id, swipeLayout.getState());
    }

    /**
     * true: at most one row is open at a time.
     */
    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    private void closeOthers(String id, SwipeRevealLayout swipeLayout) {
        synchronized (mapStates) {
            for (Map.Entry<String, Integer> entry : mapStates.entrySet()) {
                if (!entry.getKey().equals(id)) {
                    entry.setValue(SwipeRevealLayout.STATE_CLOSE);
                }
            }
        }
        synchronized (mapLayouts) {
            for (SwipeRevealLayout layout : mapLayouts.values()) {
                if (layout != swipeLayout && !layout.isClosed()) {
                    layout.close(true);
                }
            }
        }
    }
}
