package com.valvalio.android.quickfile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The profile image of the transfer screen (R.id.iv_profile). MainQuickFileActivity only reads
 * its bounds, to hit-test a touch.
 */
public class MoveImageView extends ImageView {

	public MoveImageView(Context context) {
		super(context);
	}

	public MoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
