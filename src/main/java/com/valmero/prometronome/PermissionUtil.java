/*
 * Checks runtime permissions against the application context and reports the result through
 * ICheckPermissionCallBack. It also shows a centred agree/disagree dialog that can only be closed
 * with its buttons and reports the choice to a PermissionDialogListener.
 */
package com.valmero.prometronome;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.baselib.util.UnitUtil;

public class PermissionUtil {

    /**
     * Receives true when the user taps agree and false when the user taps disagree.
     */
    public interface PermissionDialogListener {
        void onClick(boolean bClickAgree);
    }

    /**
     * With a null callback, the check still runs but nothing is reported.
     */
    public static void checkPermission(String permissions, ICheckPermissionCallBack iCheckPermissionCallBack) {
        // has permission?
        boolean hasPermission = (ProMetronomeApplication.getInstance().getApplicationContext()
                .checkCallingOrSelfPermission(permissions) == PackageManager.PERMISSION_GRANTED);
        if (iCheckPermissionCallBack != null) {
            if (hasPermission) {
                iCheckPermissionCallBack.onSuccess();
            } else {
                iCheckPermissionCallBack.onFailed();
            }
        }
    }

    /**
     * Success needs every permission granted. The &= does not short-circuit, so every entry is
     * checked; a null or empty array counts as granted and calls onSuccess.
     */
    public static void checkPermission(String[] permissions, ICheckPermissionCallBack iCheckPermissionCallBack) {
        // has permission?
        boolean hasPermission = true;
        if(permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; ++i) {
                hasPermission &= (ProMetronomeApplication.getInstance().getApplicationContext()
                        .checkCallingOrSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED);
            }
        }
        if (iCheckPermissionCallBack != null) {
            if (hasPermission) {
                iCheckPermissionCallBack.onSuccess();
            } else {
                iCheckPermissionCallBack.onFailed();
            }
        }
    }

    /**
     * The listener must be non-null, because it is called with no check after the dialog is
     * dismissed. The title and content are set before the dialog is shown.
     */
    public static void showPermissionDialog(
            final Context context, String title, String content, final PermissionDialogListener listener) {

        // The layout must contain the four TextView ids looked up below, or setText and
        // setOnClickListener fail on null.
        View v = LayoutInflater.from(context).inflate(R.layout.permission_dialog, null, false);
        TextView agree = (TextView) v.findViewById(R.id.permission_dialog_agree);

        TextView disagree = (TextView) v.findViewById(R.id.permission_dialog_disagree);

        TextView tvTitle = (TextView) v.findViewById(R.id.permission_dialog_title);
        TextView tvContent = (TextView) v.findViewById(R.id.permission_dialog_content);

        tvTitle.setText(title);
        tvContent.setText(content);

        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        LogUtil.d("--playservice context permission::" + context);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onClick(true);
            }
        });

        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onClick(false);
            }
        });

        dialog.setContentView(v);
        // Disabling back-press cancelling and outside-touch cancelling makes the two buttons the
        // only way to close the dialog, so the listener is always called once.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // The transparent window background lets the layout draw its own background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        // Width is 80% of the screen width, truncated; a 1080-pixel-wide screen gives 864 pixels.
        // Height wraps the content.
        window.setLayout((int) (UnitUtil.getScreenWidth() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    /**
     * Exactly one of the two methods is called per check, on the calling thread.
     */
    public interface ICheckPermissionCallBack {
        void onSuccess();

        void onFailed();
    }
}
