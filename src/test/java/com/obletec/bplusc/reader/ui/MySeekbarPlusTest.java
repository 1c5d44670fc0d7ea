/*
 * Robolectric tests check MySeekbarPlus touch handling. Each test builds a bar from an attribute
 * set, gives it width and padding through layout, and feeds it synthetic MotionEvents through
 * onTouchEvent. It then checks the progress and the order of listener calls.
 */
package com.obletec.bplusc.reader.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.briremex.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySeekbarPlusTest
{
    /**
     * Down time and event time are the same, and y is fixed at 5, inside the 20-px height.
     */
    private static MotionEvent touch(int action, float x)
    {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, 5, 0);
    }

    @Test
    public void tapAndDragMoveProgressAndReportToListener()
    {
        MySeekbarPlus bar = new MySeekbarPlus(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.seekbarThumbOffset, "3px").build());
        // The seekbarThumbOffset attribute "3px" is read into the thumb offset.
        assertEquals(3, bar.getThumbOffset());
        ShapeDrawable thumb = new ShapeDrawable();
        thumb.setIntrinsicWidth(20);
        bar.setThumb(thumb);
        bar.setPadding(10, 0, 10, 0);
        bar.setMax(100);
        // With 10 px of padding on each side of 300 px, the track spans 280 px. x=150 is 140 px
        // in, half the track, so progress is 50 of 100.
        bar.layout(0, 0, 300, 20);
        final List<String> events = new ArrayList<String>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onStartTrackingTouch(SeekBar s) { events.add("start"); }
            public void onProgressChanged(SeekBar s, int p, boolean user) { events.add("p" + p); }
            public void onStopTrackingTouch(SeekBar s) { events.add("stop"); }
        });

        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 150));
        assertEquals(50, bar.getProgress());

        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 280));
        // An up event at 400 lies past the track's right end, and progress ends at the maximum,
        // 100. No progress change is reported for the move to 280; only p100 appears for this
        // gesture.
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 400));
        assertEquals(100, bar.getProgress());
        assertEquals("[start, p50, stop, start, p100, stop]", events.toString());
    }

    @Test
    public void barWithoutAThumbAttributeSeeksOnATap()
    {
        MySeekbarPlus bar = new MySeekbarPlus(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        bar.setPadding(0, 0, 0, 0);
        bar.setMax(100);
        bar.layout(0, 0, 300, 20);
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 150));
        assertEquals(50, bar.getProgress());
    }
}
