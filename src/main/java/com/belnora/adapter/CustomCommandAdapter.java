/*
 * Lists apps as rows with a name, an icon and a radio button, with at most one row selected;
 * getSelectedPosition reads the choice back. RecyclerView callbacks forward to the typed create
 * and bind methods. Tapping a radio button records its position and redraws every row, and each
 * bind checks only the row at the stored position.
 */
package com.belnora.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnora.R;
import com.belnora.apputils.AppInfo;

import java.util.ArrayList;

public class CustomCommandAdapter extends RecyclerView.Adapter{

    private ArrayList<AppInfo> apps;
    private Context context;
    /**
     * Index of the chosen row; -1 means nothing is chosen, which is what getSelectedPosition
     * returns before the first tap.
     */
    private int selectedPosition = -1;

    public CustomCommandAdapter(Context context, ArrayList<AppInfo> apps)
    {
        this.apps = apps;
        this.context = context;
    }

    public CustomCommandViewHolder createCommandViewHolder(ViewGroup parent, int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_customcommand_list, parent, false);
        return new CustomCommandViewHolder(view);
    }

    public void bindViewHolder(final CustomCommandViewHolder holder, final int position)
    {
        AppInfo appInfo = apps.get(position);
        holder.nameView.setText(appInfo.getName());

        if(appInfo.getIcon() != null) {
            holder.iconView.setImageDrawable(appInfo.getIcon());
        }
        else
        {
            // Same fallback as the app list: without a Drawable the icon is decoded from the image
            // path, and an unreadable file gives a drawable that shows nothing.
            Bitmap bitmap = BitmapFactory.decodeFile(appInfo.getImagePath());
            BitmapDrawable bmDrawable = new BitmapDrawable(context.getResources(),bitmap);
            holder.iconView.setImageDrawable(bmDrawable);
        }

        holder.radioButton.setChecked(false);

        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 0 selected, tapping row 3 sets selectedPosition to 3 and
                // notifyDataSetChanged rebinds all rows, so row 0 is unchecked and row 3 is
                // checked.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        // Decided on each bind because a recycled holder would otherwise keep another row's check.
        if(position == selectedPosition)
        {
            holder.radioButton.setChecked(true);
        }
        else
        {
            holder.radioButton.setChecked(false);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CustomCommandViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommandViewHolder(parent,viewType);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    public class CustomCommandViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;
        private ImageView iconView;
        private RadioButton radioButton;

        public CustomCommandViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.appName);
            iconView = (ImageView) itemView.findViewById(R.id.appIcon);
            radioButton = (RadioButton) itemView.findViewById(R.id.appCheckBox);
        }

    }
}
