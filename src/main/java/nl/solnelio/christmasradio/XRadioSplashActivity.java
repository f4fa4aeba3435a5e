package nl.solnelio.christmasradio;

import android.content.Intent;

import java.io.File;

import nl.solnelio.christmasradio.ypylibs.activity.YPYSplashActivity;

import unnamed.AppSettings;
import unnamed.Executors;
import unnamed.SplashBinding;

/**
 * The launcher. Once the checks of YPYSplashActivity pass, the settings and the first lists load in
 * the background, then the main screen of the app's mode opens.
 */
public class XRadioSplashActivity extends YPYSplashActivity<SplashBinding> {

    // The app keeps its data in its private files directory, which needs no permission.
    @Override
    public File getStorageDir() {
        return getFilesDir();
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    protected SplashBinding createBinding() {
        return SplashBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onPermissionGranted() {
        Executors.getInstance().backgroundThread().execute(() -> {
            AppSettings settings = AppSettings.getInstance(this);
            settings.getStations(5);
            boolean singleRadio = settings.isSingleRadio();
            if (singleRadio) {
                settings.getStations(9);
            }
            Executors.getInstance().mainThread().execute(() -> {
                startActivity(new Intent(this, singleRadio ? XSingleRadioMainActivity.class : XMultiRadioMainActivity.class));
                finish();
            });
        });
    }
}
