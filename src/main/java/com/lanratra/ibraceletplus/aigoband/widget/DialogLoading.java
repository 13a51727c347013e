package com.lanratra.ibraceletplus.aigoband.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 載入中: a spinner shown while a server request runs.
 */
public class DialogLoading extends Dialog {

    public DialogLoading(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
