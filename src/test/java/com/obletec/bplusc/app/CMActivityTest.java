/*
 * Checks that each title-bar button in the single_title layout reaches the matching click handler
 * of a CMActivity subclass. TitledActivity adds the name of each handler it receives to calls. The
 * test clicks the nine button ids in a fixed order and compares the recorded names in that same
 * order, then checks how many activities CMActivity.activityList holds.
 */
package com.obletec.bplusc.app;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.Window;

import com.briremex.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CMActivityTest
{
    /**
     * Public and static, so Robolectric can create it by reflection like any activity.
     */
    public static class TitledActivity extends CMActivity
    {
        final List<String> calls = new ArrayList<String>();

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            // The feature request has to come before super.onCreate and setContentView, because
            // Android refuses window features once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.single_title);
        }

        @Override
        public void onBackClickListener() { calls.add("back"); }
        @Override
        public void onBookStoreClickListener() { calls.add("bookstore"); }
        @Override
        public void onCatalogClickListener() { calls.add("catalog"); }
        @Override
        public void onListeningClickListener() { calls.add("listening"); }
        @Override
        public void onMenuClickListener() { calls.add("menu"); }
        @Override
        public void onSearchClickListener() { calls.add("search"); }
        @Override
        public void onSettingClickListener() { calls.add("setting"); }
        @Override
        public void onWeatherClickListener() { calls.add("weather"); }
        @Override
        public void onWlanRegistClickListener() { calls.add("wlan"); }
    }

    @Test
    public void eachTitleBarButtonReachesItsHandler()
    {
        TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().get();
        int[] ids = { R.id.title_bar_back, R.id.title_bar_bookstore, R.id.title_bar_catalog,
                R.id.title_bar_listening, R.id.title_bar_menu, R.id.title_bar_search,
                R.id.title_bar_setting, R.id.title_bar_weather, R.id.title_bar_wlan };
        for (int id : ids)
        {
            // The click order matches the expected list below, so a handler wired to the wrong
            // button shows up as a mismatch in the list.
            activity.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList("back", "bookstore", "catalog", "listening", "menu", "search",
                "setting", "weather", "wlan"), activity.calls);
        // Exactly one activity is registered after setup, the one built here.
        assertEquals(1, CMActivity.activityList.size());
    }
}
