// Stand-in for the device: runs the app in Robolectric from MainActivity against the API replacement
// (ApiServer, serving the channel file given as the first argument) and prints what each page shows.
package apiserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvidex.apps.livestreamingapp.MainActivity;
import com.elvidex.apps.livestreamingapp.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AppLauncher {
    public static void main(String[] args) {
        // a system property reaches the sandbox, which loads the classes anew
        System.setProperty("channels", args[0]);
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts MainActivity and runs the main looper until the channel list has come or failed. */
    public static MainActivity start() throws InterruptedException {
        return start(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** The same for a MainActivity whose lifecycle the caller drives. */
    public static MainActivity start(ActivityController<MainActivity> screen) throws InterruptedException {
        MainActivity activity = screen.get();
        View loading = activity.findViewById(R.id.main_progressBar);
        long end = System.currentTimeMillis() + 10_000;
        while (loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    /** Turns to a page and gives its root view. */
    public static View showPage(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.main_viewPager);
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView();
    }

    /** The texts a view shows: the tiles' channel names, or the page's message. */
    public static List<String> shownText(View view) {
        List<String> shown = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return shown;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.addAll(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown;
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w1080dp-h4000dp")
    public static class Device {
        @Test
        public void run() throws Exception {
            ApiServer server = ApiServer.serving(Paths.get(System.getProperty("channels")));
            System.setProperty("api.base", server.base());
            MainActivity activity = start();
            FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.main_viewPager)).getAdapter();
            if (pages == null) {
                throw new AssertionError("the channel list did not arrive");
            }
            for (int i = 0; i < pages.getCount(); i++) {
                System.out.println("[" + pages.getPageTitle(i) + "] " + String.join(" | ", shownText(showPage(activity, i))));
            }
            server.stop();
        }
    }
}
