package com.obletec.bplusc;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, so replies from the request threads arrive.
 */
public final class TestWait
{
    private TestWait()
    {
    }

    public static void until(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }
}
