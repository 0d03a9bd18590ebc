package com.galsaza.view.dialog;

import org.teleal.cling.c.a.a.x.b_2;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the speaker's preset slots and the queue names they hold. */
public class QueueHelper {

    /** The first count slots (as many as there are, when fewer). */
    public static List<b_2> limitPresets(List<b_2> presets, int count) {
        List<b_2> out = new ArrayList<>();
        if (presets == null) return out;
        for (int i = 0; i < presets.size() && i < count; i++) out.add(presets.get(i));
        return out;
    }

    /** The name to show for a queue: without the alarm's "clock_N_" prefix. */
    public static String extractName(String queueName) {
        return queueName == null ? "" : queueName.replaceFirst("^clock_\\d_", "");
    }
}
