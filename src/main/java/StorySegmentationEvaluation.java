/*
 * Scores story segmentation submissions against reference segmentations and writes every score
 * into one XML document. The constructor does all the work. It loads the reference files, the
 * clipping table and the alignment offsets. It then totals reference boundaries and news and misc
 * time after clipping, and for each XML file in the group's submission folder adds one Run element
 * per run through getRunsEvaluated. Each video of a run is matched to its reference by file name
 * and scored on boundaries, and typed runs are also scored on news time. write saves the tree once
 * every file is done.
 */
import org.apache.crimson.tree.XmlDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Work happens in the constructor, so creating an instance runs the whole evaluation and writes
 * the result file.
 */
public class StorySegmentationEvaluation {
    /**
     * Every output element is created by this Document, and it is passed to DistributionTree and
     * StoryTree so their elements can be appended under resultStory; DOM rejects nodes created by
     * another Document.
     */
    Document document;
    Element resultStory;
    public Vector listTruth;
    
    /**
     * Relative paths resolve against the working directory: references, per-group submission
     * folders, the result folder and the folder holding the clipping and alignment tables.
     */
    final File directoryTruth = new File("../Reference/");
    final String pathSubmission = "../Submissions/";
    final String pathResult = "../Result/";
    
    final String datafile = "../Data/";
    
    private String nameGroup;
    /**
     * Arrays are indexed by a run's position in one submission file, so a file with more than
     * numberOfRun runs throws ArrayIndexOutOfBoundsException; each new file overwrites the slots
     * from index 0.
     */
    final int numberOfRun = 10;//these arrays contain information related to each run
    /**
     * Set by the constructor loop before getRunsEvaluated, which together with getVideosMissing
     * reads it for the current file.
     */
    Submission sub; 
    float[] storyBoundaryRecallRun = new float[numberOfRun];
    float[] storyBoundaryPrecisionRun = new float[numberOfRun];
    float[] newsSegmentRecallRun = new float[numberOfRun];
    float[] newsSegmentPrecisionRun = new float[numberOfRun];
    
    
    /**
     * Each clippingPoints entry is a Vector [name, begin TimeBase, end TimeBase] and each offsets
     * entry a Vector [name, offset TimeBase], as built by loadClippingPoints and loadOffsets.
     */
    Vector clippingPoints,offsets,listTruthCopy;
    
    /**
     * Totals over every reference video after clipping, used as the recall denominators, so a
     * video absent from a run still lowers that run's recall.
     */
    int totalLengthOfNewsInTruth,totalLengthOfMiscInTruth,totalNumberOfRefBoundaries;
    
    public StorySegmentationEvaluation(String nameGroup)
    {
        document  = new XmlDocument();
        resultStory = document.createElement("ResultStorySegmentationEvaluation");
        listTruthCopy = new Vector();
        listTruth = loadTruthData();
        totalLengthOfNewsInTruth=0;
        totalLengthOfMiscInTruth=0;
        totalNumberOfRefBoundaries=0;
        
        this.nameGroup=nameGroup;
        document.appendChild(resultStory);
        // Both tables must be loaded before the global totals and before any VideoSubmission is
        // built, because those read clippingPoints and offsets.
        clippingPoints  = loadClippingPoints(); 
        offsets  = loadOffsets(); 
        
        File submission = new File(pathSubmission+nameGroup);
        
        if(submission.isDirectory())
        {
            // The totals are computed once per group, not per file, because they depend only on
            // the references.
            totalLengthOfNewsInTruth=getGlobalTotalTimeofOneStoryAllTruth("news");
            totalLengthOfMiscInTruth=getGlobalTotalTimeofOneStoryAllTruth("misc");
            totalNumberOfRefBoundaries=getGlobalNumberOfEvaluatedBoundariesinAllTruth();
            
            //retrieve all xml files in this folder
            File[] listRun = submission.listFiles(new GenericFileFilter("*.xml"));
            resultStory.setAttribute("NumberBoundariesEvaluatedInAllTruth",Integer.toString(totalNumberOfRefBoundaries));
            resultStory.setAttribute("TotalLengthOfNewsInAllTruth",(new TimeBase(totalLengthOfNewsInTruth)).toString());
            resultStory.setAttribute("TotalLengthOfMiscInAllTruth",(new TimeBase(totalLengthOfMiscInTruth)).toString());
            
            
            // Each file may hold several runs; all their Run elements go straight under the root,
            // in the order listFiles returned the files, which File does not define.
            for(int i=0;i<listRun.length;i++)
            {
                System.out.println("\n" + listRun[i].getName() + " in process...\n");
                // sub has to be assigned here, before getRunsEvaluated reads it.
                sub = new Submission(listRun[i]);
                Enumeration enumera = getRunsEvaluated().elements();
                while(enumera.hasMoreElements())
               {
                    Element Lrun = (Element)enumera.nextElement();
                    resultStory.appendChild(Lrun);

                }
            }             
            // Written once after all files; when the folder check fails nothing is written.
            write(); //produce the final xml results
        }
        else
            System.out.println("The path added in argument is not a directory");
    }
    
    /**
     * Builds one Run element for each storySegmentationRunResult in sub: scores each video against
     * its reference, sums boundary and news-time counts across videos, then sets recall and
     * precision for the whole run as attributes.
     */
    public Vector getRunsEvaluated()
    {
        Vector RunsEvaluatedVector = new Vector();//will contain one element per evaluated run

        // Run i is read from sub.getRun() at index i; the bound is recounted from the root's
        // children on every pass.
        for(int i=0;i<getNumberOfRunSubmitted(sub);i++)
        {
            int nbOneTruthNumberOfEvaluatedBoundaries=0;//number of boundaries evaluated in the references
            int nbAllTruthNumberOfEvaluatedBoundaries=0;//number of reference boundaries detected
            int nbNumberOfEvaluatedBoundariesinSubFound=0;//number of submitted boundaries detected
            int nbAllTruthTotalTimeNewsIdentified=0; 
            int nbAllTruthTotalTimeNewsSub=0; 
            int nbAllTruthTotalTimeNewsRef=0; 
            int nbAllSubDetectedBoundaries=0;
            // The same level is passed to both detection counts below, so reference and submitted
            // boundaries are matched on the same terms.
            int level=5;
            int nbVideoEvaluated=0;//number of video evaluated
            Element RunEvaluated = document.createElement("Run");
            Element Distribution_tree = document.createElement("Boundaries");
            Element Storysegment_tree = document.createElement("Stories");
            
            Node run = (Node)sub.getRun().get(i);//one run 
            int nbVideoSubmitted = getNumberOfVideoSubmitted(run);
            // A mismatch only prints a warning; scoring goes on, and references never submitted
            // still count through the global denominators.
            if(nbVideoSubmitted!=listTruth.size())
                System.out.println("The number of the videos contained in that run is not equal to the number of sources, however this run is gonna be evaluated");
            RunEvaluated.appendChild(getVideosMissing(run));
                
            for(int k=0;k<nbVideoSubmitted;k++)
            {
                // Reloaded from disk for each video, so getTruth hands back a TruthData freshly
                // read rather than one already given to setTruthData for an earlier video.
                listTruth = loadTruthData();//read the ground truth
                Node video=sub.getVideo(k,run);//video contained in this run
                // Videos whose treated flag stays false are skipped entirely and not counted in
                // nbVideoEvaluated.
                VideoSubmission videoBE = new VideoSubmission(sub.getTyped(run),video,clippingPoints,offsets);//the video is evaluated with the clipping points and the offsets
                if(videoBE.treated){
                    nbVideoEvaluated++;
                    // getTruth returns an empty TruthData rather than null when no name matches,
                    // so scoring goes on against it.
                    TruthData truth = getTruth(videoBE);
                    if(truth==null)
                        System.out.println("The src_sgm file wasn't found for this video");
                    videoBE.setTruthData(truth);

                    DistributionTree Dtree = new DistributionTree(videoBE,truth,document);

                    Distribution_tree.appendChild((Dtree.getTree()));
                    // appendChild moves a node that is already a child, so the run holds a single
                    // Boundaries element, moved to the end each time; the same holds for Stories
                    // below.
                    RunEvaluated.appendChild(Distribution_tree);
                    
                    // Submitted boundaries evaluated, reference boundaries detected, and submitted
                    // boundaries found are summed over all treated videos.
                    nbAllSubDetectedBoundaries+=videoBE.getNumberOfEvaluatedBoundaries();
                    nbAllTruthNumberOfEvaluatedBoundaries+=videoBE.getNumbersOfReferenceBoundariesDetectedOneFile(level);
                    nbOneTruthNumberOfEvaluatedBoundaries+=truth.getNumberOfEvaluatedBoundaries();
                    nbNumberOfEvaluatedBoundariesinSubFound+=videoBE.getNbDetectedBoundaries(level);
                    //evaluation of metrics for story segments
                    if(sub.getTyped(run))//if the run is typed then we calculate also this part
                    {
                        // News time is summed only for typed runs, matching the check that writes
                        // NewsRecall and NewsPrecision.
                        nbAllTruthTotalTimeNewsIdentified+=videoBE.getTotalTimeIdentifiedOf("news");
                        nbAllTruthTotalTimeNewsSub+=videoBE.getTotalTimeOneStory("news");
                        nbAllTruthTotalTimeNewsRef+=truth.getTotalTimeOneStory("news");

                        StoryTree Stree = new StoryTree(videoBE, truth,document);
                        Storysegment_tree.appendChild(Stree.getTree());
                    }
                    RunEvaluated.appendChild(Storysegment_tree);
                }
                
               
            }
            //metrics linked to all Boundaries Detection with one run on all references
            storyBoundaryRecallRun[i] = ((float) nbAllTruthNumberOfEvaluatedBoundaries)/ ((float) totalNumberOfRefBoundaries);
            // Recall divides by the reference total across all videos, while precision divides by
            // the submission's own count: 80 of 100 reference boundaries detected gives 0.8, and
            // 90 of 120 submitted boundaries found gives 0.75. With float division a zero
            // denominator gives NaN or Infinity instead of an exception, and that text is written.
            storyBoundaryPrecisionRun[i] = ((float) nbNumberOfEvaluatedBoundariesinSubFound)/ ((float) nbAllSubDetectedBoundaries);

            // For an untyped run the news slots keep their earlier values, but they are not
            // written because the attributes below use the same check.
            if(sub.getTyped(run))
            {
                newsSegmentRecallRun[i] = ((float) nbAllTruthTotalTimeNewsIdentified)/ ((float) totalLengthOfNewsInTruth);
                newsSegmentPrecisionRun[i] = ((float) nbAllTruthTotalTimeNewsIdentified)/ ((float) nbAllTruthTotalTimeNewsSub);
            }
            String typed;
            if(sub.getTyped(run))
                typed = "yes";
            else
                typed = "no";
            
            RunEvaluated.setAttribute("SysId",sub.getSysId(run));
            // One-based, so the first run in a file gets "1".
            RunEvaluated.setAttribute("Pririty",Integer.toString(i+1));
            RunEvaluated.setAttribute("Typed",typed);
            // Reference count minus treated videos, so 10 references with 8 treated gives 2.
            RunEvaluated.setAttribute("NumberOfVideosMissing",Integer.toString(listTruth.size()-nbVideoEvaluated));
            RunEvaluated.setAttribute("NumberBoundariesEvaluatedInSubmission",Integer.toString(nbAllSubDetectedBoundaries));
            RunEvaluated.setAttribute("NumberBoundariesFoundInSub",Integer.toString(nbNumberOfEvaluatedBoundariesinSubFound));
            RunEvaluated.setAttribute("NumberBoundariesFoundInTruth",Integer.toString(nbAllTruthNumberOfEvaluatedBoundaries));                                   
            RunEvaluated.setAttribute("Recall",Float.toString(storyBoundaryRecallRun[i]));
            RunEvaluated.setAttribute("Precision",Float.toString(storyBoundaryPrecisionRun[i]));   
            
            if(sub.getTyped(run))
            {
                RunEvaluated.setAttribute("TotalLengthOfNewsInSubmission",(new TimeBase(nbAllTruthTotalTimeNewsSub)).toString());
                RunEvaluated.setAttribute("LengthOfNewsIdentifiedInSubmission",(new TimeBase(nbAllTruthTotalTimeNewsIdentified)).toString());                                   
                RunEvaluated.setAttribute("NewsRecall",Float.toString(newsSegmentRecallRun[i]));
                RunEvaluated.setAttribute("NewsPrecision",Float.toString(newsSegmentPrecisionRun[i]));   
            }
            RunsEvaluatedVector.add(RunEvaluated);
        }
        return RunsEvaluatedVector;
    }
    
    
    /**
     * Linear search for the first offsets entry whose name equals the reference's video file name;
     * without a match the offset is zero.
     */
    public TimeBase getAlignementOfPossibleSubmission(TruthData t)
    {
        TimeBase offset = new TimeBase(0);
        for(int i=0;i<offsets.size();i++)
        {
            Vector offsets_elements = (Vector)offsets.get(i);
            if(((String)offsets_elements.get(0)).equals(t.getVideoFileName()))
            {
                offset=(TimeBase)offsets_elements.get(1);
                break;
            }
        }
        return offset;
    }
       
   
   

    /**
     * Sums the evaluated boundaries of every reference after clipping and alignment, giving the
     * run recall denominator.
     */
    public int getGlobalNumberOfEvaluatedBoundariesinAllTruth()
    {
        int result=0;
        // Clipping is applied to clone() results, not to the entries of listTruth themselves.
        Vector listTruthAfterClipping = (Vector)copylistTruth(listTruth).clone();
        for(int j=0;j<listTruthAfterClipping.size();j++)
        {
            TruthData t = (TruthData)((TruthData)listTruthAfterClipping.get(j)).clone();
            // Both fields are assigned before applyClippingPoints so that the count is taken after
            // clipping with this video's offset.
            t.clippingPoints = clippingPoints;
            t.offsetAnalogMinusDigital = getAlignementOfPossibleSubmission(t); 
            t.applyClippingPoints();
            result+= t.getNumberOfEvaluatedBoundaries();
        }
        return result;
    }
    
    /**
     * Returns a new Vector holding clone() of each TruthData, in the same order.
     */
    public Vector copylistTruth(Vector list)
    {
        Vector result = new Vector();
        Enumeration enumera =list.elements();

        while(enumera.hasMoreElements())
        {
            TruthData t = (TruthData)((TruthData)enumera.nextElement()).clone();
            result.add(t);
        }
        return result;
    }
  
    /**
     * Same loop as the boundary total, but sums the time of stories of the given type; the
     * constructor calls it with "news" and "misc".
     */
    public int getGlobalTotalTimeofOneStoryAllTruth(String type)
    {
        int result=0;
        Vector listTruthAfterClipping = (Vector)copylistTruth(listTruth).clone();
        for(int j=0;j<listTruthAfterClipping.size();j++)
        {
            TruthData t = (TruthData)((TruthData)listTruthAfterClipping.get(j)).clone();
            t.clippingPoints = clippingPoints;
            t.offsetAnalogMinusDigital = getAlignementOfPossibleSubmission(t); 
            t.applyClippingPoints();
            result+= t.getTotalTimeOneStory(type);
        }
    return result;
    }
   
    /**
     * The file name is Result followed by the group name, saved as ISO-8859-1; an exception is
     * printed and not passed on.
     */
    public void write()
    {//method to save the results in an xml file
        try{
        String tree_name = pathResult+"Result"+nameGroup+".xml";
        FileWriter out = new FileWriter(tree_name);
        ((XmlDocument)document).write(out,"ISO-8859-1");
        }catch (Exception e) { e.printStackTrace(); }
    }
    
    /*checks if all videos  contained in the reference were  segmented*/
    public Element getVideosMissing(Node run)
    {
        
        // For each reference video, scans every fileResult of the run and lists those whose name
        // never appears; an empty VideosMissing element means all were submitted.
        Element MissingVideoTrees=document.createElement("VideosMissing");
        
        // listTruth here holds whatever the last load produced.
        for(int i=0;i<listTruth.size();i++)
        {
            boolean videotreated=false;
            int max = getNumberOfVideoSubmitted(run);
            String name =((TruthData)listTruth.get(i)).getVideoFileName();
    
            for(int j=0;j<max;j++)
            {
                Node node= sub.getVideo(j,run);
                // The two-argument VideoSubmission is built only to read its file name.
                VideoSubmission v = new VideoSubmission(sub.getTyped(run),node);
                
                if(name.equals(v.getVideoFileName()))
                {
                    videotreated=true;
                    break;
                }
            }
            
            if(!(videotreated))
            {
                
                Element M = document.createElement("VideoMissing");
                M.setAttribute("Name",name);
                MissingVideoTrees.appendChild(M);
            }
        }
        return MissingVideoTrees;
    }
    /*get the number of run in one submission*/
    public int getNumberOfRunSubmitted(Submission sub)
    {
        // Counts only direct children of the root named exactly storySegmentationRunResult; nested
        // elements are not seen, and zero skips the caller's loop after printing a hint.
        int result = 0;
        
        Node racine = sub.getRoot();
       
        NodeList rootchilds = racine.getChildNodes();
        
        for(int i=0;i<rootchilds.getLength();i++)
        {
            Node node = rootchilds.item(i);
            if((node.getNodeName()).equals("storySegmentationRunResult"))
                result++;
        }
        if(result==0)
        System.out.println("Impossible to find Videos in that run,"
            + " please check the xml structure,"
            + " you must find the element <storySegmentationRunResult>");
        return result;
        
    }
    
    /*get the number of video segmented in one run*/
    public int getNumberOfVideoSubmitted(Node run)
    {
        // Counts direct fileResult children; getVideosMissing calls it once per reference video,
        // so a run without any prints the hint repeatedly.
        int result = 0;
       
        NodeList rootchilds = run.getChildNodes();
        for(int i=0;i<rootchilds.getLength();i++)
        {    
            Node node = rootchilds.item(i);

            if((node.getNodeName()).equals("fileResult"))
                result++;
        } 
        if(result==0)
        System.out.println("Impossible to find Videos in that run,"
            + " please check the xml structure,"
            + " you must find the element <fileResult>");
        return result;
    }
    /*retrieve the extension of one file*/
    public String getExtension(File f)
    {
        // Lowercased text after the last dot, or null when f is null, has no dot, starts with its
        // only dot or ends with a dot: "show.SRC_SGM" gives "src_sgm", ".src_sgm" gives null.
        String ext = null;
        if(f!=null){
            String s =f.getName();
            int i = s.lastIndexOf('.');

            if(i > 0 && i < s.length() -1)
                ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }
    /*search the truth of this video file*/
    public TruthData getTruth(VideoSubmission BE)
    {
        System.out.println("search Truth for this video file");

     
        // Linear search on file name; the first match wins.
        String nameTruth =BE.getVideoFileName();
        TruthData resultatT= new TruthData();
        boolean notfind=true;
        for(int i=0;i<listTruth.size();i++)
        {
            TruthData T = (TruthData)listTruth.get(i);
            if((T.getVideoFileName()).equals(nameTruth))
            {
                System.out.println("Truth found for the video : "+T.getVideoFileName());
                notfind=false;
                resultatT=T;
                break;
            }
        }
        
        if(notfind)
        System.out.println("impossible to find the truth data for the video : "+nameTruth);
        
        // When nothing matches this is a fresh empty TruthData, never null.
        return resultatT;
    }
    
    public Vector loadTruthData()
    {   
        // Returns every src_sgm file in the reference folder as TruthData, in listFiles order; a
        // missing folder prints a message and yields an empty Vector.
        Vector result = new Vector();
        
        File[] listeFiles;
        
        if(directoryTruth.isDirectory())
        {
            listeFiles = directoryTruth.listFiles();
            
            for(int i=0;i<listeFiles.length;i++)
            {
                
                
                // The match ignores case, since getExtension lowercases.
                if("src_sgm".equals(getExtension(listeFiles[i])))
                {
                    
                    result.add(new TruthData(listeFiles[i]));
                }
            }
        }
        else
            System.out.println("the directory of the the src_sgm is not correct");
        
        return result;
    }
    
    public Vector loadClippingPoints()
    {
        System.out.println("Loading Clipping points");
        // Reads the tab-separated clipping table, skipping lines that start with "video" or "not".
        Vector result = new Vector();
        FileInputStream fis;
        InputStreamReader isr;
        LineNumberReader lnr;
        
        try
        {
            File file = new File(datafile+"test_clippingpoints.txt");
            fis =  new FileInputStream(file);
            isr = new InputStreamReader(fis);
            
            lnr = new LineNumberReader(isr);
            
            while(true)
            {
                String line = lnr.readLine();
                
                if((line==null))
                    break;
                
                //skip the header lines
                if((line.startsWith("video"))||(line.startsWith("not")))
                    continue;
                
               
                // Entry layout [name, begin, end], looked up by position elsewhere.
                Vector indexFile  = new Vector();
                //we split the line to save following information into a vector
                String[] data =line.split("\t");//tabulation
                // A line with fewer than three tab fields throws ArrayIndexOutOfBoundsException,
                // which ends loading through the catch with the entries read so far.
                String name =data[0];
                TimeBase begin = new TimeBase(data[1],"clipping");
                TimeBase end = new TimeBase(data[2],"clipping");
                
             
                
                indexFile.add(name);
                indexFile.add(begin);
                indexFile.add(end);
                
                //now we add the vector to the result
                result.add(indexFile);
                
               
                
            }
            lnr.close();
            
        }
        catch (Exception e) 
        {
            // The entries read so far are returned and the program continues.
            System.out.println("error in loading clippingPoints");
            e.getMessage();
            
            e.printStackTrace();
        }
        return result;
        
    }
    /*get the offsets from the file*/
    public Vector loadOffsets()
    {
        System.out.println("Loading Offsets");
        // Reads the tab-separated alignment table, skipping lines that start with "-", "name" or
        // "File"; each entry is [name, offset].
        Vector result = new Vector();
        FileInputStream fis;
        InputStreamReader isr;
        LineNumberReader lnr;
        
        try
        {
            File file = new File(datafile+"alignment.txt.final");
            fis =  new FileInputStream(file);
            isr = new InputStreamReader(fis);
            
            lnr = new LineNumberReader(isr);
            
            while(true)
            {
                String line = lnr.readLine();
                
                if((line==null))
                    break;
                
                //skip the header lines
                if((line.startsWith("-"))||(line.startsWith("name"))||(line.startsWith("File")))
                    continue;
                
                
                Vector offset  = new Vector();
                //we split the line to save following information into a vector
                String[] data =line.split("\t");//tabulation
                String name =data[0];
                TimeBase begin = new TimeBase(data[1],"alignment");
                
                offset.add(name);
                offset.add(begin);
             
                //now we add the vector to the result
                result.add(offset);
                
            }
            lnr.close();
            
        }
        catch (Exception e) 
        {
            System.out.println("error in loading offsets");
            e.getMessage();
            e.printStackTrace();
            // Any read or parse error ends the whole program with exit status 0, so no result file
            // is written.
            System.exit(0);
        }
        return result;
        
    }
    
    
    
    /**
     * The group name is required as the first argument; without it args[0] throws.
     */
    public static void main(String[] args) 
    {
        new StorySegmentationEvaluation(args[0]);
    }
}
