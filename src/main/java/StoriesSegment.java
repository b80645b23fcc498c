import java.util.Vector;

/**
 * The stories of one video, from a reference (TruthData) or a submission (VideoSubmission). A
 * story is a Vector [TimeBase begin, TimeBase end, String type]; boundary i closes story i-1.
 */
public abstract class StoriesSegment {
    Vector segmentation = new Vector();
    Vector segmentationBeforeClipping = new Vector();
    Vector clippingPoints = new Vector(); // entries [String video name, TimeBase begin, TimeBase end]
    TimeBase offsetAnalogMinusDigital = new TimeBase(0);
    TimeBase lengthVideo = new TimeBase(180000); // the whole 30 minutes until the clipping points give it
    boolean treated;
    // stories cut away by the clipping, boundaries found, inserted and deleted, typed story pieces
    Vector clippedSub = new Vector();
    Vector clippedRef = new Vector();
    Vector match = new Vector();
    Vector insertion = new Vector();
    Vector deletion = new Vector();
    Vector matchType = new Vector();
    Vector nomatchType = new Vector();
    Vector missingType = new Vector();
    
    public abstract String getVideoFileName();
    
    public void addOneStory(TimeBase begin, TimeBase end, String type)
    {
        Vector story = new Vector();
        story.add(begin);
        story.add(end);
        story.add(type);
        segmentation.add(story);
    }
    
    public int getNumberOfStories()
    {
        return segmentation.size();
    }
    
    public int getBeginTimeStory(int i)
    {
        return ((TimeBase)((Vector)segmentation.get(i)).get(0)).getint();
    }
    
    public int getEndTimeStory(int i)
    {
        return ((TimeBase)((Vector)segmentation.get(i)).get(1)).getint();
    }
    
    public String getType(int i)
    {
        return (String)((Vector)segmentation.get(i)).get(2);
    }
    
    public int getNumberOfBoundaries()
    {
        return getNumberOfStories();
    }
    
    /*boundaries run from 1 to the count inclusive*/
    public int getTimeOfBoundary(int i)
    {
        return getEndTimeStory(i-1);
    }
    
    /*summed length of the stories of one type*/
    public int getTotalTimeOneStory(String type)
    {
        int result = 0;
        for(int i=0;i<getNumberOfStories();i++)
        {
            if(getType(i).equals(type))
                result += getEndTimeStory(i) - getBeginTimeStory(i);
        }
        return result;
    }
    
    public Vector invertStoriesSegment(Vector stories)
    {
        Vector result = new Vector();
        for(int i=stories.size()-1;i>=0;i--)
            result.add(stories.get(i));
        return result;
    }
    
    /*the clipping points of this video, or an empty Vector when the data file has none*/
    public Vector searchClippingPoints()
    {
        for(int i=0;i<clippingPoints.size();i++)
        {
            Vector points = (Vector)clippingPoints.get(i);
            if(((String)points.get(0)).equals(getVideoFileName()))
                return points;
        }
        return new Vector();
    }
    
    /*the end clipping point; a video unknown to the data file is taken as the whole 30 minutes*/
    public TimeBase getMPEG1Length()
    {
        Vector points = searchClippingPoints();
        if(points.size()>0)
            return (TimeBase)points.get(2);
        return new TimeBase(180000);
    }
    
    public TimeBase getVideoLength()
    {
        return lengthVideo;
    }
    
    /*what StoryTree lists, indices 0 to 4*/
    public Vector returnResultStoryDistribution()
    {
        Vector result = new Vector();
        result.add(matchType);
        result.add(nomatchType);
        result.add(missingType);
        result.add(clippedRef);
        result.add(clippedSub);
        return result;
    }
}
