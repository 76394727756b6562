package com.valvalio.android.sjb.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valvalio.android.sjb.R;

/**
 * A ListView whose rows open a hidden part: a tap on the row's expandable_toggle_button view shows
 * or hides its expandable view. One row is open at a time. Views with the ids given to
 * setItemActionListener report their clicks to the ItemActionListener with the row and position.
 */
public class ActionSlideExpandableListView extends ListView {

	public interface ItemActionListener {
		void onClick(View itemView, View clickedView, int position);
	}

	private ItemActionListener itemActionListener;
	private int[] actionIds = new int[0];
	/** Position of the open row, -1 when none is open. */
	private int openPosition = -1;
	private View openView;

	public ActionSlideExpandableListView(Context context) {
		super(context);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItemActionListener(ItemActionListener listener, int... ids) {
		itemActionListener = listener;
		actionIds = ids;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openPosition = -1;
		openView = null;
		super.setAdapter(adapter == null ? null : new ExpandableAdapter(adapter));
	}

	private void toggle(View expandable, int position) {
		if (openPosition == position) {
			expandable.setVisibility(View.GONE);
			openPosition = -1;
			openView = null;
			return;
		}
		if (openView != null) {
			openView.setVisibility(View.GONE);
		}
		expandable.setVisibility(View.VISIBLE);
		openPosition = position;
		openView = expandable;
	}

	/** Passes everything to the given adapter and wires the toggle and action views of each row. */
	private class ExpandableAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		ExpandableAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View row = adapter.getView(position, convertView, parent);
			if (row == null) {
				return null;
			}
			final View expandable = row.findViewById(R.id.expandable);
			View toggleButton = row.findViewById(R.id.expandable_toggle_button);
			if (expandable != null) {
				// Rows are recycled, so the open state follows the position, not the view.
				expandable.setVisibility(openPosition == position ? View.VISIBLE : View.GONE);
				if (openPosition == position) {
					openView = expandable;
				}
				if (toggleButton != null) {
					toggleButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toggle(expandable, position);
						}
					});
				}
			}
			for (int id : actionIds) {
				View action = row.findViewById(id);
				if (action != null) {
					action.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (itemActionListener != null) {
								itemActionListener.onClick(row, v, position);
							}
						}
					});
				}
			}
			return row;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
