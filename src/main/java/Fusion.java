import java.util.Vector;

/**
 * Lays the stories of one submitted video, shifted to reference time by its alignment, over the
 * stories of its reference, both after clipping. The timeline is cut into the pieces where one
 * submitted story overlaps one reference story; bTime and eTime of a piece are reference times.
 */
public class Fusion {
    private Vector match = new Vector();   // [bTime, eTime, type, sub story begin, ref story begin]
    private Vector nomatch = new Vector(); // [bTime, eTime, sub type, ref type, sub story begin, ref story begin]
    private Vector missing = new Vector(); // [bTime, eTime, ref type, piece begin in sub time, ref story begin]
    
    public Fusion(VideoSubmission sub,TruthData truth)
    {
        int align = sub.getAlign().getint();
        for(int i=0;i<truth.getNumberOfStories();i++)
        {
            TimeBase refStory = new TimeBase(truth.getBeginTimeStory(i));
            int covered = truth.getBeginTimeStory(i);//the story is covered by the submission up to here
            for(int j=0;j<sub.getNumberOfStories();j++)
            {
                int begin = Math.max(truth.getBeginTimeStory(i),sub.getBeginTimeStory(j)+align);
                int end = Math.min(truth.getEndTimeStory(i),sub.getEndTimeStory(j)+align);
                if(begin<end)
                {
                    if(covered<begin)
                        addMissing(covered,begin,truth.getType(i),align,refStory);
                    boolean sameType = sub.getType(j).equals(truth.getType(i));
                    Vector piece = getPiece(begin,end,sub.getType(j));
                    if(!sameType)
                        piece.add(truth.getType(i));//a mismatch carries both types
                    piece.add(new TimeBase(sub.getBeginTimeStory(j)));
                    piece.add(refStory);
                    (sameType ? match : nomatch).add(piece);
                    covered = end;
                }
            }
            if(covered<truth.getEndTimeStory(i))
                addMissing(covered,truth.getEndTimeStory(i),truth.getType(i),align,refStory);
        }
    }
    
    /*a reference piece that no submitted story covers*/
    private void addMissing(int begin,int end,String type,int align,TimeBase refStory)
    {
        Vector piece = getPiece(begin,end,type);
        piece.add(new TimeBase(begin-align));
        piece.add(refStory);
        missing.add(piece);
    }
    
    private Vector getPiece(int begin,int end,String type)
    {
        Vector piece = new Vector();
        piece.add(new TimeBase(begin).toString());
        piece.add(new TimeBase(end).toString());
        piece.add(type);
        return piece;
    }
    
    /*matches, mismatches and missing pieces, the layouts that StoryTree reads*/
    public Vector[] getOutputDistribution()
    {
        return new Vector[]{match,nomatch,missing};
    }
    
    /*summed length of the matched pieces of one type*/
    public TimeBase getLengthOfCommunStory(String type)
    {
        int result = 0;
        for(int i=0;i<match.size();i++)
        {
            Vector piece = (Vector)match.get(i);
            // bTime and eTime are written in seconds, which TimeBase reads back exactly.
            if(piece.get(2).equals(type))
                result += new TimeBase((String)piece.get(1),"submission").getDifferenceBetween(new TimeBase((String)piece.get(0),"submission")).getint();
        }
        return new TimeBase(result);
    }
}
