/*
 * Loads country names and dialling codes once in the constructor and shows them in a spinner. The
 * codes go into ArrayAdapter's own list and the names into countryNames in the same order, so one
 * position indexes both. getView and getDropDownView let ArrayAdapter build the TextView, then
 * replace its text.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.storage.ZipCodeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Country dialling codes for the phone login spinner, read from the country table. Items are the
 * bare codes ("95"); the closed spinner shows "+95" and the drop-down "Myanmar (+95)". The row
 * layout must be a single TextView.
 */
public class SpinnerAdapterForZipCode extends ArrayAdapter<String> {
    /**
     * Parallel to the adapter's items: index i holds the name for getItem(i).
     */
    private final List<String> countryNames = new ArrayList<>();

    public SpinnerAdapterForZipCode(Context context, int layoutRes) {
        super(context, layoutRes);
        ZipCodeAdapter zipCodeAdapter = new ZipCodeAdapter(context);
        // Any exception from createDatabase, open or the cursor is logged and leaves the spinner
        // with the rows read so far; the inner finally closes the cursor and the outer one the
        // helper.
        try {
            zipCodeAdapter.createDatabase();
            zipCodeAdapter.open();
            Cursor cursor = zipCodeAdapter.getCodeCursor();
            try {
                while (cursor.moveToNext()) {
                    // Column 0 is the country name and column 1 the code; each row adds to both
                    // lists together to keep them aligned.
                    countryNames.add(cursor.getString(0));
                    add(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logExeption(exp);
        } finally {
            zipCodeAdapter.close();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText("+" + getItem(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(countryNames.get(position) + " (+" + getItem(position) + ")");
        return view;
    }
}
