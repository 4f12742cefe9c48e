/*
 * Checks runtime permissions against the application context and reports the result at once
 * through a success/failure callback. It also shows a modal two-button dialog that explains a
 * permission. The checks only read the current grant state and never request anything. The dialog
 * dismisses itself before passing the user's choice to the listener.
 */
package com.valmero.prometronome.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.ProMetronomeApplication;

public class PermissionUtil {

    public interface ICheckPermissionCallBack {
        void onSuccess();

        void onFailed();
    }

    public static void checkPermission(String permission, ICheckPermissionCallBack callBack) {
        // checkCallingOrSelfPermission counts the permission as held if either the calling process
        // or this app has it.
        boolean isSuccess = ProMetronomeApplication.getInstance().getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        // With a null callback the result is discarded.
        if (callBack != null) {
            if (isSuccess) {
                callBack.onSuccess();
            } else {
                callBack.onFailed();
            }
        }
    }

    public static void checkPermission(String[] permissions, ICheckPermissionCallBack callBack) {
        // Starts true, so a null or empty array reports onSuccess.
        boolean isSuccess = true;
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                boolean curSuccess = ProMetronomeApplication.getInstance().getApplicationContext().checkCallingOrSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED;
                // Non-short-circuit AND checks every permission, and one denial makes the result
                // false; e.g. granted, denied, granted gives true, false, false.
                isSuccess = isSuccess & curSuccess;
            }
        }
        if (callBack != null) {
            if (isSuccess) {
                callBack.onSuccess();
            } else {
                callBack.onFailed();
            }
        }
    }

    public interface PermissionDialogListener {
        void onClick(boolean isAgree);
    }

    public static void showPermissionDialog(Context context, String title, String content, PermissionDialogListener listener) {
        // Inflated without a parent because the dialog becomes its parent in setContentView.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.permission_dialog, null, false);
        TextView agree = dialogView.findViewById(R.id.permission_dialog_agree);
        TextView disagree = dialogView.findViewById(R.id.permission_dialog_disagree);
        TextView dialogTitle = dialogView.findViewById(R.id.permission_dialog_title);
        TextView dialogContent = dialogView.findViewById(R.id.permission_dialog_content);
        dialogTitle.setText(title);
        dialogContent.setText(content);
        Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener can open another dialog
                // without this one still showing.
                dialog.dismiss();
                listener.onClick(true);
            }
        });
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(false);
            }
        });
        dialog.setContentView(dialogView);
        // Outside touches and the back key are both disabled, so the two buttons are the only way
        // the user can close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        // Transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER); // 显示在中间
        // Width is 80% of the screen, e.g. 1080 px gives 864 px; height fits the content.
        dialogWindow.setLayout((int) (UnitUtil.getScreenWidth()*0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

}
