/*
 * Renders league names for a spinner. The closed view and the dropdown rows both come from
 * getCustomView, which inflates a fresh spinner layout each time and sets the row text. The closed
 * view keeps its down-arrow icon while dropdown rows hide it. One league name is displayed under a
 * different label.
 */
package com.brirarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirarix.app.R;

/**
 * Adapter for the league spinner.
 *
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Hold the views of the row built last; they are reassigned on every call.
     */
    private TextView txtSpinner;
    private ImageView imgArrowDown;

    public SpinnerAdapter(final Context context, final int resource) {
        super(context, resource);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Passing true keeps the arrow on the collapsed spinner.
        return getCustomView(position, parent, true);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return getCustomView(position, parent, false);
    }

    private View getCustomView(final int position, final ViewGroup parent, final boolean showArrowDown) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newView = inflater.inflate(R.layout.spinner_layout, parent, false);
        txtSpinner = (TextView) newView.findViewById(R.id.txt_spinner);
        String item = getItem(position);
        // Show the Spanish league under its common name
        if (item != null && item.equals("Primera Divisi\u00f3n")) {
            item = "La Liga";
        }
        // Only the shown text is changed; getItem still returns the original name for this
        // position.
        txtSpinner.setText(item);
        if (!showArrowDown) {
            imgArrowDown = (ImageView) newView.findViewById(R.id.img_arrow_down);
            // GONE removes the arrow from the layout, so dropdown rows do not keep space for it.
            imgArrowDown.setVisibility(View.GONE);
        }
        return newView;
    }
}
