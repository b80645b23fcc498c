/*
 * Builds the per-video element for a typed run: news time in the reference and in the submission,
 * the time identified as news, the resulting recall and precision, and child lists of matched,
 * mismatched, missing and clipped segments. The constructor reads every figure from the given
 * VideoSubmission and TruthData and then calls createTree, so getTree returns a finished element
 * right after construction. Elements are created with the caller's Document so they can be
 * appended into the caller's tree. Segment lists come from returnResultStoryDistribution, whose
 * first five slots are read in fixed order.
 */
import org.apache.crimson.tree.XmlDocument;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StoryTree {
    /**
     * Replaced by the caller's Document in the constructor.
     */
    Document document = new XmlDocument();
    VideoSubmission videosub;
    TruthData truth;
    /**
     * Slots 0 to 4 hold the match, no-match, missing, clipped-reference and clipped-submission
     * lists, each a Vector of per-segment Vectors.
     */
    Vector resultDistribution = new Vector();
    Element video;
    String fileName;
    TimeBase clippingStart,clippingEnd,length;
    int timeIdentifiedNews,timeNewsSubmission,timeNewsReference,totalTimeNewsReference=0;
    float recall,precision;
    Vector listTruth,offsets;
    
    StoryTree(VideoSubmission a_sub,TruthData truth,Document d)
    {
        timeNewsReference=0;
        timeNewsSubmission=0;
        timeIdentifiedNews=0;
        videosub = a_sub;
        this.truth=truth;
        this.document=d;
        resultDistribution = videosub.returnResultStoryDistribution();
        
        fileName=videosub.getVideoFileName();
        // Indices 1 and 2 are read as start and end, the positions where loadClippingPoints stores
        // begin and end in each entry; a video with no clipping line runs from 0 to 1800 s.
        clippingStart=(videosub.searchClippingPoints().size()>0) ? (TimeBase)videosub.searchClippingPoints().get(1) : new TimeBase(0);
        // The end is read from getMPEG1Length rather than from the clipping entry.
        clippingEnd=videosub.getMPEG1Length();
        length=videosub.getVideoLength();
        timeIdentifiedNews=videosub.getTotalTimeIdentifiedOf("news");
        timeNewsSubmission=videosub.getTotalTimeOneStory("news");
        timeNewsReference=truth.getTotalTimeOneStory("news");
        // Recall is identified over reference news time and precision identified over submitted
        // news time: 600 s identified of 800 s reference and 750 s submitted gives 0.75 and 0.8. A
        // zero denominator yields NaN or Infinity.
        recall=(float)timeIdentifiedNews/(float)timeNewsReference;
        precision=(float)timeIdentifiedNews/(float)timeNewsSubmission;
        
        createTree();
    }
    
    public Element getTree()
    {
        return video;
    }
    
    
    public void createTree()
    {
        // Second counts are wrapped in TimeBase so they are written in its text form.
        TimeBase refTime = new TimeBase(timeNewsReference);
        TimeBase subTime = new TimeBase(timeNewsSubmission);
        TimeBase idenTime = new TimeBase(timeIdentifiedNews);
        
        video = document.createElement("video");
        video.setAttribute("src",fileName);
        


        video.setAttribute("length",length.toString());
        video.setAttribute("clippingStart",clippingStart.toString());
        video.setAttribute("clippingEnd",clippingEnd.toString());
        video.setAttribute("Offset",videosub.getAlign().toString());
        video.setAttribute("TotalTimeNewsInRef",refTime.toString());
        video.setAttribute("TotalTimeNewsSub",subTime.toString());
        video.setAttribute("TotalTimeNewsIdentified",idenTime.toString());
        video.setAttribute("Recall",Float.toString(recall));
        video.setAttribute("Precision",Float.toString(precision));
        
        Element Match_tree = createMatch();    
        Element NoMatch_tree = createNoMatch();
        Element Missing_tree = createMissing();
        Element ClippedRef_tree = createClippedRef();
        Element ClippedSub_tree = createClippedSub();
        createReference();
        createReferenceAfterClipping();
        createSubmission();
        createSubmissionAfterClipping();
        // The output follows this append order, not the order in which the children are built.
        video.appendChild(ClippedSub_tree);
        video.appendChild(ClippedRef_tree);
        video.appendChild(Match_tree);
        video.appendChild(NoMatch_tree);
        video.appendChild(Missing_tree);

    }
     /*create xml node related to the distribution*/
    public Element createMatch()
    {
        // Each match entry is [begin, end, type, submission story begin, reference story begin];
        // only the reference begin is shifted by the truth offset.
        Element Match_tree=document.createElement("Match");

        
               
        Vector content1 = (Vector)resultDistribution.get(0);
        Enumeration e = content1.elements();
        while(e.hasMoreElements())
        {
            Vector v = (Vector)e.nextElement();
            Element video_tree = document.createElement("Seg");
            video_tree.setAttribute("bTimeA",(String)v.get(0));
            video_tree.setAttribute("eTimeA",(String)v.get(1));
            video_tree.setAttribute("Type",(String)v.get(2));
            video_tree.setAttribute("StorybTimeDSub",((TimeBase)v.get(3)).toString());
            // The truth offset is added before formatting, so reference times are written on the
            // same shifted scale as the clipped reference segments.
            video_tree.setAttribute("StorybTimeARef",(((TimeBase)v.get(4)).add(truth.getOffset())).toHHMMssString());

            Match_tree.appendChild(video_tree);
            
        }
        return Match_tree;
    }
    
     /*create xml node related to the distribution*/
    public Element createNoMatch()
    {
        // Each entry is [begin, end, submission type, reference type, submission story begin,
        // reference story begin].
        Element NoMatch_tree=document.createElement("noMatch");
        Vector content1 = (Vector)resultDistribution.get(1);
        Enumeration e = content1.elements();
        if(e.hasMoreElements())
        {
            
            while(e.hasMoreElements())
            {
                Vector v = (Vector)e.nextElement();
                Element video_tree = document.createElement("Seg");
                video_tree.setAttribute("bTimeA",(String)v.get(0));
                video_tree.setAttribute("eTimeA",(String)v.get(1));
                video_tree.setAttribute("TypeSub",(String)v.get(2));
                video_tree.setAttribute("TypeRef",(String)v.get(3));
                video_tree.setAttribute("StorybTimeDSub",((TimeBase)v.get(4)).toString());
                video_tree.setAttribute("StorybTimeARef",((TimeBase)v.get(5)).add(truth.getOffset()).toHHMMssString());

                NoMatch_tree.appendChild(video_tree);
               
            }
           
        }
        return NoMatch_tree;
    }
    
     public Element createMissing()
    {
        // Each entry is [begin, end, reference type, submission story begin, reference story
        // begin].
        Element MissingInSub_tree=document.createElement("MissingInSubmission");
        Vector content1 = (Vector)resultDistribution.get(2);
        Enumeration e = content1.elements();
        while(e.hasMoreElements())
        {
            Vector v = (Vector)e.nextElement();
            Element video_tree = document.createElement("Seg");

            video_tree.setAttribute("bTimeA",(String)v.get(0));
            video_tree.setAttribute("eTimeA",(String)v.get(1));
            video_tree.setAttribute("TypeRef",(String)v.get(2));
            video_tree.setAttribute("StorybTimeDSub",((TimeBase)v.get(3)).toString());
            video_tree.setAttribute("StorybTimeARef",((TimeBase)v.get(4)).add(truth.getOffset()).toHHMMssString());

            MissingInSub_tree.appendChild(video_tree);
            
        }
        return MissingInSub_tree;
    }
    
    public Element createClippedRef()
    {
        
        // Both ends are shifted by the truth offset and written as HHMMss.
        Element ClippedRef_tree=document.createElement("ClippedRef");
        Vector content1 = (Vector)resultDistribution.get(3);
        Enumeration e = content1.elements();
        while(e.hasMoreElements())
        {
            Vector v = (Vector)e.nextElement();
            Element video_tree = document.createElement("Seg");
            video_tree.setAttribute("bTimeA",((TimeBase)v.get(0)).add(truth.getOffset()).toHHMMssString());
            video_tree.setAttribute("eTimeA",((TimeBase)v.get(1)).add(truth.getOffset()).toHHMMssString());
            video_tree.setAttribute("Type",(String)v.get(2));
            
            ClippedRef_tree.appendChild(video_tree);
           
        }
        return ClippedRef_tree;
    }
    
    public Element createClippedSub()
    {
        // Submission times are written as they are, without any offset.
        Element ClippedSub_tree=document.createElement("ClippedSub");
        Vector content1 = (Vector)resultDistribution.get(4);
        Enumeration e = content1.elements();
        while(e.hasMoreElements())
        {
            Vector v = (Vector)e.nextElement();
            Element video_tree = document.createElement("Seg");
            video_tree.setAttribute("bTimeD",((TimeBase)v.get(0)).toString());
            video_tree.setAttribute("eTimeD",((TimeBase)v.get(1)).toString());
            video_tree.setAttribute("Type",(String)v.get(2));
            ClippedSub_tree.appendChild(video_tree);
           
        }
        return ClippedSub_tree;
    }
    
    public Element createReference()
    {
        // Only each story's start (slot 0) and type (slot 2) are written; slot 1 is not read.
        Element ReferenceBeforeClipping_tree=document.createElement("ReferenceBeforeClipping");
        Enumeration e = truth.segmentationBeforeClipping.elements();
        while(e.hasMoreElements())
        {
            Vector v = (Vector)e.nextElement();
            Element story_tree = document.createElement("Story");
            TimeBase s1 = (TimeBase)v.get(0);
            story_tree.setAttribute("bTimeA",s1.toString());
            story_tree.setAttribute("Type",(String)v.get(2));
            ReferenceBeforeClipping_tree.appendChild(story_tree);
           
        }
        return ReferenceBeforeClipping_tree;
    }
    
    public Element createReferenceAfterClipping()
    {
        Element ReferenceAfterClipping_tree=document.createElement("ReferenceAfterClipping");
        // Uses the segmentation after clipping, with the same start-and-type layout.
        Enumeration e = truth.segmentation.elements();
        while(e.hasMoreElements())
        {
            Vector v = (Vector)e.nextElement();
            Element story_tree = document.createElement("Story");
            TimeBase s1 = (TimeBase)v.get(0);
            story_tree.setAttribute("bTimeA",s1.toString());
            story_tree.setAttribute("Type",(String)v.get(2));
            ReferenceAfterClipping_tree.appendChild(story_tree);
           
        }
        return ReferenceAfterClipping_tree;
    }
    
    public Element createSubmission()
    {
        Element SubmissionBeforeClipping_tree=document.createElement("SubmissionBeforeClipping");
        // Submission stories before clipping, written with start and type only.
        Enumeration e = videosub.segmentationBeforeClipping.elements();
        while(e.hasMoreElements())
        {
            Vector v = (Vector)e.nextElement();
            Element story_tree = document.createElement("Story");
            TimeBase s1 = (TimeBase)v.get(0);
            story_tree.setAttribute("bTimeD",s1.toString());
            story_tree.setAttribute("Type",(String)v.get(2));
            SubmissionBeforeClipping_tree.appendChild(story_tree);
           
        }
        return SubmissionBeforeClipping_tree;
    }
    
    public Element createSubmissionAfterClipping()
    {
        Element SubmissionAfterClipping_tree=document.createElement("SubmissionAfterClipping");
        // Submission stories after clipping, read from videosub.segmentation.
        Enumeration e = videosub.segmentation.elements();
        while(e.hasMoreElements())
        {
            Vector v = (Vector)e.nextElement();
            Element story_tree = document.createElement("Story");
            TimeBase s1 = (TimeBase)v.get(0);
            story_tree.setAttribute("bTimeD",s1.toString());
            story_tree.setAttribute("Type",(String)v.get(2));
            SubmissionAfterClipping_tree.appendChild(story_tree);
           
        }
        return SubmissionAfterClipping_tree;
    }

}
