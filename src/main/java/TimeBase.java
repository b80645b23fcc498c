import java.util.Locale;

/**
 * One time value, held as an int in hundredths of a second: 180000 is the 30-minute broadcast.
 * A TimeBase never changes, so the same object can sit in several vectors.
 */
public class TimeBase {
    private final int time;
    
    public TimeBase(int time)
    {
        this.time = time;
    }
    
    /**
     * Reads a time from one of the input files. The src_sgm references give a clock time
     * "HH:MM:SS.cc"; the submissions, clipping points and alignment give seconds with decimals,
     * "297.5" or "-3".
     */
    public TimeBase(String text, String source)
    {
        String[] clock = text.trim().split(":");
        int seconds = (int)Math.round(Double.parseDouble(clock[clock.length-1])*100);
        if(source.equals("src_sgm"))
            seconds += (Integer.parseInt(clock[0])*3600 + Integer.parseInt(clock[1])*60)*100;
        this.time = seconds;
    }
    
    public int getint()
    {
        return time;
    }
    
    public TimeBase add(TimeBase other)
    {
        return new TimeBase(time + other.time);
    }
    
    /*this time minus the other*/
    public TimeBase getDifferenceBetween(TimeBase other)
    {
        return new TimeBase(time - other.time);
    }
    
    /*seconds with two decimals: "297.50"*/
    public String toString()
    {
        return String.format(Locale.US, "%.2f", time/100.0);
    }
    
    /*clock time "HH:MM:SS", hundredths dropped*/
    public String toHHMMssString()
    {
        return String.format("%02d:%02d:%02d", time/360000, time/6000%60, time/100%60);
    }
}
