/*
 * Immutable description of one note type, set once through the constructor and read by
 * EventTypeAdapter.
 */
package com.zennozo.kazakhstan.calendar;

/**
 * A note type: key is stored with the note, label and icon show in the spinner, name is the
 * type's short English name.
 */
public class EventType {
    private final String key;
    private final String label;
    /**
     * A drawable resource id, which EventTypeAdapter turns into an image through Resources.
     */
    private final int icon;
    private final String name;

    public EventType(String key, String label, int icon, String name) {
        this.key = key;
        this.label = label;
        this.icon = icon;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
