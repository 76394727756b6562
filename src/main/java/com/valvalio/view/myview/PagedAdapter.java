package com.valvalio.view.myview;

import android.widget.BaseAdapter;

/**
 * Gives a PagedView its pages: getCount, getItem, getItemId and getView (one view per page).
 */
public abstract class PagedAdapter extends BaseAdapter {
}
