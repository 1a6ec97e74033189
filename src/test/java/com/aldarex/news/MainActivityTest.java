package com.aldarex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldarex.news.fragment.HomeFragment;
import com.aldarex.news.fragment.Person2Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsSwitchWithOneTapAndIgnoreRepeats() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView home = activity.findViewById(R.id.tv_main);
        TextView person = activity.findViewById(R.id.tv_person);
        assertEquals("首页", home.getText().toString());
        assertTrue(home.isSelected());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("mainFragment") instanceof HomeFragment);

        person.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment personFragment = activity.getSupportFragmentManager().findFragmentByTag("personFragment");
        assertTrue(personFragment instanceof Person2Fragment);
        assertTrue(personFragment.isVisible());
        assertTrue(person.isSelected());
        assertFalse(home.isSelected());

        person.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(personFragment, activity.getSupportFragmentManager().findFragmentByTag("personFragment"));
        assertTrue(person.isSelected());
    }
}
