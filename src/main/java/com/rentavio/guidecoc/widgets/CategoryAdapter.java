package com.rentavio.guidecoc.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows each category's name in a row of the given layout, whose root is a TextView.
 */
public class CategoryAdapter extends ArrayAdapter<CategoryItem> {

	public CategoryAdapter(Context context, int layoutResourceId, CategoryItem[] items) {
		super(context, layoutResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Throws ClassCastException if the row layout's root is not a TextView.
		TextView row = (TextView) super.getView(position, convertView, parent);
		// Replaces the toString() text that ArrayAdapter puts in the row.
		row.setText(getItem(position).name);
		return row;
	}
}
