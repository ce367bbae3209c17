/*
 * Feeds a RecyclerView with one row per AppInfo, showing its name, an icon and a checkbox for its
 * enabled flag. RecyclerView calls onCreateViewHolder and onBindViewHolder, which forward to the
 * typed createAppViewHolder and bindViewHolder. A checkbox tap writes the new state to both the
 * list item and the appslist table.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnora.R;
import com.belnora.apputils.AppInfo;
import com.belnora.database.DatabaseHelper;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference, not copied, so changes made through setChecked are seen in the caller's
     * list too.
     */
    private ArrayList<AppInfo> apps;
    private Context context;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps)
    {
        this.apps = apps;
        this.context = context;
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_app_list, parent, false);
        return new AppViewHolder(view);
    }

    public void bindViewHolder(final AppViewHolder holder, final int position)
    {
        AppInfo appInfo = apps.get(position);
        holder.nameView.setText(appInfo.getName());

        // A loaded Drawable wins; otherwise the icon comes from the image file, and if decodeFile
        // cannot read it the bitmap is null and the drawable shows nothing.
        if(appInfo.getIcon() != null) {
            holder.iconView.setImageDrawable(appInfo.getIcon());
        }
        else
        {
            Bitmap bitmap = BitmapFactory.decodeFile(appInfo.getImagePath());
            BitmapDrawable bmDrawable = new BitmapDrawable(context.getResources(),bitmap);
            holder.iconView.setImageDrawable(bmDrawable);
        }

        // Set on every bind because holders are recycled, so a row never keeps the checkbox state
        // of the app it showed before.
        holder.checkBox.setChecked(appInfo.isChecked());

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is kept in step with the database, so a rebound row shows the new state.
                apps.get(position).setChecked(holder.checkBox.isChecked());
                // A fresh helper opens the database for this one update; the row is found by
                // package name, which is UNIQUE in appslist.
                new DatabaseHelper(context).updateAppFlag(apps.get(position).getPackageName(),holder.checkBox.isChecked());
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent,viewType);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;
        private ImageView iconView;
        private CheckBox checkBox;

        public AppViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.appName1);
            iconView = (ImageView) itemView.findViewById(R.id.appIcon);
            checkBox = (CheckBox) itemView.findViewById(R.id.appCheckBox);
        }


    }
}
