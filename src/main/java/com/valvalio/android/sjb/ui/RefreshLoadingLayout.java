package com.valvalio.android.sjb.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.android.sjb.R;

/**
 * The header of a pull-to-refresh view (layout pull_to_refresh_header_vertical): an arrow that
 * turns while pulling, a spinner while refreshing, the label of the current state and the
 * last-updated line under it.
 */
public class RefreshLoadingLayout extends FrameLayout {
	private static final int LABEL_PULL = 0;
	private static final int LABEL_RELEASE = 1;
	private static final int LABEL_REFRESHING = 2;

	private final ImageView headerImage;
	private final ProgressBar headerProgress;
	private final TextView headerText;
	private final TextView subHeaderText;

	private CharSequence pullLabel;
	private CharSequence refreshingLabel;
	private CharSequence releaseLabel;
	private int shownLabel = LABEL_PULL;

	public RefreshLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		headerImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) findViewById(R.id.pull_to_refresh_text);
		subHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		setLastUpdatedLabel(null);
		reset();
	}

	public void setPullLabel(CharSequence label) {
		pullLabel = label;
		showLabel(shownLabel);
	}

	public void setRefreshingLabel(CharSequence label) {
		refreshingLabel = label;
		showLabel(shownLabel);
	}

	public void setReleaseLabel(CharSequence label) {
		releaseLabel = label;
		showLabel(shownLabel);
	}

	/** The second line; an empty label hides it. */
	public void setLastUpdatedLabel(CharSequence label) {
		subHeaderText.setText(label);
		subHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	private void showLabel(int which) {
		shownLabel = which;
		headerText.setText(which == LABEL_PULL ? pullLabel
				: which == LABEL_RELEASE ? releaseLabel : refreshingLabel);
	}

	/** scale is the pulled distance over the header height. */
	void onPull(float scale) {
		headerImage.setRotation(scale * 90f);
	}

	void pullToRefresh() {
		showLabel(LABEL_PULL);
	}

	void releaseToRefresh() {
		showLabel(LABEL_RELEASE);
	}

	void refreshing() {
		showLabel(LABEL_REFRESHING);
		headerImage.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
	}

	void reset() {
		showLabel(LABEL_PULL);
		headerImage.setRotation(0);
		headerImage.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
	}
}
