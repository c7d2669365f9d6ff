/*
 * Draws each AppInfo of the picker dialog into an apppicker_item row, with its icon as the image
 * background and its label as text. It reads from the caller's list itself, so its positions match
 * the dialog's mApps.
 */
package com.telnedex.apppicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnedex.multiwindow.full.R;

import java.util.ArrayList;
import java.util.List;

public class AppPickerListAdapter extends ArrayAdapter<AppPickerDialog.AppInfo>{

    /**
     * The constructor always replaces this with the caller's list, so the adapter and the dialog
     * read the same list object.
     */
    protected List<AppPickerDialog.AppInfo> mApplications = new ArrayList<AppPickerDialog.AppInfo>();

    public AppPickerListAdapter(Context context, int textViewResourceId, List<AppPickerDialog.AppInfo> objects) {
        super(context, textViewResourceId, objects);
        mApplications=objects;
    }  

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	View row = convertView;

        // A recycled row is reused when the ListView offers one. A new row is inflated only when
        // none is given, and attachToRoot is false because the ListView attaches rows itself.
        if(row == null)
        {
            LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.apppicker_item, parent, false);
        }

        ImageView AppIcon = (ImageView)row.findViewById(R.id.app_icon);
        TextView AppName = (TextView)row.findViewById(R.id.app_name);

        // The blank entry has a null icon, so its row shows no image background.
        AppIcon.setBackgroundDrawable(mApplications.get(position).icon);
        AppName.setText(mApplications.get(position).appname);

        return row;
    }    
}
