/*
 * Robolectric tests of MainActivity. One test drives its download helpers through a shadowed
 * DownloadManager, from a running download to the install Intent. The other checks that the
 * open_target extra from a launch or a new Intent is trimmed and kept in preferences. A custom
 * shadow adds isNull to the download cursor.
 */
package pro.ixveno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.NullAwareDownloadManager.class)
public class MainActivityTest {

    /** Robolectric's download cursor lacks isNull, which a device's cursor has. */
    @Implements(DownloadManager.class)
    public static class NullAwareDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public boolean isNull(int column) {
                    return getString(column) == null;
                }
            };
        }
    }

    @Test
    public void downloadIsQueriedThenInstalled() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long id = activity.enqueueDownload("http://localhost/app.apk", "app.apk", "Обновление");
        DownloadManager.Request request = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(200);
        shadowOf(request).setBytesSoFar(50);
        // With 50 of 200 bytes fetched, the progress is 50 * 100 / 200 = 25 and the status is
        // running.
        Map<String, Object> status = activity.queryDownload(id);
        assertEquals("running", status.get("status"));
        assertEquals(25, status.get("progress"));
        // An unfinished download must not open an installer.
        assertFalse(activity.openDownloadedApk(id));
        // An id that was never enqueued reports not_found rather than failing.
        assertEquals("not_found", activity.queryDownload(id + 1).get("status"));

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // After success, localUri gives the APK path, but nothing has been written there, so
        // opening still fails until the file is created.
        File apk = new File(Uri.parse((String) activity.queryDownload(id).get("localUri")).getPath());
        assertFalse(activity.openDownloadedApk(id));
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // A successful status and an existing file together start the install Intent.
        assertTrue(activity.openDownloadedApk(id));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is offered through the app's FileProvider authority under a downloads path, not
        // as a file Uri.
        assertEquals("content://pro.ixveno.app.fileprovider/downloads/app.apk", install.getData().toString());
    }

    @Test
    public void launchTargetIsSaved() {
        // The spaces around the extra are trimmed before it is saved.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("open_target", " schedule ")).setup();
        SharedPreferences launch = main.get().getSharedPreferences("pro.ixveno.app.launch", Context.MODE_PRIVATE);
        assertEquals("schedule", launch.getString("launch_target", null));
        // Later Intents to the running activity also update the saved target.
        main.newIntent(new Intent().putExtra("open_target", "steps"));
        // A blank target is not saved, so the earlier steps remains.
        main.newIntent(new Intent().putExtra("open_target", " "));
        assertEquals("steps", launch.getString("launch_target", null));
    }
}
