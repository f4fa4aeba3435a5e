/*
 * Checks, under Robolectric, the manifest entries that the system resolves by intent or by
 * metadata: the activity the launcher intent opens, that the receiver gets four playback actions
 * carrying the package prefix, that the job service is declared, and which class the cast
 * options-provider metadata names.
 */
package nl.solnelio.christmasradio;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.solnelio.christmasradio.firebasemsg.XRadioJobService;
import nl.solnelio.christmasradio.stream.service.YPYIntentReceiver;
import nl.solnelio.christmasradio.ypylibs.googlecast.YPYCastOptionProvider;

/**
 * What the system reads from the manifest: the launcher, the receiver's actions, the job service and the cast options.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void manifestDeclaresTheLauncherReceiverJobServiceAndCastOptions() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageManager pm = ctx.getPackageManager();
        String pkg = ctx.getPackageName();

        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity; if there is none it
        // returns null, and the test then fails with a NullPointerException.
        assertEquals(XRadioSplashActivity.class.getName(),
                pm.getLaunchIntentForPackage(pkg).getComponent().getClassName());
        for (String action : new String[] {pkg + ".action.ACTION_TOGGLE_PLAYBACK", pkg + ".action.ACTION_NEXT",
                pkg + ".action.ACTION_PREVIOUS", pkg + ".action.ACTION_STOP"}) {
            // The query is limited to this package and only the first matching receiver is
            // checked; the action is the assertion message, so a failure names it.
            assertEquals(action, YPYIntentReceiver.class.getName(), pm.queryBroadcastReceivers(
                    new Intent(action).setPackage(pkg), 0).get(0).activityInfo.name);
        }
        // getServiceInfo throws NameNotFoundException when the service is not declared, and that
        // throw is the assertion here.
        pm.getServiceInfo(new ComponentName(ctx, XRadioJobService.class), 0);
        // Metadata is filled only when GET_META_DATA is asked for; without the flag metaData would
        // be null.
        assertEquals(YPYCastOptionProvider.class.getName(), pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"));
    }
}
