/*
 * A dialog that shows a custom layout with a single message line. Text set before the dialog is
 * created goes through setInitMessage and is applied in onCreate. setMessage has an effect only
 * after onCreate has built messageView.
 */
package com.valvalio.view.progress;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvalio.android.sjb.R;

/**
 * 添加到屏幕里的进度框
 * 
 *
 */
public class MyProgressDialogSpinner extends AlertDialog{
	 TextView messageView;
	 String message;
	public MyProgressDialogSpinner(Context context, int theme) {
		    super(context, theme);
	}

	public MyProgressDialogSpinner(Context context) {
		    super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ailk_progress_dialog);
            messageView = (TextView) findViewById(R.id.dialogMessage);
            messageView.setText(message);
    }

    /**
     * x and y are written into the window's layout params, where they act as offsets relative to
     * the window gravity.
     */
    public void setPosition(int x, int y) {
            Window mWindow = getWindow();
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.x = x;
            lp.y = y;
    }

    public void setMessage(String message) {
            // Before onCreate runs, the call is ignored completely and the message is not stored,
            // so setInitMessage must be used instead.
            if (messageView != null) {
            	this.message = message;
            	this.messageView.setText(message);
            }
    }
    
    public void setInitMessage(String message){
    	this.message = message;
    }
}
