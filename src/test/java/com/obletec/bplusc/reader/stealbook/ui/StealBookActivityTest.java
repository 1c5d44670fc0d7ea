/*
 * Runs the radar screen: it locates the device and stores the position on the stub server. It
 * shows the nearest eight readers by distance, opens their shelves and the guest list, and
 * searches again after a shake. It also copes with an expired session or no location, and resets
 * the visit count when left. Location, the accelerometer, vibration, sound and connectivity are
 * all driven through Robolectric shadows.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.login.VisitCountManager;
import com.obletec.bplusc.stubserver.StealBookRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 1, 2 and 6: the radar locates the device, shows the nearest readers, searches again on a
 * shake and resets the visit count when left.
 */
@RunWith(RobolectricTestRunner.class)
public class StealBookActivityTest
{
    private StealWorld world;
    private LocationManager locationManager;
    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception
    {
        world = new StealWorld();
        Context context = world.context;
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // Each media source reports 300 ms and no preparation delay. The shake sound is therefore
        // over well within the one second idled later, when mediaPlayer is expected to be null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // With the device at 39.9 and about 111 km per degree of latitude, the gaps give the
        // expected labels. For example, 0 means right here, 0.001 is 111 m, 0.0045 is 500 m,
        // 0.0225 is 2.5 km shown as 2, and 0.2 is 22 km. At about 33 km, 40.2 comes ninth and is
        // left out.
        double[] latitudes = {39.9, 39.9045, 39.9225, 40.1, 39.91, 39.901, 39.87, 39.95, 40.2};
        for (int i = 0; i < latitudes.length; i++)
        {
            StealBookRequests.Reader reader = world.reader("near" + i, "1390000000" + i, "reader" + i, latitudes[i]);
            world.book(reader, "c" + i, "book" + i);
        }
        // near3, at 40.1, gets a nickname shaped like a phone number, and near5, at 39.901, an
        // empty one. Each row is expected to show seven characters and an asterisk, the empty one
        // taken from its number.
        world.area.readers.get(world.server.state.findUser("near3")).nickName = "13912345678";
        world.area.readers.get(world.server.state.findUser("near5")).nickName = "";
        // Three visits make the guest count read three visitors and give the leaving test a count
        // to reset.
        world.me.visitCount = 3;
        world.signIn();
    }

    @After
    public void tearDown()
    {
        world.server.stop();
    }

    private ActivityController<StealBookActivity> radarAt(double latitude) throws Exception
    {
        // The activity is set up first and only then given a fix, so its search starts from the
        // simulated place.
        ActivityController<StealBookActivity> radar = Robolectric.buildActivity(StealBookActivity.class).setup();
        locate(LocationManager.NETWORK_PROVIDER, latitude);
        return radar;
    }

    private void locate(String provider, double latitude)
    {
        Location here = new Location(provider);
        here.setLatitude(latitude);
        here.setLongitude(116.4);
        shadowOf(locationManager).simulateLocation(here);
    }

    private static RelativeLayout users(StealBookActivity radar)
    {
        return (RelativeLayout) radar.findViewById(R.id.nearby_users_layout);
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void shake()
    {
        // Two seconds of main-looper time pass before each event. The reading of 30 on one axis is
        // about three times gravity's 9.8.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf((SensorManager) world.context.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {30f, 0f, 0f}).build());
    }

    @Test
    public void radarShowsTheNearestEightSortedAndOpensTheirShelvesAndTheGuests() throws Exception
    {
        StealBookActivity radar = radarAt(39.9).get();
        StealWorld.until(() -> users(radar).getChildCount() == 8);

        String[] distances = new String[8];
        for (int i = 0; i < 8; i++)
        {
            distances[i] = text(users(radar).getChildAt(i), R.id.user_distance);
        }
        assertEquals(Arrays.asList("就在身边", "111米", "500米", "1公里", "2公里", "3公里", "5公里", "22公里"),
            Arrays.asList(distances));
        // Child 1 is near5 and child 7 is near3, the two readers with unusual nicknames, placed by
        // distance.
        assertEquals("1390000*", text(users(radar).getChildAt(1), R.id.user_name));
        assertEquals("1391234*", text(users(radar).getChildAt(7), R.id.user_name));
        assertEquals("\u300abook0\u300b", text(users(radar).getChildAt(0), R.id.user_first_book_name));
        assertEquals(1, radar.userList.size());
        // The server saw one search starting at 1 and stored the device latitude as the signed-in
        // reader's position.
        assertEquals(Arrays.asList("1"), world.area.searchStarts);
        assertEquals(Double.valueOf(39.9), world.area.readers.get(world.me).latitude);

        assertEquals(View.VISIBLE, radar.findViewById(R.id.guest_count_layout).getVisibility());
        assertEquals("3位访客", text(radar.findViewById(R.id.guest_count_layout), R.id.guest_count_view));
        radar.findViewById(R.id.guest_count_layout).performClick();
        assertEquals(GuestListActivity.class.getName(),
            shadowOf(radar).getNextStartedActivity().getComponent().getClassName());

        // Child 2 is near1, at 500 m. Its shelf intent carries that reader's nickname, distance
        // label and number.
        users(radar).getChildAt(2).performClick();
        Intent shelf = shadowOf(radar).getNextStartedActivity();
        assertEquals(OthersBookShelfActivity.class.getName(), shelf.getComponent().getClassName());
        assertEquals("reader1", shelf.getStringExtra("othersName"));
        assertEquals("500米", shelf.getStringExtra("distance"));
        assertEquals("13900000001", shelf.getStringExtra("msisdn"));
    }

    @Test
    public void shakePlaysVibratesLocatesAgainAndSearchesFromTheNewPlace() throws Exception
    {
        StealBookActivity radar = radarAt(39.9).get();
        StealWorld.until(() -> users(radar).getChildCount() == 8);
        assertEquals("就在身边", text(users(radar).getChildAt(0), R.id.user_distance));

        shake();
        // A shake is expected to vibrate for 400 ms and start the sound. After the fix at 39.945,
        // the searches run from 1, 17 and 1, and the nearest reader is at 39.95, 0.005 degrees or
        // about 556 m away.
        assertEquals(400, shadowOf((Vibrator) world.context.getSystemService(Context.VIBRATOR_SERVICE))
            .getMilliseconds());
        assertTrue(radar.mediaPlayer.isPlaying());
        locate(LocationManager.NETWORK_PROVIDER, 39.945);
        StealWorld.until(() -> world.area.searchStarts.size() == 3 && users(radar).getChildCount() == 8);
        assertEquals(Arrays.asList("1", "17", "1"), world.area.searchStarts);
        assertEquals(Double.valueOf(39.945), world.area.readers.get(world.me).latitude);
        assertEquals("556米", text(users(radar).getChildAt(0), R.id.user_distance));
        assertEquals(17, radar.requestStart);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(radar.mediaPlayer);

        // With no active network, a shake gives the network-error toast and no further search
        // reaches the server.
        shadowOf((ConnectivityManager) world.context.getSystemService(Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(null);
        shake();
        assertEquals(radar.getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(3, world.area.searchStarts.size());
    }

    @Test
    public void expiredSignInSignsInAgainAndSearches() throws Exception
    {
        // Sessions expire before the radar opens. Its search is expected to raise a dialog whose
        // positive button leads back to a full list of eight.
        world.server.state.expireSessions();
        StealBookActivity radar = radarAt(39.9).get();
        StealWorld.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StealWorld.until(() -> users(radar).getChildCount() == 8);
    }

    @Test
    public void withoutLocationAShakeLocatesAgain() throws Exception
    {
        // With both providers off, the radar gives the no-location toast. Once GPS is enabled, a
        // shake locates again, and a GPS fix fills the list.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        StealBookActivity radar = Robolectric.buildActivity(StealBookActivity.class).setup().get();
        assertEquals(radar.getString(R.string.no_locate_text), ShadowToast.getTextOfLatestToast());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shake();
        locate(LocationManager.GPS_PROVIDER, 39.9);
        StealWorld.until(() -> users(radar).getChildCount() == 8);
    }

    @Test
    public void leavingResetsTheVisitCountOnTheServer() throws Exception
    {
        ActivityController<StealBookActivity> radar = radarAt(39.9);
        assertEquals(3, VisitCountManager.getInstance().visitCount);
        // Back, then the rest of the lifecycle, clears the local count at once and the server's
        // count shortly after, so the server's count is polled.
        radar.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        radar.pause().stop().destroy();
        assertEquals(0, VisitCountManager.getInstance().visitCount);
        StealWorld.until(() -> world.me.visitCount == 0);
    }
}
