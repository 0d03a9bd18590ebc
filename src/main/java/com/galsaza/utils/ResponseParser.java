package com.galsaza.utils;

import java.util.HashMap;
import java.util.Map;

/** Reads fields out of a speaker's XML replies. */
public class ResponseParser {

    /** The text of the first &lt;field&gt; element, under the field's name ("" when it has none). */
    public static Map<String, Object> parseField(String xml, String field) {
        Map<String, Object> out = new HashMap<>();
        String open = "<" + field + ">";
        int i = xml == null ? -1 : xml.indexOf(open);
        int j = i < 0 ? -1 : xml.indexOf("</" + field + ">", i);
        out.put(field, j < 0 ? "" : xml.substring(i + open.length(), j));
        return out;
    }
}
