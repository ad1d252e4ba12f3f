/*
 * Two-button confirm dialog. The layout is inflated and the cancel and delete buttons are wired in
 * onCreate, which runs on the first show(), and each click is routed to the ClickListenerInterface
 * given to setClickListener.
 */
package com.privaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privaro.miaocloud.R;

/**
 * 删除确认对话框：取消 / 删除
 */
public class ConfirmDialog extends Dialog {

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    /**
     * Always uses the MyDialogStyle theme.
     */
    public ConfirmDialog(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither click handler dismisses the dialog; it stays open unless the listener closes it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sdk_dialog_layout, null);
        setContentView(view);
        TextView cancelView = view.findViewById(R.id.btn_dialog_cancel);
        TextView confirmView = view.findViewById(R.id.btn_dialog_delete);
        // The listener is read at click time, so one set after show() is the one called.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing.
                if (clickListenerInterface != null) {
                    clickListenerInterface.doCancel();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm();
                }
            }
        });
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
