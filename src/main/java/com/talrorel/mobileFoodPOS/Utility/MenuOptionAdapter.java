package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.MenuOption;
import com.talrorel.mobileFoodPOS.R;

import java.util.List;

/**
 * Shows each MenuOption's description in menu_option_row, both in the closed view and in the
 * drop-down list.
 */
public class MenuOptionAdapter extends ArrayAdapter<MenuOption>{

    private LayoutInflater layoutInflater;

    // constructor
    public MenuOptionAdapter(Context context, int textViewResourceId,
                               List<MenuOption> objects) {
        // The resource id passed here is not used for rows, because both overrides inflate
        // menu_option_row themselves.
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        if (v == null) {
            layoutInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the parent adds the returned view itself.
            v = layoutInflater.inflate(R.layout.menu_option_row, parent, false);
        }

    /*
     * Recall that the variable position is sent in as an argument to this method.
     * The variable simply refers to the position of the current object in the list. (The ArrayAdapter
     * iterates through the list we sent it)
     *
     * Therefore, i refers to the current Item object.
     */
        MenuOption i = getItem(position);

        // This is how you obtain a reference to the TextViews.
        TextView item_value = (TextView) v.findViewById(R.id.selectOption);
        item_value.setText(i.getDesc());

        // the view must be returned to our activity
        return v;

    }

    /**
     * Uses the same layout as getView so the open list and the selected item look alike.
     */
    @Override
    public View getDropDownView (int position, View convertView, ViewGroup parent){

        View v = convertView;

        if (v == null) {
            layoutInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.menu_option_row, parent, false);
        }

        /*
         * Recall that the variable position is sent in as an argument to this method.
         * The variable simply refers to the position of the current object in the list. (The ArrayAdapter
         * iterates through the list we sent it)
         *
         * Therefore, i refers to the current Item object.
         */
        MenuOption i = getItem(position);

        // This is how you obtain a reference to the TextViews.
        TextView item_value = (TextView) v.findViewById(R.id.selectOption);
        // A recycled view keeps its old text, so it must be set on every call.
        item_value.setText(i.getDesc());

        // the view must be returned to our activity
        return v;
    }

}
