/*
 * Formats durations as minutes and seconds separated by a colon, from milliseconds or from
 * seconds, padding each field below 10 with a zero.
 */
package com.obletec.bplusc.reader.listeningbook;

public final class TimeFormatter {
	public static int sCounter = 0;
	/**
	 * Formats the given time into a human readable string.
	 * [MM:SS]
	 * @param time Time in milliseconds
	 * @return Human readable string
	 */
	public static String formatMillis(long time) {
		String result = "00:00";
		// Negative input gives 00:00. Minutes are not wrapped at 60: 125000 ms is 2 min 5 s,
		// giving "02:05", while 3600000 ms gives "60:00".
		if(time >= 0) {
			StringBuffer sb = new StringBuffer();
			long minutes = time / 60000;
			sb.append(minutes < 10 ? "0" + minutes : minutes).append(":");
			long seconds = (time % 60000) / 1000;
			sb.append(seconds < 10 ? "0" + seconds : seconds);
			result = sb.toString();
		}
		return result;
	}

    public static String formatSeconds(final long time)
    {
        // The cast applies before dividing, so time is first narrowed to int; 125 gives "02:05",
        // and 0 keeps the default "00:00".
        final int minutes = (int)time / 60;
        final int seconds = (int)time % 60;
        
        String result = "00:00";
        if((minutes != 0)||(seconds != 0))
        {
            String second = (seconds < 10 ? "0" + seconds : "" + seconds);
            String minute = (minutes < 10 ? "0" + minutes : "" + minutes);
            result = minute+":"+second;
        }
        return result;
    }
    
    /**
     * Same computation as formatSeconds, so it returns the same string for every input.
     */
    public static String formatSecondsAlt(final long time){
    	final int minutes = (int)time / 60;
        final int seconds = (int)time % 60;
        
        String result = "00:00";
        if((minutes != 0)||(seconds != 0))
        {
            String second = (seconds < 10 ? "0" + seconds : "" + seconds);
            String minute = (minutes < 10 ? "0" + minutes : "" + minutes);
            result = minute+":"+second;
        }
        return result;
    }
}
