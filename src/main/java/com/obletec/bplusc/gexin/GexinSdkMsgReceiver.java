package com.obletec.bplusc.gexin;

/**
 * Stand-in for the push service's (Getui) state as the app sees it: whether its SDK started and
 * whether this client is bound to a push id. No push service runs here, so both stay false.
 */
public final class GexinSdkMsgReceiver
{
    public static boolean sdkInitialized = false;

    public static boolean clientBound = false;

    private GexinSdkMsgReceiver()
    {
    }
}
