/*
 * Splash-screen base that, on its first resume, checks Google Play services and then a storage
 * directory before handing over to the subclass through onPermissionGranted. Subclasses supply the
 * view binding, the storage directory and the permission list. The permissionRequested flag keeps
 * onResume from rerunning the check, and it is cleared when an error dialog or the storage
 * settings open so the check repeats when the user returns. Back is swallowed, and
 * handleBackPressed here finishes the activity, which the error paths use to leave.
 */
package nl.solnelio.christmasradio.ypylibs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;

import nl.solnelio.christmasradio.R;

import unnamed.DeviceUtils;
import unnamed.NetworkUtils;

public abstract class YPYSplashActivity<T extends ViewBinding> extends YPYFragmentActivity {

    public static final String TAG = YPYSplashActivity.class.getSimpleName();
    /**
     * Clearing it stops onResume from starting the checks.
     */
    public boolean checkOnResume = true;
    protected T binding;

    private boolean permissionRequested;

    private void checkPlayServices() {
        final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        try {
            int status = api.isGooglePlayServicesAvailable(this);
            if (status == ConnectionResult.SUCCESS) {
                checkStoragePermission();
            } else {
                // A resolvable error shows the Play services dialog with request code 1000 and
                // clears the flag; any other error shows its text and finishes.
                if (api.isUserResolvableError(status)) {
                    permissionRequested = false;
                    api.showErrorDialogFragment(this, status, 1000);
                } else {
                    showToast(api.getErrorString(status));
                    handleBackPressed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag first so the check reruns on return from settings.
     */
    private void openStorageSettings() {
        permissionRequested = false;
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS);
        startActivityForResult(intent, 0);
    }

    private void checkStoragePermission() {
        // A null directory offers the settings screen, and declining finishes the activity.
        if (getStorageDir() == null) {
            createConfirmDialog(-1, R.string.title_permission_denied, R.string.error_directories_permission_denied, R.string.yes, getString(R.string.confirm_open_settings), () -> openStorageSettings(), () -> handleBackPressed()).show();
        } else {
            onPermissionGranted();
        }
    }

    public abstract File getStorageDir();

    public abstract void onPermissionGranted();

    public abstract String[] getRequiredPermissions();

    protected abstract T createBinding();

    @Override
    public boolean handleBackPressed() {
        // Replaces the base's fragment dispatch: every caller here means leave, so it always
        // finishes and returns true.
        onBeforeExit();
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding becomes the content before applyRtlLayout changes the window's layout
        // direction.
        binding = createBinding();
        setContentView(binding.getRoot());


        applyRtlLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing back keeps the base's exit dialog and fragment handling from running here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 matches the code requestStoragePermission uses. On grant the storage check reruns;
        // on denial or an exception, a toast shows and the activity finishes.
        if (requestCode == 1001) {
            try {
                if (NetworkUtils.allGranted(grantResults)) {
                    checkStoragePermission();
                } else {
                    // not allowed by android user
                    onPermissionDenied();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onPermissionDenied();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!permissionRequested) {
            if (checkOnResume) {
                permissionRequested = true;
                checkPlayServices();
            }
        }
    }

    public void onPermissionDenied() {
        showToastRes(R.string.info_permission_denied);
        handleBackPressed();
    }

    public void requestStoragePermission() {
        try {
            // Requests only when DeviceUtils.needsRuntimePermissions() is true and a listed
            // permission is missing.
            if (DeviceUtils.needsRuntimePermissions()) {
                if (!NetworkUtils.hasPermissions(this, getRequiredPermissions())) {
                    ActivityCompat.requestPermissions(this, getRequiredPermissions(), 1001);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
