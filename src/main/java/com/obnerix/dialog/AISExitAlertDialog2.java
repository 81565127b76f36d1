/*
 * A modal exit-confirmation dialog: showDialog stores the title, description and two button
 * labels, then shows the dialog, and onCreate inflates the layout, colours the views and copies
 * the stored strings in through setupExitDialog. The static flag AISNewDialog2.isExitPopupFullSize
 * decides whether the window gets an animation style or is stretched to the screen size measured
 * from the host Activity. The confirm button dismisses the dialog and then finishes the Activity,
 * while cancel and back only dismiss. The context given to the constructor must be an Activity,
 * because it is cast to one both for finish and for measuring the screen.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cocos2dx.lib.R;

public class AISExitAlertDialog2 extends Dialog {

    TextView alertTitle, alertDesc, alertOk, alertCancel;
    public Context context;
    String title;
    String description;
    String ok;
    String cancel;

    public AISExitAlertDialog2(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The animation style is set only for the normal-size dialog; a full-size dialog opens
        // without it.
        if (!AISNewDialog2.isExitPopupFullSize)
            getWindow().getAttributes().windowAnimations = R.style.AlertAnimation;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_alert);

        // Copying the current attributes first keeps the window's other settings, so only width
        // and height change to the pixel size of the screen.
        if (AISNewDialog2.isExitPopupFullSize) {
            WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams();
            layoutParam.copyFrom(getWindow().getAttributes());
            layoutParam.width = getScreenSizeInPixels()[0];
            layoutParam.height = getScreenSizeInPixels()[1];
            getWindow().setAttributes(layoutParam);
        }

        // Outside touches do not cancel the dialog, but the back key still closes it because
        // onBackPressed is overridden to call dismiss.
        setCancelable(false);
        LinearLayout alertLayout = findViewById(R.id.alertLayout);
        alertTitle = findViewById(R.id.alertTitle);
        alertDesc = findViewById(R.id.alertDesc);
        alertOk = findViewById(R.id.alertOk);
        alertCancel = findViewById(R.id.alertCancel);

        alertLayout.setBackgroundColor(Color.parseColor("#000000"));
        alertTitle.setBackgroundColor(Color.parseColor("#123456"));
        alertDesc.setTextColor(Color.parseColor("#FFFFFF"));
        alertOk.setBackgroundColor(Color.parseColor("#123456"));
        alertCancel.setBackgroundColor(Color.parseColor("#123456"));

        alertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The Activity is finished 600 ms after the dismiss rather than in the same click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                    }
                }, 600);
            }
        });

        alertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // onCreate runs inside the first show(), after showDialog has already stored the strings,
        // so this call puts them on screen the first time.
        setupExitDialog();
    }

    void setupExitDialog() {
        alertTitle.setText(title);
        alertDesc.setText(description);
        alertOk.setText(ok);
        alertCancel.setText(cancel);
    }

    /**
     * Returns true when it shows the dialog and false when it is already showing; in the false
     * case the new strings are stored but the visible text does not change until setupExitDialog
     * runs again.
     */
    public boolean showDialog(String title, String description, String ok, String cancel) {
        this.title = title;
        this.description = description;
        this.ok = ok;
        this.cancel = cancel;
        if (!isShowing()) {
            try {
                // On the first call onCreate has not run yet, so the TextViews are null and
                // setText throws; the empty catch absorbs that and onCreate applies the strings
                // instead.
                setupExitDialog();
            } catch (Exception e) {
            }
            // The full-size layout is applied again on every show, so the window matches the
            // screen size measured at that moment, for example after a rotation.
            if (AISNewDialog2.isExitPopupFullSize) {
                WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams();
                layoutParam.copyFrom(getWindow().getAttributes());
                layoutParam.width = getScreenSizeInPixels()[0];
                layoutParam.height = getScreenSizeInPixels()[1];
                getWindow().setAttributes(layoutParam);
            }
            show();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * Reads the metrics of the Activity's default display and returns them as {width, height} in
     * pixels.
     */
    public int[] getScreenSizeInPixels() {
        DisplayMetrics d = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(d);
        return new int[]{d.widthPixels, d.heightPixels};
    }
}
