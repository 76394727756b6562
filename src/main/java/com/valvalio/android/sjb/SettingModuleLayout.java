package com.valvalio.android.sjb;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled panel of setting rows (commond_view_settingmodule). Each option inflates its own row
 * when it is created, with the inflater of the panel created last, so a panel must exist before
 * its options are made. The last row of a panel draws no divider line.
 */
public class SettingModuleLayout {

	private static LayoutInflater inflater;

	private View view;
	private TextView titleView;
	private LinearLayout contentLayout;
	private List<SettingOption> options = new ArrayList<SettingOption>();

	public SettingModuleLayout(Context context) {
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.commond_view_settingmodule, null);
		titleView = (TextView) view.findViewById(R.id.textview_title);
		contentLayout = (LinearLayout) view.findViewById(R.id.linearlayout_content);
	}

	/** An empty title hides the title line. */
	public void setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void addOption(SettingOption option) {
		options.add(option);
		contentLayout.addView(option.view);
		refresh();
	}

	public View getView() {
		return view;
	}

	public void removeAllPanel() {
		options.clear();
		contentLayout.removeAllViews();
	}

	public int size() {
		return options.size();
	}

	public int getOptionSize() {
		return options.size();
	}

	public SettingOption getOption(int index) {
		return options.get(index);
	}

	/** Draws every option's state again. */
	public void refresh() {
		for (int i = 0; i < options.size(); i++) {
			SettingOption option = options.get(i);
			option.update();
			if (option.lineView != null) {
				option.lineView.setVisibility(i < options.size() - 1 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/** One row. A disabled row is dimmed and ignores clicks. */
	public static class SettingOption {
		public View view;
		protected TextView nameView;
		protected TextView valueView;
		protected View lineView;
		protected View arrowView;
		protected TextView flagView;

		protected SettingOption(int layout) {
			// Inflated as the child of a LinearLayout, like the content it joins, so the row keeps
			// the height its layout gives it.
			view = inflater.inflate(layout, new LinearLayout(inflater.getContext()), false);
			nameView = (TextView) view.findViewById(R.id.textview_name);
			valueView = (TextView) view.findViewById(R.id.textview_value);
			lineView = view.findViewById(R.id.imageview_line);
			arrowView = view.findViewById(R.id.imageview_arrow);
			flagView = (TextView) view.findViewById(R.id.textview_flag);
		}

		public void setName(String name) {
			nameView.setText(name);
		}

		public void setOnClickListener(final View.OnClickListener listener) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (view.isEnabled()) {
						listener.onClick(v);
					}
				}
			});
		}

		public void setEnable(boolean enable) {
			view.setEnabled(enable);
			view.setAlpha(enable ? 1f : 0.5f);
		}

		/** Marks the row as dealt with: no arrow, a "done" flag, no more clicks. */
		public void settingOptionOver() {
			if (arrowView != null) {
				arrowView.setVisibility(View.GONE);
			}
			if (flagView != null) {
				flagView.setText(R.string.protect_bg_optimizin_finish);
				flagView.setVisibility(View.VISIBLE);
			}
			view.setEnabled(false);
		}

		void update() {
		}
	}

	/** Name on the left, value and arrow on the right. */
	public static class SettingSumOption extends SettingOption {
		public SettingSumOption() {
			super(R.layout.commond_view_setting_sum);
		}

		protected SettingSumOption(int layout) {
			super(layout);
		}

		public void setValue(String value) {
			valueView.setText(value);
		}
	}

	/** A row of the sum panel of the protect screen. */
	public static class ArrowOption extends SettingSumOption {
	}

	/** The about page's row, whose value may use its own font. */
	public static class AboutSumOption extends SettingSumOption {
		public AboutSumOption() {
			super(R.layout.commond_view_about_sum);
		}

		public void setValueTypeFace(Typeface typeface) {
			valueView.setTypeface(typeface);
		}
	}

	/** An on/off row; enabled is the switch state, drawn when the row is added or clicked. */
	public static class SwitchOption extends SettingOption {
		public boolean enabled;
		private ImageView switchView;

		public SwitchOption() {
			super(R.layout.commond_view_setting_switch);
			switchView = (ImageView) view.findViewById(R.id.imageview_switch);
		}

		public View getView() {
			return view;
		}

		@Override
		void update() {
			switchView.setImageResource(enabled ? R.drawable.switch_open : R.drawable.switch_close);
		}
	}

	/** Flips the switch of its option; subclasses then act on switchOption.enabled. */
	public static class SwitchClickListener implements View.OnClickListener {
		protected SwitchOption switchOption;

		public SwitchClickListener(SwitchOption switchOption) {
			this.switchOption = switchOption;
		}

		@Override
		public void onClick(View v) {
			switchOption.enabled = !switchOption.enabled;
			switchOption.update();
		}
	}

	/** An app row: icon, name and a line of content. */
	public static class AppOption extends SettingOption {
		public AppOption() {
			super(R.layout.commond_view_setting_app);
		}

		public void setDrawable(Drawable drawable) {
			((ImageView) view.findViewById(R.id.imageview_image)).setImageDrawable(drawable);
		}

		public void setContent(String content) {
			((TextView) view.findViewById(R.id.textview_content)).setText(content);
		}
	}

	/** Up to three app icons in one row. */
	public static class ProtectAppOption extends SettingOption {
		public ProtectAppOption() {
			super(R.layout.commond_view_protectapp);
		}

		public void setFirstBg(Drawable drawable) {
			view.findViewById(R.id.imageview_first).setBackgroundDrawable(drawable);
		}

		public void setSecondBg(Drawable drawable) {
			view.findViewById(R.id.imageview_second).setBackgroundDrawable(drawable);
		}

		public void setThirdBg(Drawable drawable) {
			view.findViewById(R.id.imageview_third).setBackgroundDrawable(drawable);
		}
	}
}
