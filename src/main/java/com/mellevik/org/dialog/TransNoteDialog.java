/*
 * Collects a free-text note of up to 100 characters in a non-cancelable dialog and returns it
 * through DialogCallback. OK sends the trimmed text, which may be empty, to onSuccess, and Cancel
 * calls onFailure. Neither button dismisses the dialog, and with a null callback both clicks do
 * nothing.
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.Util;

public class TransNoteDialog extends Dialog implements View.OnClickListener {

    private Typeface msemibold, mRegular;
    private DialogCallback dialogCallback;

    public TransNoteDialog(Context context, final DialogCallback dialogCallback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_transnote);
        try {
            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            super.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            this.dialogCallback = dialogCallback;

            ed_note = (EditText) findViewById(R.id.ed_note);
            ed_note.setFocusable(true);
            // The filters are set in their own try block, so a failure here, including inside
            // Util.getEditTextFilterEmoji, only skips the limits and the buttons are still wired
            // up.
            try {
                // Filters run in array order, so LengthFilter(100) applies first and then the
                // filter from Util.
                ed_note.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100), Util.getEditTextFilterEmoji()});
            } catch (Exception e) {
                e.printStackTrace();
            }

            TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
            tv_cancel.setTypeface(mRegular);
            tv_cancel.setOnClickListener(this);

            TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
            tv_ok.setTypeface(mRegular);
            tv_ok.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared after the constructor but assigned inside it; onClick reads it when OK is pressed.
     */
    private EditText ed_note;

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_cancel:
                    if (dialogCallback != null) {
                        dialogCallback.onFailure();
                    }
                    break;
                case R.id.tv_ok:
                    if (dialogCallback != null) {
                        // Because of the trim, "  note  " arrives as "note" and a field of only
                        // spaces arrives as "".
                        dialogCallback.onSuccess(ed_note.getText().toString().trim());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
