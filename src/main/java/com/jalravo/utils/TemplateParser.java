package com.jalravo.utils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import app.parser.RegexParser;

/**
 * Reads pushed transaction texts through the cached "config_regex" table (the same table
 * koneksi/myDialog routes by): applyTemplate finds the table key a text belongs to, buildSection
 * takes one field out of the text with that key's pattern. Used as a Kotlin-style object
 * (TemplateParser.INSTANCE).
 */
public final class TemplateParser {

    public static final TemplateParser INSTANCE = new TemplateParser();

    private TemplateParser() {
    }

    /**
     * The first key of config.data, in "urutan" order, that the message contains
     * (case-insensitive); null when none matches or the config cannot be read.
     */
    public String applyTemplate(String message, String config) {
        try {
            JSONObject data = new JSONObject(config).getJSONObject("data");
            String[] sorted = new String[data.length()];
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sorted[data.getJSONObject(key).getInt("urutan")] = key;
            }
            for (String key : sorted) {
                if (key != null && message.toLowerCase().contains(key.toLowerCase())) {
                    return key;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Group 1 of the section's pattern (data.<key>.<section>) matched against the message; "" when
     * the section has no pattern or nothing matches.
     */
    public String buildSection(String section, Map data, String message) {
        Object pattern = data.get(section);
        String value = pattern == null ? null : RegexParser.extractFirstGroup(message, pattern.toString());
        return value == null ? "" : value;
    }
}
