/*
 * Builds one ranking row per user, showing a 1-based rank taken from list position, the name,
 * points, credits and profile picture. A fresh row is inflated each time from a fixed layout. When
 * the user's id matches the id stored by Cache, the row is highlighted with the background colour
 * and white text, so the signed-in user stands out in the table.
 */
package com.brirarix.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirarix.app.R;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.Format;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Adapter for ranking table
 *
 */
public class RankingAdapter extends ArrayAdapter<AppUser> {

    public RankingAdapter(final Context context, final int resource) {
        super(context, resource);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is fixed here; the resource passed to the constructor is only handed on to
        // ArrayAdapter.
        View newView = inflater.inflate(R.layout.item_ranking_layout, parent, false);
        AppUser friend = getItem(position);
        LinearLayout layoutRanking = (LinearLayout) newView.findViewById(R.id.layout_item_friend);
        TextView txtFriendName = (TextView) newView.findViewById(R.id.txt_friend_name);
        TextView txtFriendPosition = (TextView) newView.findViewById(R.id.txt_friend_position);
        TextView txtFriendPoints = (TextView) newView.findViewById(R.id.txt_friend_points);
        TextView txtFriendCredits = (TextView) newView.findViewById(R.id.txt_friend_credits);
        CircleImageView imgFriendProfile = (CircleImageView) newView.findViewById(R.id.img_friend_profile);
        txtFriendName.setText(friend.name);
        // Points are shown as a whole number followed by the localized label, for example 42
        // becomes "42" plus a space and the points string.
        txtFriendPoints.setText(Integer.toString(friend.points) + " " + getContext().getString(R.string.points));
        txtFriendCredits.setText(Format.formatDecimal(friend.credits) + " " + getContext().getString(R.string.credits));
        // The rank follows the order in which items sit in the adapter, not the points value:
        // position 0 shows "1".
        txtFriendPosition.setText(Integer.toString(position + 1));
        imgFriendProfile.setImageBitmap(friend.profilePic);
        // Compares the row's id with the cached signed-in user id; friend.id must be non-null for
        // this call.
        if (friend.id.equals(Cache.getUserId(getContext()))) {
            layoutRanking.setBackgroundColor(getContext().getResources().getColor(R.color.background));
            txtFriendName.setTextColor(Color.WHITE);
            txtFriendPoints.setTextColor(Color.WHITE);
            txtFriendPosition.setTextColor(Color.WHITE);
            txtFriendCredits.setTextColor(Color.WHITE);
        }
        return newView;
    }

}
