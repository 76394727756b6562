/*
 * Shows the current network speed as text inside the floating window. Each value that update
 * receives is posted to a Handler, whose handleMessage formats it with CarrierUtil and appends
 * "/S". Here show and dismiss only toggle visibility and do not add the view to WindowManager.
 */
package com.valvalio.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import unnamed.CarrierUtil;

import java.util.Observable;
import java.util.Observer;

/**
 * 悬浮窗口，内容:实时网络速度
 */
public class NetworkSpaceDialog extends FloatWindowDialog implements Observer {

    private NetworkStateController mController;

    private TextView mNetworkSpaceTextView;

    private static final int HANDLE_MESSAGE_DATAUPDAE = 0x001;

    public NetworkSpaceDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void create() {
        mController = NetworkStateController.getController(getContext());
        mNetworkSpaceTextView = (TextView) findViewById(R.id.textview_newworkspace);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Posting the value, rather than setting the text here, moves the TextView update onto the
        // handler's looper, whatever thread the notification came from.
        Message msg = mHandler.obtainMessage();
        msg.what = HANDLE_MESSAGE_DATAUPDAE;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    @Override
    public void show() {
        // Replaces the WindowManager-based show: this view stays inside its parent layout and only
        // becomes visible.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        setVisibility(View.GONE);
    }

    /**
     * 内部消息处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case HANDLE_MESSAGE_DATAUPDAE:
                // msg.obj is parsed as a long from its toString. For example, a Long boxed from
                // setNetworkSpeed_rx parses back to the same value, while a non-numeric value
                // throws NumberFormatException.
                mNetworkSpaceTextView.setText(CarrierUtil.formatNetworkSpace(Long.valueOf(msg.obj.toString())
                        .longValue(), 1)
                        + "/S");
                break;

            default:
                break;
            }
        }
    };

}
