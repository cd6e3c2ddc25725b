/*
 * Wraps Android runtime permission checks, requests and result handling for an Activity or support
 * Fragment host, plus a confirm/cancel dialog that can send the user to the app's system settings
 * page. requestPermissions asks only for permissions not yet granted, and runs the success action
 * at once when none are missing or the platform is below M. The host must later pass its
 * permission result data to onRequestPermissionsResultA, which picks the granted or denied action.
 * showDialog inflates a custom layout and routes its two buttons to a DialogClickListener, and
 * openAppDetails builds on it.
 */
package com.zoho.toollibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zoho.toollibrary.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * Check the permissions of the group are all permitted.
     */
    public static boolean isAllGranted(@NonNull Context context, @NonNull String[] permissions) {
        // Returns false at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Dynamic request permission.
     *
     * @param object      must be {@link android.support.v4.app.Fragment} or {@link Activity}.
     * @param onGranted   Actions after obtaining permission.
     */
    public static void requestPermissions(@NonNull Object object, @NonNull String[] permissions, int requestCode, Runnable onGranted) {
        // Below API 23 permissions are granted at install time, so there is nothing to request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only missing permissions are requested: with CAMERA granted and a location
            // permission missing, a call asking for both requests only the location permission.
            List<String> deniedPermissions = findDeniedPermissions(getActivity(object), permissions);
            if (!deniedPermissions.isEmpty()) {
                String[] denyPermissionArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                if (object instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) object, denyPermissionArray, requestCode);
                } else if (object instanceof Fragment) {
                    // The request is made through the fragment's host activity, so the result
                    // arrives at the activity's onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(((Fragment) object).getActivity(), denyPermissionArray, requestCode);
                } else {
                    throw new IllegalArgumentException(object.getClass().getName() + "is not supported!");
                }
            } else {
                // When everything is already granted, no request is sent and no result callback
                // follows, so onGranted must run here.
                if (onGranted != null) {
                    onGranted.run();
                }
            }
        } else {
            if (onGranted != null) {
                onGranted.run();
            }
        }

    }

    /**
     * Callback like onRequestPermissionsResult in fragment.
     *
     * @param object       must be {@link android.support.v4.app.Fragment} or {@link Activity}.
     * @param onGranted    Actions after obtaining permission.
     * @param onDenied     Actions after obtaining permission failed.
     */
    public static void onRequestPermissionsResultA(@NonNull Object object, String[] permissions, int[] grantResults, Runnable onGranted, Runnable onDenied) {
        // A null or empty results array counts as a denial.
        if (grantResults != null && grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<String>();
            boolean hasPermissionNeverAsk = false;
            Activity activity = getActivity(object);
            for (int i = 0; i< grantResults.length; i++) {
                // Any non-zero entry is a denial (0 is PERMISSION_GRANTED); permissions and
                // grantResults are read by the same index, so they must be parallel arrays of
                // equal length.
                if (grantResults[i] != 0) {
                    deniedPermissions.add(permissions[i]);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        // The flag is set only for a denied permission whose rationale the system
                        // says should be shown.
                        hasPermissionNeverAsk = true;
                    }
                }
            }

            // The flag is only set alongside a denial, so onGranted runs exactly when every entry
            // is 0; for results {0, -1} the second entry is denied and onDenied runs. Both
            // callbacks must be non-null.
            if (deniedPermissions.size() == 0 && !hasPermissionNeverAsk) {
                onGranted.run();
            } else {
                onDenied.run();
            }
        } else {
            onDenied.run();
        }
    }

    @NonNull
    public static List<String> findDeniedPermissions(Activity activity, @NonNull String... permissions) {
        // Keeps input order and any duplicates of permissions that are not granted.
        List<String> denyPermissions = new ArrayList<>();
        for (String value : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, value) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        } return denyPermissions;
    }

    @Nullable
    public static Activity getActivity(@NonNull Object object) {
        // Also returns null for a fragment that is not attached to an activity.
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else if (object instanceof Activity) {
            return ((Activity) object);
        }
        return null;
    }
    /**
     * Launch the application's details settings.
     */
    public static void openAppDetails(final Context context, String message, String confirm, String cancel) {
        showDialog(context, message, confirm, cancel, new DialogClickListener() {
            @Override
            public void onConfirm() {
                // Opens the system app-details screen for this package, addressed by a "package:"
                // URI carrying the app's package name.
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // NEW_TASK allows the launch from a non-Activity context; NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep the settings screen off the back stack and out of the
                // recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });

    }

    public interface DialogClickListener {
        void onConfirm();
        void onCancel();
    }

    public static void showDialog(final Context context, String message,String confirm, String cancel, final DialogClickListener listener) {
        // The dialog is created empty; its content view is supplied after show() below.
        final AlertDialog locationDialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflate = LayoutInflater.from(context);
        View dialogView = inflate.inflate(R.layout.dialog_a3_layout, null);
        Button leftButton = dialogView.findViewById(R.id.dialog_layout_01_button1);
        Button rightButton = dialogView.findViewById(R.id.dialog_layout_01_button2);
        TextView messageTv = dialogView.findViewById(R.id.dialog_layout_01_Text1);
        // The left button carries the cancel text and the right button the confirm text.
        leftButton.setText(cancel);
        rightButton.setText(confirm);
        messageTv.setText(message);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs; with a null listener the click
                // only closes it.
                locationDialog.dismiss();
                if(listener != null){
                    listener.onCancel();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
                if(listener != null){
                    listener.onConfirm();
                }
            }
        });
        // Back presses and outside touches cannot close the dialog, so only the two buttons
        // dismiss it.
        locationDialog.setCancelable(false);
        locationDialog.show();
        // Custom layout is set after show()
        locationDialog.setContentView(dialogView);
    }

}
