/*
 * Builds the story segmentation of one submitted video from the story elements of a DOM node,
 * aligns it with a reference segmentation and scores its boundaries against that reference. The
 * full constructor runs load, addEndTime, the offset lookup in align and applyClippingPoints in
 * that order. By the time clipping runs, every story holds a closed [begin, end, type] triple, and
 * clipping moves the parts lying outside the reference window into a separate list. setTruthData
 * must be called before the scoring methods: it gives the reference the same clipping points and
 * offset, and stores it in truth. The boundary counts append to the inherited match, insertion and
 * deletion vectors, skipping boundaries at 0, at the video length and at clipping points.
 */
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoSubmission extends StoriesSegment{
	
	final String datafile ="../Data/";
	private Node videoNode;
	private TruthData truth;
	private int numberBoundariesSub;
	private int numberStories; // number of stories in the submission
	private boolean typed; // tells if stories are typed or not
	/**
	 * Pairs of video file name (String) and alignment offset (TimeBase), searched by getAlign.
	 */
	private Vector align;
	
	
	public VideoSubmission(boolean typed,Node videoNode,Vector clippingPoints, Vector align){
		/** constuctor
		*/
		this.align = align;
		this.videoNode = videoNode;
		this.clippingPoints = clippingPoints;
		
		this.typed = typed;
		// Without a video node the constructor stops before load, so no segmentation or clipped
		// list is built.
		if(videoNode==null){
			System.out.println("Each run must contain the same number of video ad the truth directory contains");
			return;
		}
		
		// Order matters: addEndTime closes the last story that load leaves without an end, and
		// clipping compares both ends of every story.
		load();
		addEndTime();
		this.treated = true;
		// getAlign sets treated to false and returns null when the file name has no entry in
		// align, which skips clipping.
		this.offsetAnalogMinusDigital = getAlign();
		if(this.treated)
			clippedSub = applyClippingPoints();
						
		
	}
		  
		  
	/* constructor that only sets the video node
	*/
	public VideoSubmission(boolean typed,Node videoNode){
		this.videoNode = videoNode;
			
		
	}
		
		
	/* intialise the clipping points in the truth to sync 
	 *and assign the clipped truth to this submission
	 */
	public void setTruthData(TruthData truth){
		// The reference gets this submission's clipping points and offset so both are cut at the
		// same instants; getAlign needs align to be set.
		truth.clippingPoints = this.clippingPoints;
		truth.offsetAnalogMinusDigital = this.getAlign();
		this.clippedRef = truth.applyClippingPoints();			
		this.truth = truth;
	}	   
				
		
				
	/* function for treating the case 
	 *of the submission with non-recorded part
	 *in the beginning or at the end of the video stream
	 */
	public Vector applyClippingPoints(){
		
		Vector clippingResult= new Vector();
		Vector points = searchClippingPoints();
		this.segmentationBeforeClipping = this.segmentation;
		// Clipping happens only when searchClippingPoints returns entries; otherwise segmentation
		// is unchanged and an empty list is returned.
		if(points.size()>0){
			// Reading indices 1 and 2 requires at least three entries in points.
			TimeBase t1 =(TimeBase) points.get(1);
			TimeBase t2 = (TimeBase) points.get(2);
			this.lengthVideo = getMPEG1Length();
			
			// A negative offset puts the start clip point at -offset; e.g. offset -500 puts it at
			// 500, and each story is kept, moved to clippingResult or split at 500.
			if(this.offsetAnalogMinusDigital.getint()<0){	
					
						
				Vector tmp=new Vector();
				
				for(int i =0;i<this.getNumberOfStories();i++){
				
				
				//begin -diff >0 & end -diff>0
					if((this.getBeginTimeStory(i)> -this.offsetAnalogMinusDigital.getint())&&(this.getEndTimeStory(i)> -offsetAnalogMinusDigital.getint())){
							
									
						// Stories wholly after the start clip point stay unchanged.
						tmp.add(this.segmentation.get(i));
												
					}			
					//story lies entirely before the clipping point
					else if((this.getBeginTimeStory(i) >= 0 )&&( this.getEndTimeStory(i)<= -offsetAnalogMinusDigital.getint())){
						// Stories wholly before the clip point leave the segmentation and go to
						// clippingResult as new triples.
						Vector tmp1= new Vector(); 
						t1 = new TimeBase(this.getBeginTimeStory(i));
						t2 = new TimeBase(this.getEndTimeStory(i));
						tmp1.add(t1);
						tmp1.add(t2);
						tmp1.add(this.getType(i));
						clippingResult.add(tmp1);
						
					}					
					else if((this.getBeginTimeStory(i)< -offsetAnalogMinusDigital.getint())&&( this.getEndTimeStory(i)> -offsetAnalogMinusDigital.getint())){
						
						// A story straddling the clip point is split: e.g. [300, 900] with the
						// clip at 500 keeps [500, 900] and moves [300, 500] to clippingResult.
						Vector tmp1= new Vector(); 
						Vector tmp2= new Vector(); 
						//begin - clipt
						tmp1.add(new TimeBase(-offsetAnalogMinusDigital.getint()));
						//end - end
						tmp1.add(new TimeBase(this.getEndTimeStory(i)));
						tmp1.add(this.getType(i));
						
						tmp.add(tmp1);
						
						t2 = new TimeBase(- offsetAnalogMinusDigital.getint());
						
						tmp2.add(new TimeBase(this.getBeginTimeStory(i)));
						tmp2.add(t2);
						tmp2.add(this.getType(i));
						clippingResult.add(tmp2);
					}
					//begin - diff = 0, end - diff>0
					else if((this.getBeginTimeStory(i)== -offsetAnalogMinusDigital.getint()) && (this.getEndTimeStory(i)> -offsetAnalogMinusDigital.getint())){
						// A story starting exactly at the clip point is kept, and a zero-length
						// [begin, begin, type] entry records that boundary in clippingResult.
						tmp.add(this.segmentation.get(i));
						
						Vector t = new Vector();
						t.add(new TimeBase(this.getBeginTimeStory(i)));
						t.add(new TimeBase(this.getBeginTimeStory(i)));
						t.add(this.getType(i));
						clippingResult.add(t);
					
					
					}
									
					
										
				}
				// Assigned after the loop, so the loop indices keep referring to the unclipped
				// list.
				this.segmentation=tmp;
				
				
				
			}
			
			
			
			// End clipping applies when the video runs past 180000 shifted by the offset; e.g.
			// offset -500 and length 181000 give an end clip point of 180500.
			if((180000 - this.offsetAnalogMinusDigital.getint()) < (this.lengthVideo.getint())){
				
				
					Vector tmp=new Vector();
					for(int i =0;i<this.getNumberOfStories();i++){
					//begin -diff <180000 & end - diff<=180000
							if((this.getBeginTimeStory(i)< 180000-this.offsetAnalogMinusDigital.getint()) && (this.getEndTimeStory(i)<= 180000-this.offsetAnalogMinusDigital.getint())){
								
								// Stories ending at or before the end clip point stay.
								tmp.add(this.segmentation.get(i));
								
								
								
							}			
							//story lies entirely after the clipping point
							else if((this.getBeginTimeStory(i)>= 180000-this.offsetAnalogMinusDigital.getint()) && (this.getEndTimeStory(i) <= this.lengthVideo.getint())){
								// Stories starting at or after the end clip point and ending
								// within the video go to clippingResult.
								Vector tmp1= new Vector(); 
								t1 = new TimeBase(this.getBeginTimeStory(i));
								t2 = new TimeBase(this.getEndTimeStory(i));
								tmp1.add(t1);
								tmp1.add(t2);
								tmp1.add(this.getType(i));
								clippingResult.add(tmp1);
							}
						
							
							// begin<180000-diff, end>180000-diff
							else if((this.getBeginTimeStory(i)< 180000-offsetAnalogMinusDigital.getint()) && (this.getEndTimeStory(i) > 180000-offsetAnalogMinusDigital.getint())){
								
								// Split as at the start: with the end clip at 180500, [180000,
								// 181000] keeps [180000, 180500] and moves [180500, 181000].
								Vector tmp1= new Vector(); 
								Vector tmp2= new Vector(); 
							
								
								tmp1.add(new TimeBase(this.getBeginTimeStory(i)));
								
								tmp1.add(new TimeBase(180000-offsetAnalogMinusDigital.getint()));
								tmp1.add(this.getType(i));
								tmp.add(tmp1);
								
								
								
								
								t2 = new TimeBase(this.getEndTimeStory(i));
								tmp2.add(new TimeBase(180000-offsetAnalogMinusDigital.getint()));
								tmp2.add(t2);
								tmp2.add(this.getType(i));
								clippingResult.add(tmp2);
							
							
							}
							
							
							
							
								
						
					}
					this.segmentation = tmp;
					
			}
		
		// Runs only when clipping points were found; adds zero-length markers for stories touching
		// 0 or the video length.
		this.removeFirstEnd(clippingResult);
		
		
	}
		return clippingResult;
		
}

	
	/* remove the boundary 0 entered as end and the boundary lengthVideo entered as begin
	*/
	public void removeFirstEnd(Vector vecSupp){
		// Rebuilds every story as a triple in its own vector with new TimeBase objects.
		Vector tmp=new Vector();
		for(int i =0;i<this.getNumberOfStories();i++){
			// A story at 0 stays, and a [0, 0, type] marker is appended to vecSupp; since the
			// branches are exclusive, a story spanning 0 to the video length gets only this
			// marker.
			if((this.getBeginTimeStory(i)==0)){
				Vector t = new Vector();
				Vector t1 = new Vector();
				t.add(new TimeBase(this.getBeginTimeStory(i)));
				t.add(new TimeBase(this.getEndTimeStory(i)));
				t.add(this.getType(i));
				tmp.add(t);
				
				t1.add(new TimeBase(this.getBeginTimeStory(i)));
				t1.add(new TimeBase(this.getBeginTimeStory(i)));
				t1.add(this.getType(i));
				vecSupp.add(t1);
				
			}
			else if ((this.getEndTimeStory(i)==this.lengthVideo.getint())){
				
				Vector t = new Vector();
				Vector t1 = new Vector();
				t.add(new TimeBase(this.getBeginTimeStory(i)));
				t.add(new TimeBase(this.getEndTimeStory(i)));
				t.add(this.getType(i));
				tmp.add(t);
				
				
				t1.add(new TimeBase(this.getEndTimeStory(i)));
				t1.add(new TimeBase(this.getEndTimeStory(i)));
				t1.add(this.getType(i));
				vecSupp.add(t1);
				
				
				
			}else{
				Vector t = new Vector();
				t.add(new TimeBase(this.getBeginTimeStory(i)));
				t.add(new TimeBase(this.getEndTimeStory(i)));
				t.add(this.getType(i));
				tmp.add(t);
				
			}
		}
		
		this.segmentation = tmp;
	
	}
		
		
	public void addEndTime(){
		// Requires at least one story, as index -1 makes get throw; the end slot (index 1) of the
		// last story, which load built with no following story, becomes getMPEG1Length().
		Vector tmp = (Vector)this.segmentation.get(this.getNumberOfStories()-1);
		
		
		tmp.setElementAt(this.getMPEG1Length(),1);
		
		this.segmentation.setElementAt(tmp,this.getNumberOfStories()-1);
	
	
	}
		
		/* gettype method: check if the stories are typed in this submission or not 
		*/
		
		public boolean getTyped(){
		 
			return typed;
		 }
		 
		
		public String getVideoFileName(){
	
			
			// The src attribute is the key looked up in align.
			return (videoNode.getAttributes().getNamedItem("src").getNodeValue());
		}
		
		// load the videofile and convert the stories structure to segmentation
		public void load(){
			NamedNodeMap videoAttr;
			String bTime;
			String typed = "";
	   
			TimeBase tOld=null;
			NodeList l = videoNode.getChildNodes();
	   
			// Walks children from last to first so each story is passed tOld, the begin time of
			// the story after it, as the second argument to addOneStory; for the last story tOld
			// is still null.
			for(int i=l.getLength()-1;i>-1;i--){
				if(   l.item(i).getNodeType() == Node.ELEMENT_NODE && (l.item(i).getNodeName().equals("story")) ){
					videoAttr = l.item(i).getAttributes();
					bTime = videoAttr.getNamedItem("bTime").getNodeValue();
					if(getTyped())
						typed = videoAttr.getNamedItem("type").getNodeValue();
					else
						typed = "";
					// The begin is forced to 0 only when the story element is child index 0 of the
					// video node; otherwise bTime is parsed.
					if(i==0){
						
						this.addOneStory(new TimeBase(0),tOld,typed);
					}
					else{
						TimeBase tNew = new TimeBase(bTime,"submission");
						this.addOneStory(tNew,tOld,typed);
						tOld=tNew;
					}
			
				}
			}
	   
			// Stories were collected last to first; the result goes through invertStoriesSegment
			// before being stored.
			this.segmentation = invertStoriesSegment(segmentation);
	   
			
		}

	
	


		  

		
		
		public int getNbDetectedBoundaries(int tolerance){
			int nb=0;
		
			if(truth != null){
				
														   
			
					// Boundary indices run from 1, while getType takes i-1.
					for(int i=1;i<this.getNumberOfBoundaries()+1; i++){
						
						// t1eq and t2eq mark the end and start clip points, which, like 0 and the
						// video length, are never scored.
						boolean t1eq = (getTimeOfBoundary(i)==180000-offsetAnalogMinusDigital.getint())&&(180000-offsetAnalogMinusDigital.getint()) < (lengthVideo.getint());
						
						boolean  t2eq = ((getTimeOfBoundary(i)==-offsetAnalogMinusDigital.getint()) && (offsetAnalogMinusDigital.getint()<0)); 
						boolean isMatch =false;
						if(!((t1eq) || (t2eq)) && (getTimeOfBoundary(i) != lengthVideo.getint()) && (getTimeOfBoundary(i) != 0)){
							for(int j=1;j<truth.getNumberOfBoundaries()+1;j=j+1){
								boolean t1et = (truth.getTimeOfBoundary(j)==offsetAnalogMinusDigital.getint())&&(offsetAnalogMinusDigital.getint()>0);
								boolean t2et = (truth.getTimeOfBoundary(j)==lengthVideo.getint()+offsetAnalogMinusDigital.getint())&&(lengthVideo.getint()+offsetAnalogMinusDigital.getint()<180000);
							
							
								// A match needs boundary plus offset within tolerance*100 of a
								// reference boundary; e.g. boundary 1000, offset -500, tolerance 5
								// accepts reference boundaries from 0 to 1000.
								boolean b = ((getTimeOfBoundary(i)+this.getAlign().getint())>= (truth.getTimeOfBoundary(j)-tolerance*100))&&((getTimeOfBoundary(i)+this.getAlign().getint())<=( truth.getTimeOfBoundary(j)+tolerance*100));
								// Reference boundaries at the reference clip instants, at 0 or at
								// 180000 cannot be matched.
								if(b && !((t1et) || (t2et)) && (truth.getTimeOfBoundary(j) != 180000) && (truth.getTimeOfBoundary(j) != 0)){
									isMatch = true;
						
									nb++;
									Vector t = new Vector();
									t.add(new TimeBase(this.getTimeOfBoundary(i)).toString());
									t.add(this.getType(i-1));
									match.add(t);
									// Setting j to the bound ends the inner loop, so each
									// submission boundary counts at most once.
									j=truth.getNumberOfBoundaries();
								}
					
								else{
									isMatch = isMatch || false;
								}
							}
						}
						// An unmatched boundary that is neither the last one nor excluded is
						// recorded as an insertion.
						if(!(i==this.getNumberOfBoundaries()) && !isMatch) {
							if(!((t1eq) || (t2eq)) && getTimeOfBoundary(i) != lengthVideo.getint() && (getTimeOfBoundary(i) != 0)){
								Vector t = new Vector();
								t.add(new TimeBase(this.getTimeOfBoundary(i)).toString());
								t.add(this.getType(i-1));
								insertion.add(t);
							}
						}
							
					}
				
									
				
	    
			}
			else{
				// Without truth nothing is scored and 0 is returned.
				System.out.println("The truth dada was not set for this video file");
				
			}
		
			
		
		
			return nb;
			
			
		
	}
	
	/**
	 * 
	 * this method computes the number of truth boundaries detected in this video
	 * and assigns the deletions (boundaries that have not been detected).
	 * A deletion is notated with the type of the truth story that is deleted
	 */
	public int getNumbersOfReferenceBoundariesDetectedOneFile(int tolerance){
		int nb = 0;
		if(truth != null){
			
			// Same window and exclusions as getNbDetectedBoundaries, with reference and submission
			// swapped.
			for(int i =1;i<truth.getNumberOfBoundaries()+1; i++){
				boolean t1et_ref = (truth.getTimeOfBoundary(i)==offsetAnalogMinusDigital.getint())&&(offsetAnalogMinusDigital.getint()>0);
				boolean t2et_ref = (truth.getTimeOfBoundary(i)==lengthVideo.getint()+offsetAnalogMinusDigital.getint())&&(lengthVideo.getint()+offsetAnalogMinusDigital.getint()<180000);
				boolean isMatched = false;
				if(!((t1et_ref) || (t2et_ref)) && (truth.getTimeOfBoundary(i) != 180000) && (truth.getTimeOfBoundary(i) != 0)){
					for(int j = 1;j<this.getNumberOfBoundaries()+1;j=j+1){
						boolean t1eq = (getTimeOfBoundary(j)==180000-offsetAnalogMinusDigital.getint())&&(180000-offsetAnalogMinusDigital.getint()) < (lengthVideo.getint());
						
						boolean  t2eq = ((getTimeOfBoundary(j)==-offsetAnalogMinusDigital.getint()) && (offsetAnalogMinusDigital.getint()<0)); 
						
						boolean b = (truth.getTimeOfBoundary(i)>= (getTimeOfBoundary(j)+this.getAlign().getint()-tolerance*100))&&((truth.getTimeOfBoundary(i))<=( getTimeOfBoundary(j)+this.getAlign().getint()+tolerance*100));
						
						
						if(b && !((t1eq) || (t2eq)) && (getTimeOfBoundary(j) != 0)  && (getTimeOfBoundary(j) != lengthVideo.getint()) && (getTimeOfBoundary(j) != 0)){
							nb++;
							isMatched = true;
							// Stops at the first matching submission boundary.
							j=this.getNumberOfBoundaries();
								
						}
				
						else{
							isMatched = isMatched || false;
						}
					}
				}
				
				if(!(i==truth.getNumberOfBoundaries()) && !isMatched) {
					if(!((t1et_ref) || (t2et_ref)) && (truth.getTimeOfBoundary(i) != 180000) && (truth.getTimeOfBoundary(i) != 0)){
						Vector t = new Vector();
						// Deletions store the TimeBase itself, whereas match and insertion store
						// its string.
						t.add(new TimeBase(truth.getTimeOfBoundary(i)));
						t.add(truth.getType(i-1));
						deletion.add(t);
					}
				}
			}
			
		
		
		}
		else{
			System.out.println("The truth dada was not set for this video file");
			
			
	    }
		
		return nb;
	}
	
	 
	/**
	 * all the boundaries which do not correspond to 0, lengthvideo or a clipping point are evaluated. this is the number
	 */
	public int getNumberOfEvaluatedBoundaries(){
		int res =0;
		
		for(int i=1;i<this.getNumberOfBoundaries()+1;i++){
			// Same exclusions as the matching loops; e.g. offset -500 excludes the boundary at
			// 500, and a length above 180500 excludes 180500.
			boolean notEvaluated = ((offsetAnalogMinusDigital.getint()< 0)&&(getTimeOfBoundary(i)==-offsetAnalogMinusDigital.getint()))||(getTimeOfBoundary(i) == 0)
			||(getTimeOfBoundary(i) == lengthVideo.getint())||((180000-offsetAnalogMinusDigital.getint()< lengthVideo.getint())&&(getTimeOfBoundary(i) == 180000-offsetAnalogMinusDigital.getint()));
			if(!notEvaluated){
				res = res +1;
			}
		}
	
		return res;
	}
		
		
	//compute the total time associated to a type t that is detected by the submission. 
	public int getTotalTimeIdentifiedOf(String t){
		int tot = 0;
		Fusion o;
		// Untyped submissions return 0 and leave matchType, nomatchType and missingType as they
		// were; Fusion reads truth, so setTruthData comes first.
		if(this.getTyped()){
			o = new Fusion(this,this.truth);
			tot = o.getLengthOfCommunStory(t).getint();
			Vector v[] = o.getOutputDistribution();
			
			matchType = v[0];
			nomatchType = v[1];
			missingType = v[2];
		}
		
		return tot;
	}
		 
	
	
	public TimeBase getAlign(){
		
		TimeBase res = new TimeBase(0);
		boolean found = false;
		// Linear scan: the first entry whose name equals the src attribute wins, and setting i to
		// the size ends the loop; the scoring loops rescan on every comparison.
		for(int i = 0;i<this.align.size();i++){
			Vector tmp=(Vector)this.align.get(i);
			if(((String)tmp.get(0)).equals(this.getVideoFileName())){
			
				res = (TimeBase) tmp.get(1) ;
				
				found=true;
				i=align.size();
			}
		}
		
		// With no entry, treated becomes false and null is returned, so code that reads the offset
		// depends on treated being true.
		if(!found){
			System.out.println("offset not found for the video : "+this.getVideoFileName()+".This video won't be treated");
			treated=false;
			res = null;
		}
	
	
		return res;
	}
}
