/*
 * An ArrayAdapter of EventType items that draws each row itself from a single layout resource, for
 * both the closed spinner and its open list.
 */
package com.zennozo.kazakhstan.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The note dialog's spinner: each row shows the type's icon and label, in the list's order.
 */
public class EventTypeAdapter extends ArrayAdapter<EventType> {
    /**
     * The layout inflated for every row; it must contain views with the ids icon and label.
     */
    private final int resource;
    private final Resources res;

    public EventTypeAdapter(Context context, int resource, ArrayList<EventType> types, Resources res) {
        super(context, resource, types);
        this.resource = resource;
        this.res = res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is filled again in place. A new row is inflated without attaching it,
        // because the list adds it itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        EventType type = getItem(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(res.getDrawable(type.getIcon()));
        ((TextView) row.findViewById(R.id.label)).setText(type.getLabel());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Sharing getView makes the open list look the same as the closed spinner.
        return getView(position, convertView, parent);
    }
}
