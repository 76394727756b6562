package com.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb.R;
import com.valvalio.view.progress.MyProgressDialogSpinner;

/**
 * Base of the older screens: the navigation_bar title bar (or the commond_view_title bar where a
 * layout shared with a newer screen has that one), toasts, dialogs, the progress spinner and the
 * soft keyboard. The bar's views are looked up when a setter runs, so a screen sets its
 * content view first; a screen whose layout has no bar (or no such view) ignores the setter.
 */
public abstract class BaseActivity extends Activity {

	/** Screen size in pixels, taken when a screen is created. */
	public static int screenWidth;
	public static int screenHeight;

	/** Closes the screen; set on the bar's back button. */
	protected View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/** Finds the screen's views. */
	public abstract void init();

	/** Fills the screen with its data. */
	public abstract void loadData();

	public void setTitleString(String title) {
		TextView titleView = (TextView) barView(R.id.navigation_bar_title_textview,
				R.id.commond_textview_title_name);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setLeftButtonIsShow(boolean show) {
		setShown(leftButton(), show);
	}

	public void setLeftButtonBg(int resId) {
		View button = leftButton();
		if (button != null) {
			button.setBackgroundResource(resId);
		}
	}

	public void setLeftButtonListener(View.OnClickListener listener) {
		View button = leftButton();
		if (button != null) {
			button.setOnClickListener(listener);
		}
	}

	/** Shows or hides the right side of the bar (the button with its badge). */
	public void setRightButtonIsShow(boolean show) {
		View layout = findViewById(R.id.navigation_bar_right_layout);
		setShown(layout != null ? layout : rightButton(), show);
	}

	public void setRightButtonBg(int resId) {
		View button = rightButton();
		if (button != null) {
			button.setBackgroundResource(resId);
		}
	}

	public void setRightButtonListener(View.OnClickListener listener) {
		View button = rightButton();
		if (button != null) {
			button.setOnClickListener(listener);
		}
	}

	public Button getRightButton() {
		return (Button) rightButton();
	}

	/** A view of the bar, or its twin in the commond_view_title bar that some shared layouts hold. */
	private View barView(int id, int commondId) {
		View view = findViewById(id);
		return view != null ? view : findViewById(commondId);
	}

	private View leftButton() {
		return barView(R.id.navigation_bar_left_button, R.id.commond_imagebutton_title_leftbutton);
	}

	private View rightButton() {
		return barView(R.id.navigation_bar_right_button, R.id.commond_imagebutton_title_Rightbutton);
	}

	private static void setShown(View view, boolean show) {
		if (view != null) {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a dialog with a yes button and, when no is not null, a no button. A null listener
	 * just closes the dialog.
	 */
	public void showYesNoAlertDialog(String title, String message, String yes, String no,
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message).setPositiveButton(yes, yesListener);
		if (no != null) {
			builder.setNegativeButton(no, noListener);
		}
		builder.show();
	}

	/** Shows a dialog with one OK button. */
	public void showOkAlertDialog(String title, String message,
			DialogInterface.OnClickListener okListener) {
		showYesNoAlertDialog(title, message, getString(R.string.button_ok), null, okListener, null);
	}

	/**
	 * Builds (does not show) the spinner that a request shows while it runs and dismisses at its
	 * end.
	 */
	public MyProgressDialogSpinner builderProgressDialogSpinner(String message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		MyProgressDialogSpinner dialog = new MyProgressDialogSpinner(this);
		dialog.setInitMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	public void showSoftInput(EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public void resignSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** Opens another screen, with the given extras when not null. */
	public void goNext(Class<?> target, Bundle extras) {
		Intent intent = new Intent(this, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
}
