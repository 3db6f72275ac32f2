/*
 * Tests the launcher's app grid under Robolectric and provides static helpers, also used by
 * AppDetailActivityTest, that register fake packages with the shadow PackageManager, start
 * MainActivity through the manifest's launch intent and find a grid row by package name. Packages
 * must be installed before launch, because MainActivity reads the package list only in onCreate.
 */
package com.lanvezo.xjcapktool.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvezo.xjcapktool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest {

    static void install(String label, String packageName, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Every fake package gets version 2.1, which the expected version strings in both test
        // classes depend on.
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // A null apk leaves sourceDir null for tests that never read the package file. The detail
        // tests pass a real signed APK so its signature and bytes can be read.
        info.applicationInfo.sourceDir = apk == null ? null : apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts the launcher activity that the manifest names and returns its grid. */
    static GridView launch() {
        // Resolving the launch intent, instead of building one by class, checks that the manifest
        // really names MainActivity as the launcher.
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs the posted fragment commit so the grid exists before findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.id_gridview);
    }

    static View item(GridView grid, String packageName) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no convertView. null comes back when
            // no row shows packageName.
            View view = grid.getAdapter().getView(i, null, grid);
            if (text(view, R.id.id_app_packname).equals(packageName)) return view;
        }
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsInstalledApps() {
        install("Notes", "com.sample.notes", null);
        View item = item(launch(), "com.sample.notes");
        assertEquals("Notes", text(item, R.id.id_app_name));
        assertEquals("版本号：2.1", text(item, R.id.id_app_version));
    }

    @Test
    public void searchFiltersByNameOrPackageIgnoringCaseAndEmptyRestores() {
        install("Notes", "com.sample.notes", null);
        install("Camera", "org.example.cam", null);
        GridView grid = launch();
        // The count covers every package the environment holds, not just the two installed here,
        // so the restore check compares against this number rather than 2.
        int all = grid.getAdapter().getCount();
        TextView search = ((Activity) grid.getContext()).findViewById(R.id.id_search_view);

        // The upper-case query still matches the label "Notes", which shows that case is ignored;
        // the matched part must also carry a red span.
        search.setText("NOTES");
        assertEquals(1, grid.getAdapter().getCount());
        Spanned name = (Spanned) ((TextView) item(grid, "com.sample.notes").findViewById(R.id.id_app_name)).getText();
        ForegroundColorSpan red = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, red.getForegroundColor());
        // The span covers exactly the matched text, here the whole label, because "NOTES" matches
        // all five letters.
        assertEquals("Notes", name.subSequence(name.getSpanStart(red), name.getSpanEnd(red)).toString());

        // "example" appears only in the package name org.example.cam, so this checks matching by
        // package name.
        search.setText("example");
        assertEquals(1, grid.getAdapter().getCount());
        assertNotNull(item(grid, "org.example.cam"));

        // An empty query must bring back the full list.
        search.setText("");
        assertEquals(all, grid.getAdapter().getCount());
    }
}
