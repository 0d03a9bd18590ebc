/*
 * Keeps one shared accumulator per page id, created on first lookup; start marks the start of a
 * visit and stop adds the elapsed time, so a start at 1000 ms and a stop at 4000 ms add 3000.
 */
package com.jaltalor.platform.data.stat;

import java.util.HashMap;
import java.util.Map;

/** Time spent on a page, by page id, summed over visits for this process. */
public class PageStat {
    private static final Map<String, PageStat> PAGES = new HashMap<>();
    private long startedAt;
    private long totalMillis;

    public static synchronized PageStat of(String pageId) {
        PageStat s = PAGES.get(pageId);
        if (s == null) PAGES.put(pageId, s = new PageStat());
        return s;
    }

    public synchronized void start() {
        startedAt = System.currentTimeMillis();
    }

    public synchronized void stop() {
        // A stop without a start adds nothing, since startedAt is 0 then; a second start before
        // stop moves the start point.
        if (startedAt > 0) totalMillis += System.currentTimeMillis() - startedAt;
        startedAt = 0;
    }

    public synchronized long getTotalMillis() {
        return totalMillis;
    }
}
