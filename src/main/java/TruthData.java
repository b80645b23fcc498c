import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This object extends a StoriesSegment. it is used to store Truth
 * segmentation. It loads the stories from a file ( load method
 * ) and adds each event ( addOneStory method )
 * 
 * public method:
 * - load() load the truth data from the file given to the constructor
 * - getAlign() return the align value in truthData 
 * 
 */
public class TruthData extends StoriesSegment{
    
    private LineNumberReader lnr;
    private int nLine=0;
    private String nameFile;
    private int numberBoundaries=0;
    private TimeBase offset; // start
    
    /**
     * Create an empty Truth Data object
     */
    public TruthData() {
    }
    
    /**
     * Create an truthData object and load it with the file in parameter
     * @param file The file to be loaded
     */
    public TruthData(File file) {

	try {      
	    FileInputStream fr=new FileInputStream(file);
	    InputStreamReader isr = new InputStreamReader(fr);
	    lnr = new LineNumberReader(isr);

	    // lnr must be set before load runs. An exception is printed and leaves the object partly
	    // loaded.
	    load();
	    fr.close();

	} catch (Exception e) {
	    System.out.println("error");
	    e.getMessage();
	    e.printStackTrace();}	
    }

    
    public TimeBase getOffset(){
    	return this.offset;
    }
    
    /**
     * Load the specified file in a TruthData object.
     * A line that fails to parse is reported and reading goes on with the next one.
     */
    public void load() {
	boolean fileNameRead = false; // the first DOCNO line was read
	int nDates = 0; // number of DATE_TIME lines read
	TimeBase start=new TimeBase(0); // temp
	String type="";
	TimeBase end=new TimeBase(0); // temp
	offset = new TimeBase(0);// global start
	String line;
	// The outer loop restarts reading after a caught exception, so a bad line is skipped and
	// reading resumes on the next line of the same reader; the method leaves through the return
	// at end of file, or when there is no reader or reading itself fails.
	while (true) {
	try { 
	    while ( (line=lnr.readLine()) != null){

		// Only the first DOCNO line names the video file.
		if ((line.startsWith("<DOCNO>")) && (fileNameRead == false)) {
		this.nameFile=getFileName(line);
		fileNameRead = true;
		}  
	
            if (line.startsWith("<DOCTYPE>")) type=getType(line);
	      

	    if (line.startsWith("<DATE_TIME>")){
		start=getTime(line);
		// Only the first DATE_TIME becomes the global offset, and every story time is stored
		// relative to it, so the first story starts at zero.
		if (nDates==0) offset=start;
		nDates++;
	    }

	    if (line.startsWith("<END_TIME>")){
		end=getTime(line);
          
			// Pairs this END_TIME with the most recent DATE_TIME and DOCTYPE; before any DATE_TIME
			// the start is TimeBase(0), and before any DOCTYPE the type is the empty string.
			addOneStory(start.getDifferenceBetween(offset),end.getDifferenceBetween(offset),type);
            numberBoundaries++;
	    }

	    nLine++;
	    }
	    return;

	} catch (Exception e) {
	    System.out.println("error in loading the Reference :"+getVideoFileName());
            e.getMessage();
            e.printStackTrace();
	    if (lnr == null || e instanceof IOException) return;}
	}
        }

    /**
     * Get the offset between analog and digital data
     * @return the offset between analog and digital data (TimeBase)
     */
    public TimeBase getAlign(){
	// Truth data is always treated as aligned, so the offset is zero.
	return new TimeBase(0); // pas de probleme d'align dans le truth
    }
	
    /**
     * Create a copy of the object.
     * 
     * @return The copy of this TruthData object
     */
    public Object clone() {
        TruthData copy = new TruthData();

        Vector newVector; Enumeration en1 = this.segmentation.elements();
        while (en1.hasMoreElements()) {
            // Vector.clone is shallow, so each story vector is new but its TimeBase and type
            // elements are shared with the original.
            newVector = (Vector)((Vector)en1.nextElement()).clone();

            copy.segmentation.add(newVector);
        }

        // clippingPoints and offset are shared references, not copies.
        copy.clippingPoints = this.clippingPoints;
        copy.offsetAnalogMinusDigital = this.offsetAnalogMinusDigital; 
        copy.nameFile = this.nameFile;
        copy.offset = this.offset;

        return(copy);
    }

	/*
	 * Clips the segmentation to the analog part of the video and returns
	 * the events (or parts of events) that were removed by the clipping.
	 */
    
	public Vector applyClippingPoints() {
		Vector unClippedV = new Vector();
		Vector clipPoints = searchClippingPoints();
		segmentationBeforeClipping = this.segmentation;
		if(clipPoints.size() > 0) {  //Clipping needed
			lengthVideo = this.getMPEG1Length();
			//Manage event after analog start if analog start is after 0:00
			if(this.offsetAnalogMinusDigital.getint() > 0) {
				Vector tmp = new Vector();
				for(int i=0; i < this.getNumberOfStories(); i++) {
					// Stories lying entirely after the analog start are kept unchanged.
					if(this.getBeginTimeStory(i) > this.offsetAnalogMinusDigital.getint() && this.getEndTimeStory(i) > this.offsetAnalogMinusDigital.getint()) {								
						tmp.add(this.segmentation.get(i));
						
					}
					else { //Event started before analogStart
						if(this.getBeginTimeStory(i) >= 0 && this.getEndTimeStory(i) <= this.offsetAnalogMinusDigital.getint()) { //Completely outside of analog
							Vector v = new Vector();
							TimeBase bTime = new TimeBase(this.getBeginTimeStory(i));
							TimeBase eTime = new TimeBase(this.getEndTimeStory(i));
							v.add(bTime);	v.add(eTime);	v.add(this.getType(i));
								
							unClippedV.add(v);
						}
						else {	if(this.getBeginTimeStory(i) < this.offsetAnalogMinusDigital.getint() && this.getEndTimeStory(i) > this.offsetAnalogMinusDigital.getint()){ // Starts before analog start and ends after
							Vector v1 = new Vector();
							Vector v2 = new Vector();
							v1.add(new TimeBase(this.offsetAnalogMinusDigital.getint())); v1.add(new TimeBase(this.getEndTimeStory(i))); v1.add(this.getType(i));
							tmp.add(v1);
							
							v2.add(new TimeBase(this.getBeginTimeStory(i))); v2.add(new TimeBase(this.offsetAnalogMinusDigital.getint())); v2.add(this.getType(i));
							unClippedV.add(v2);
						}
							else{	if(this.getBeginTimeStory(i) == this.offsetAnalogMinusDigital.getint() && this.getEndTimeStory(i) > this.offsetAnalogMinusDigital.getint()){
								tmp.add(this.segmentation.get(i));
								
								Vector v =  new Vector();
								v.add(new TimeBase(this.getBeginTimeStory(i))); 
								v.add(new TimeBase(this.getBeginTimeStory(i))); 
								v.add(this.getType(i));
								unClippedV.add(v);
							}
							}
						}
					}
				}//End of for
				this.segmentation = tmp;
			}//=============End managed event before Analog start ===============
			//Start of management of events after analog end
			if(lengthVideo.getint() + this.offsetAnalogMinusDigital.getint() < 180000) {
				Vector tmp = new Vector();
				for(int i=0; i < this.getNumberOfStories(); i++) {
					if(this.getBeginTimeStory(i) < lengthVideo.getint() + this.offsetAnalogMinusDigital.getint() && this.getEndTimeStory(i) <= lengthVideo.getint() + this.offsetAnalogMinusDigital.getint()) {
						tmp.add(this.segmentation.get(i));
					}else { //Event ends after analog end
						if(this.getBeginTimeStory(i) >= lengthVideo.getint() + this.offsetAnalogMinusDigital.getint() && this.getEndTimeStory(i) <= 180000) { //Completely outside of analog
							Vector v = new Vector();
							TimeBase bTime = new TimeBase(this.getBeginTimeStory(i));
							TimeBase eTime = new TimeBase(this.getEndTimeStory(i));
							v.add(bTime);	v.add(eTime);	v.add(this.getType(i));
							unClippedV.add(v);
						}else { //starts inside video and ends after
							if(this.getBeginTimeStory(i) < lengthVideo.getint() + this.offsetAnalogMinusDigital.getint() && this.getEndTimeStory(i) > lengthVideo.getint() + this.offsetAnalogMinusDigital.getint()) {
						Vector v1 = new Vector();
						Vector v2 = new Vector();
						v1.add(new TimeBase(this.getBeginTimeStory(i))); v1.add(new TimeBase(lengthVideo.getint() + this.offsetAnalogMinusDigital.getint())); v1.add(this.getType(i));
						tmp.add(v1);
						
						v2.add(new TimeBase(lengthVideo.getint() + this.offsetAnalogMinusDigital.getint())); v2.add(new TimeBase(this.getEndTimeStory(i))); v2.add(this.getType(i));
						unClippedV.add(v2);
						
								}
							}
					}
				}//==============End managed event after anal end ===============
				this.segmentation = tmp;
			}
			this.removeFirstEnd(unClippedV);
		}//==== END Clipping ====
		
		return unClippedV;
	}
	
	/*
	 * Rebuilds the segmentation; events starting at 0 or ending at 180000
	 * are also reported as zero-length boundaries in the given vector.
	 */
	public void removeFirstEnd(Vector eventsRemovedAfterClipping) {
		
		
		// The zero-length entries are added to the caller's vector itself, so they are visible in
		// what applyClippingPoints returns.
		Vector finalSeg = new Vector();
		for(int i=0;i < this.getNumberOfStories();i++){
			if(this.getBeginTimeStory(i)==0){
								
				Vector v = new Vector();
				Vector v2= new Vector();
				v.add(new TimeBase(this.getBeginTimeStory(i)));
				v.add(new TimeBase(this.getEndTimeStory(i)));
				v.add(this.getType(i));
				finalSeg.add(v);
				TimeBase bt = new TimeBase(this.getBeginTimeStory(i));
				v2.add(bt);
				v2.add(bt);
				v2.add(this.getType(i));
				eventsRemovedAfterClipping.add(v2);
				}			
			else if (this.getEndTimeStory(i) == 180000){
				
			Vector v2 = new Vector();
			Vector v3= new Vector();
			v2.add(new TimeBase(this.getBeginTimeStory(i)));
			v2.add(new TimeBase(this.getEndTimeStory(i)));
			v2.add(this.getType(i));
			finalSeg.add(v2);
			
			TimeBase et = new TimeBase(this.getEndTimeStory(i));
			v3.add(et);
			v3.add(et);
			v3.add(this.getType(i));
			eventsRemovedAfterClipping.add(v3);
		
			

					}else{
						Vector v2 = new Vector();
						v2.add(new TimeBase(this.getBeginTimeStory(i)));
						v2.add(new TimeBase(this.getEndTimeStory(i)));
						v2.add(this.getType(i));
						finalSeg.add(v2);
						
					}
					
				
			}
		// The segmentation is rebuilt with fresh TimeBase objects, so later changes do not reach
		// entries returned earlier.
		this.segmentation = finalSeg;
		

		}
	
	
	/*
	 * Fonction pour calculer la nombre de frontieres evaluées
	 * soustrait les frontieres events avant et apres analog par rapport aux maxDuration
	 */
		public  int getNumberOfEvaluatedBoundaries(){
		    //calcul du nombre de frontieres evaluees
		 	//lengthVideo = mpeg1 
		 	//offsetAnalogMinusDigital
			int nb = 0;
			// Boundaries are numbered from 1. For example, with an offset of 500 and a length of
			// 170000, boundaries at 0, 500, 170500 and 180000 are not counted.
			for (int i =1; i <(this.getNumberOfBoundaries()+1); i++) {
				if (((offsetAnalogMinusDigital.getint() <= 0) || (this.getTimeOfBoundary(i) != offsetAnalogMinusDigital.getint())) && (this.getTimeOfBoundary(i) != 0) && (this.getTimeOfBoundary(i) != 180000)) {
					if ((lengthVideo.getint() + offsetAnalogMinusDigital.getint() >= 180000) || (this.getTimeOfBoundary(i) != lengthVideo.getint() + offsetAnalogMinusDigital.getint()))
						nb++;
					
				}
			}
			return nb;
		}	
		
		
    public String getFileName(String line){
	String year;
        String channel;
	// Builds "<chars 11-18>_<chars 8-10>.mpg"; a line shorter than 19 characters throws.
	year=line.substring(11,19);
	channel=line.substring(8,11);
	return year.concat("_").concat(channel).concat(".mpg");
    }

    public void addEndTime() {
    }

    public String getVideoFileName(){
	return nameFile;
    }

    public String getType(String line){
	// Drops the 9 characters of "<DOCTYPE>" and the 10 of "</DOCTYPE>"; a line shorter than 19
	// characters throws.
	if (line.substring(9,(line.length()-10)).trim().startsWith("MISC")) 
	    return "misc";
	else 
	    return "news";
    }

    public TimeBase getTime(String line){
	String st[]=line.split(" ");
        // Takes the third space-separated token; a line with fewer tokens throws, and load reports
        // it and skips that line.
        return new TimeBase(st[2],"src_sgm");
    }
}
