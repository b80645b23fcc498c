import org.apache.crimson.tree.XmlDocument;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One submission file: runs (storySegmentationRunResult) holding one fileResult per video, each
 * with its story elements.
 */
public class Submission {
    Document document;
    
    public Submission(File file)
    {
        try{
            document = XmlDocument.createXmlDocument(file.toURI().toString(),false);
        }catch (Exception e) {
            System.out.println("error in reading the submission : "+file.getName());
            e.printStackTrace();
        }
    }
    
    public Node getRoot()
    {
        return document.getDocumentElement();
    }
    
    /*the runs of this file, in file order*/
    public Vector getRun()
    {
        return getChildren(getRoot(),"storySegmentationRunResult");
    }
    
    /*the k-th video of one run*/
    public Node getVideo(int k,Node run)
    {
        return (Node)getChildren(run,"fileResult").get(k);
    }
    
    public String getSysId(Node run)
    {
        return ((Element)run).getAttribute("sysId");
    }
    
    public boolean getTyped(Node run)
    {
        return ((Element)run).getAttribute("typed").equals("yes");
    }
    
    /*the child elements of one node that have this name*/
    private Vector getChildren(Node parent,String name)
    {
        Vector result = new Vector();
        NodeList childs = parent.getChildNodes();
        for(int i=0;i<childs.getLength();i++)
        {
            if(childs.item(i).getNodeName().equals(name))
                result.add(childs.item(i));
        }
        return result;
    }
}
