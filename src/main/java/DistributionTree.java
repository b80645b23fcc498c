import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds one video element of a run's Boundaries tree. It carries the boundary recall and
 * precision of the video, plus the matched, inserted and deleted boundaries.
 */
public class DistributionTree {
    Document document;
    VideoSubmission videosub;
    TruthData truth;
    Element video;
    final int tolerance = 5;
    int nbEvaluatedSub,nbEvaluatedRef,nbFoundSub,nbFoundRef;
    float recall,precision;
    
    DistributionTree(VideoSubmission a_sub,TruthData truth,Document d)
    {
        videosub = a_sub;
        this.truth=truth;
        this.document=d;
        // These two searches fill the match, insertion and deletion vectors listed in the tree.
        nbFoundSub=videosub.getNbDetectedBoundaries(tolerance);
        nbFoundRef=videosub.getNumbersOfReferenceBoundariesDetectedOneFile(tolerance);
        nbEvaluatedSub=videosub.getNumberOfEvaluatedBoundaries();
        nbEvaluatedRef=truth.getNumberOfEvaluatedBoundaries();
        recall=(float)nbFoundRef/(float)nbEvaluatedRef;
        precision=(float)nbFoundSub/(float)nbEvaluatedSub;
        
        createTree();
    }
    
    public Element getTree()
    {
        return video;
    }
    
    public void createTree()
    {
        video = document.createElement("video");
        video.setAttribute("src",videosub.getVideoFileName());
        video.setAttribute("Offset",videosub.getAlign().toString());
        video.setAttribute("NumberBoundariesEvaluatedInSubmission",Integer.toString(nbEvaluatedSub));
        video.setAttribute("NumberBoundariesEvaluatedInTruth",Integer.toString(nbEvaluatedRef));
        video.setAttribute("NumberBoundariesFoundInSub",Integer.toString(nbFoundSub));
        video.setAttribute("NumberBoundariesFoundInTruth",Integer.toString(nbFoundRef));
        video.setAttribute("Recall",Float.toString(recall));
        video.setAttribute("Precision",Float.toString(precision));
        
        video.appendChild(createSubmitted("Match",videosub.match));
        video.appendChild(createSubmitted("Insertion",videosub.insertion));
        video.appendChild(createDeletion());
    }
    
    /*create xml node listing submitted boundaries, [time string, type], in submission time*/
    public Element createSubmitted(String name,Vector boundaries)
    {
        Element tree=document.createElement(name);
        Enumeration e = boundaries.elements();
        while(e.hasMoreElements())
        {
            Vector v = (Vector)e.nextElement();
            Element boundary = document.createElement("Boundary");
            boundary.setAttribute("TimeD",(String)v.get(0));
            boundary.setAttribute("Type",(String)v.get(1));
            tree.appendChild(boundary);
        }
        return tree;
    }
    
    /*create xml node listing reference boundaries not found, [TimeBase, type]*/
    public Element createDeletion()
    {
        Element tree=document.createElement("Deletion");
        Enumeration e = videosub.deletion.elements();
        while(e.hasMoreElements())
        {
            Vector v = (Vector)e.nextElement();
            Element boundary = document.createElement("Boundary");
            // Reference times are shifted by the truth offset and written in HHMMss form.
            boundary.setAttribute("TimeA",((TimeBase)v.get(0)).add(truth.getOffset()).toHHMMssString());
            boundary.setAttribute("Type",(String)v.get(1));
            tree.appendChild(boundary);
        }
        return tree;
    }
}
