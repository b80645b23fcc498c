import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.crimson.tree.XmlDocument;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The rules the scores rest on, through the classes as getRunsEvaluated joins them: one video of
 * a submission file, clipped and aligned with the data lines, against a reference of example/.
 */
public class ScoringRulesTest {
    @TempDir
    File folder;
    Vector clippingPoints = new Vector();
    Vector offsets = new Vector();
    TruthData truth;
    
    /*the lines of the two data files for one video*/
    void data(String name,String length,String offset)
    {
        Vector points = new Vector();
        points.add(name);
        points.add(new TimeBase(0));
        points.add(new TimeBase(length,"clipping"));
        clippingPoints.add(points);
        Vector align = new Vector();
        align.add(name);
        align.add(new TimeBase(offset,"alignment"));
        offsets.add(align);
    }
    
    /*one video of a submission file, given as "bTime" or "bTime type" stories, set to its reference*/
    VideoSubmission evaluate(String reference,String src,String... stories) throws Exception
    {
        String xml = "";
        boolean typed = false;
        for(String story : stories)
        {
            String[] s = story.split(" ");
            typed = s.length>1;
            xml += "\n<story bTime=\""+s[0]+"\""+(typed ? " type=\""+s[1]+"\"" : "")+"/>";
        }
        File file = new File(folder,"sub.xml");
        Files.writeString(file.toPath(),"<storySegmentationResults><storySegmentationRunResult sysId=\"s\" typed=\""
            +(typed ? "yes" : "no")+"\"><fileResult src=\""+src+"\">"+xml+"\n</fileResult></storySegmentationRunResult></storySegmentationResults>");
        Submission sub = new Submission(file);
        Node run = (Node)sub.getRun().get(0);
        VideoSubmission video = new VideoSubmission(sub.getTyped(run),sub.getVideo(0,run),clippingPoints,offsets);
        truth = new TruthData(new File("example/Reference/"+reference));
        video.setTruthData(truth);
        return video;
    }
    
    /*stories or pieces as "begin-end", in seconds*/
    String times(Vector stories)
    {
        String result = "";
        for(int i=0;i<stories.size();i++)
            result += " "+((Vector)stories.get(i)).get(0)+"-"+((Vector)stories.get(i)).get(1);
        return result.trim();
    }
    
    @Test
    void loadsAReferenceSkippingALineThatFailsToParse() throws Exception
    {
        File file = new File(folder,"NBC.src_sgm");
        Files.writeString(file.toPath(),String.join("\n",
            "<DOCNO> NBC19980106.1830.0000 </DOCNO>",
            "<DOCTYPE> MISC </DOCTYPE>",
            "<DATE_TIME> 01/06/1998 18:30:00.00 </DATE_TIME>",
            "<END_TIME> 01/06/1998 18:30:30.50 </END_TIME>",
            "<DOCNO> NBC19980106.1830.0030 </DOCNO>",
            "<DOCTYPE> NEWS STORY </DOCTYPE>",
            "<DATE_TIME> 01/06/1998 18:30:30.50 </DATE_TIME>",
            "<END_TIME> broken </END_TIME>",
            "<DOCTYPE> NEWS STORY </DOCTYPE>",
            "<DATE_TIME> 01/06/1998 18:31:00.00 </DATE_TIME>",
            "<END_TIME> 01/06/1998 19:00:00.00 </END_TIME>"));
        TruthData t = new TruthData(file);
        assertEquals("19980106_NBC.mpg",t.getVideoFileName());
        // The story with the broken END_TIME is left out; the times are relative to 18:30:00.
        assertEquals("0.00-30.50 60.00-1800.00",times(t.segmentation));
        assertEquals("misc",t.getType(0));
        assertEquals("news",t.getType(1));
    }
    
    @Test
    void matchesBoundariesWithinFiveSecondsAfterAlignment() throws Exception
    {
        data("19980104_CNN.mpg","1790","3");
        // Reference boundaries at 60, 300, 600 and 900 s, and at the cut 1793 s. Shifted by 3 s,
        // 52 s is 5 s off 60 s and found, 302.01 s is 5.01 s off 300 s.
        VideoSubmission video = evaluate("CNN19980104_1830.src_sgm","19980104_CNN.mpg","0","0","52","302.01","597","897");
        Element tree = new DistributionTree(video,truth,new XmlDocument()).getTree();
        // The boundaries at 0 s and at the video's end, 1790 s, are not evaluated; nor is the cut.
        assertEquals("4",tree.getAttribute("NumberBoundariesEvaluatedInSubmission"));
        assertEquals("4",tree.getAttribute("NumberBoundariesEvaluatedInTruth"));
        assertEquals("3",tree.getAttribute("NumberBoundariesFoundInSub"));
        assertEquals("3",tree.getAttribute("NumberBoundariesFoundInTruth"));
        assertEquals("302.01",((Element)tree.getElementsByTagName("Insertion").item(0).getFirstChild()).getAttribute("TimeD"));
        assertEquals("18:35:00",((Element)tree.getElementsByTagName("Deletion").item(0).getFirstChild()).getAttribute("TimeA"));
    }
    
    @Test
    void clipsBothSidesToTheSpanTheyShare() throws Exception
    {
        data("19980104_CNN.mpg","1790","3");
        data("19980105_ABC.mpg","1810","-2");
        // A positive offset cuts the reference's head; this video ends 7 s before the reference.
        VideoSubmission video = evaluate("CNN19980104_1830.src_sgm","19980104_CNN.mpg","0","57","299","610","897");
        assertEquals("0.00-3.00 1793.00-1800.00",times(video.clippedRef));
        assertEquals("3.00-60.00 60.00-300.00 300.00-600.00 600.00-900.00 900.00-1793.00",times(truth.segmentation));
        // A negative offset cuts the submission's head; this video runs 8 s past the reference.
        video = evaluate("ABC19980105_1830.src_sgm","19980105_ABC.mpg","0","1","602","1199");
        assertEquals("0.00-1.00 1.00-2.00 1802.00-1810.00",times(video.clippedSub));
        assertEquals("2.00-602.00 602.00-1199.00 1199.00-1802.00",times(video.segmentation));
    }
    
    @Test
    void keepsAStoryThatEndsExactlyAtTheTailCut() throws Exception
    {
        data("19980104_CNN.mpg","897","3");
        data("19980105_ABC.mpg","1810","-2");
        // The reference is cut at 897 + 3 s, where its fourth story ends.
        evaluate("CNN19980104_1830.src_sgm","19980104_CNN.mpg","0","57","299","610");
        assertEquals("3.00-60.00 60.00-300.00 300.00-600.00 600.00-900.00",times(truth.segmentation));
        // The submission is cut at 1800 + 2 s, where its third story ends.
        VideoSubmission video = evaluate("ABC19980105_1830.src_sgm","19980105_ABC.mpg","0","602","1199","1802");
        assertEquals("2.00-602.00 602.00-1199.00 1199.00-1802.00",times(video.segmentation));
    }
    
    @Test
    void cutsTypedStoriesIntoMatchingMismatchingAndMissingPieces() throws Exception
    {
        data("19980104_CNN.mpg","1790","3");
        VideoSubmission video = evaluate("CNN19980104_1830.src_sgm","19980104_CNN.mpg","2 misc","57 news","299 misc","610 misc","897 news");
        // News identified: 60-300, 300-302 and 900-1793 s of reference time.
        assertEquals(113500,video.getTotalTimeIdentifiedOf("news"));
        Vector pieces = video.returnResultStoryDistribution();
        assertEquals("5.00-60.00 60.00-300.00 300.00-302.00 600.00-613.00 613.00-900.00 900.00-1793.00",times((Vector)pieces.get(0)));
        assertEquals("302.00-600.00",times((Vector)pieces.get(1)));
        assertEquals("news",((Vector)((Vector)pieces.get(1)).get(0)).get(3));
        // The submission starts 2 s late: 3-5 s of reference misc is missing.
        assertEquals("3.00-5.00",times((Vector)pieces.get(2)));
    }
}
