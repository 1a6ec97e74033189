/*
 * Checks MainActivity's bottom tabs, its double-back exit, the theme taken from a stored
 * preference, and the list-setup helpers used by an activity and a fragment. The exit path calls
 * System.exit, which NoExit turns into a SecurityException so the test can observe it and keep
 * running. The previous security manager is restored in finally, so later tests run as before.
 */
package com.aldarex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldarex.news.fragment.HomeFragment;
import com.aldarex.news.fragment.LatestArticleFragment;
import com.aldarex.news.fragment.Person2Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {
    @Test
    public void tabsSwitchWithOneTapAndIgnoreRepeats() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView home = activity.findViewById(R.id.tv_main);
        TextView person = activity.findViewById(R.id.tv_person);
        assertEquals("首页", home.getText().toString());
        assertTrue(home.isSelected());
        // The home fragment is already attached under its tag right after setup, before any tap.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("mainFragment") instanceof HomeFragment);

        person.performClick();
        // Fragment transactions commit through the main looper, so the looper is idled before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment personFragment = activity.getSupportFragmentManager().findFragmentByTag("personFragment");
        assertTrue(personFragment instanceof Person2Fragment);
        assertTrue(personFragment.isVisible());
        assertTrue(person.isSelected());
        assertFalse(home.isSelected());

        person.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the already-selected tab keeps the same instance under the tag instead of
        // creating a new one.
        assertSame(personFragment, activity.getSupportFragmentManager().findFragmentByTag("personFragment"));
        assertTrue(person.isSelected());
    }

    @Test
    public void backOnceHintsAndBackTwiceWithinTwoSecondsExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only shows the hint toast and leaves the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.info_tishi_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            // This press comes well within two seconds of the first, so it goes on to call
            // System.exit(0), which reaches the test as the exception.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the second press should exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The activity is marked finishing even though the exit call threw.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themePreferenceOneIsLightAndAnyOtherNight() {
        // With no stored theme, the window background resolves to opaque white. After storing 2, a
        // newly built activity resolves to a dark gray instead.
        assertEquals(0xFFFFFFFF, windowBackground(Robolectric.buildActivity(MainActivity.class).setup().get()));
        PreferenceStore.putInt("theme", 2);
        assertEquals(0xFF1E1E1E, windowBackground(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void listSetupsAddTheirDecorationOnceAndFollowTheOrientationFlag() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setId(R.id.recyclerView);
        activity.setContentView(grid);
        // The content view is replaced by a bare RecyclerView with the id R.id.recyclerView, and
        // the helper is expected to add exactly one decoration.
        activity.setupDefaultGridRecyclerView(null, new RecyclerView.ItemDecoration() {
        }, 2);
        assertEquals(1, grid.getItemDecorationCount());

        // Passing false for the flag must give a vertical, non-reversed LinearLayoutManager.
        RecyclerView list = new LatestArticleFragment().setupOrientedRecyclerView(new RecyclerView(activity), null, null, false);
        assertEquals(RecyclerView.VERTICAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());
        assertFalse(((LinearLayoutManager) list.getLayoutManager()).getReverseLayout());
    }

    /**
     * With resolveRefs set, a plain-color background reference is followed, so data holds the ARGB
     * value itself.
     */
    private static int windowBackground(MainActivity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.data;
    }

    /** Turns System.exit into an exception, so the test runner survives the app's exit. */
    private static class NoExit extends SecurityManager {
        /**
         * Permitting every other check keeps the substituted security manager from blocking
         * anything else the test does.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // The status goes into the message so the test can check that exit was called with 0.
            throw new SecurityException("exit " + status);
        }
    }
}
