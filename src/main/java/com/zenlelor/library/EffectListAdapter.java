/*
 * Shows Effect rows by name in the platform's one-line list item, reusing a recycled row when one
 * is passed in. resetData swaps in a new list and tells attached views to redraw. Item ids are row
 * positions, not the effects' database ids.
 */
package com.zenlelor.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of effect names, for the effect spinner and the Edit list.
 */
public class EffectListAdapter extends BaseAdapter {
  private Context context;
  private List<Effect> list;

  public EffectListAdapter(Context context, List<Effect> list) {
    this.context = context;
    this.list = list;
  }

  public void resetData(List<Effect> list) {
    this.list = list;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Effect getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // The root of simple_list_item_1 is a TextView, which the cast below relies on.
      convertView = LayoutInflater.from(context)
          .inflate(android.R.layout.simple_list_item_1, parent, false);
    }
    ((TextView) convertView).setText(getItem(position).name);
    return convertView;
  }
}
