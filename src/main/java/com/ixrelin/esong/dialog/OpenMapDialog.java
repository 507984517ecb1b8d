/*
 * Bottom sheet with two map choices, openGD and openBD, plus cancel. Views are wired in initView
 * during construction. Each map choice dismisses the sheet and then calls the matching listener
 * method when a listener is set, while cancel only dismisses.
 */
package com.ixrelin.esong.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrelin.esong.R;

public class OpenMapDialog extends BaseBottomDialog {
    private TextView openGD, openBD, cancelTv;
    private OpenMapListener mListener;

    public OpenMapDialog(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        setContentView(R.layout.dialog_open_map);
        openGD = findViewById(R.id.open_gd);
        openBD = findViewById(R.id.open_bd);
        cancelTv = findViewById(R.id.cancel_tv);
        setListener();
    }

    private void setListener() {
        openGD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback; with no listener the click still closes the
                // sheet.
                OpenMapDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onOpenGD();
                }
            }
        });
        openBD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenMapDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onOpenBD();
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenMapDialog.this.dismiss();
            }
        });
    }

    /**
     * Can be chained after the constructor because the views already exist.
     */
    public OpenMapDialog setOnMapListener(OpenMapListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OpenMapListener {
        void onOpenGD();

        void onOpenBD();

        void onCancel();
    }

}
