import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.crimson.tree.XmlDocument;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the program as a user does: on a copy of example/, started in its Result folder, in a JVM
 * of its own, since the program reads and writes relative to the folder it is started in.
 */
public class StorySegmentationEvaluationTest {
    @TempDir
    File folder;
    
    /*copies example/ into the temporary folder, leaving out results*/
    void layOut() throws Exception
    {
        Path example = Path.of("example");
        try(Stream<Path> paths = Files.walk(example))
        {
            for(Path p : (Iterable<Path>)paths::iterator)
            {
                File copy = new File(folder,example.relativize(p).toString());
                if(Files.isDirectory(p))
                    copy.mkdirs();
                else if(!p.startsWith(example.resolve("Result")))
                    Files.copy(p,copy.toPath());
            }
        }
    }
    
    /*starts the program in Result/ and returns what it printed*/
    String run(String group) throws Exception
    {
        Process p = new ProcessBuilder(System.getProperty("java.home")+"/bin/java","-cp",System.getProperty("java.class.path"),"StorySegmentationEvaluation",group)
            .directory(new File(folder,"Result")).redirectErrorStream(true).start();
        String printed = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return printed;
    }
    
    /*the Run elements of the result, in file order*/
    NodeList runs(String group) throws Exception
    {
        Document result = XmlDocument.createXmlDocument(new File(folder,"Result/Result"+group+".xml").toURI().toString(),false);
        return result.getElementsByTagName("Run");
    }
    
    @Test
    void scoresTheExampleAsWorkedOutByHand() throws Exception
    {
        layOut();
        run("demo");
        Element typed = (Element)runs("demo").item(0);
        Element untyped = (Element)runs("demo").item(1);
        // 6 reference boundaries are evaluated (CNN 4, ABC 2). The typed run finds 3 + 2 of them,
        // and 3 + 2 of its 4 + 3 evaluated boundaries (610 s and 900 s are insertions).
        assertEquals("0.8333333",typed.getAttribute("Recall"));
        assertEquals("0.71428573",typed.getAttribute("Precision"));
        // News identified: CNN 240 + 2 + 893 s, ABC 600 + 600 s, of 1433 + 1200 s of reference news.
        assertEquals("0.8868211",typed.getAttribute("NewsRecall"));
        assertEquals(1,((Element)typed.getElementsByTagName("MissingInSubmission").item(0)).getElementsByTagName("Seg").getLength());
        // The untyped run leaves out ABC: 3 of the 6 reference boundaries.
        assertEquals("0.5",untyped.getAttribute("Recall"));
        assertEquals("1",untyped.getAttribute("NumberOfVideosMissing"));
        assertEquals("19980105_ABC.mpg",((Element)untyped.getElementsByTagName("VideoMissing").item(0)).getAttribute("Name"));
    }
    
    @Test
    void skipsAndCountsMissingAVideoWithNoAlignmentLine() throws Exception
    {
        layOut();
        Files.writeString(new File(folder,"Data/alignment.txt.final").toPath(),"name\toffset\n19980104_CNN.mpg\t3\n");
        assertTrue(run("demo").contains("offset not found for the video : 19980105_ABC.mpg"));
        Element typed = (Element)runs("demo").item(0);
        assertEquals("1",typed.getAttribute("NumberOfVideosMissing"));
        // Only CNN is scored: 3 of the 6 reference boundaries, 3 of its 4 evaluated boundaries.
        assertEquals("0.5",typed.getAttribute("Recall"));
        assertEquals("0.75",typed.getAttribute("Precision"));
    }
    
    @Test
    void takesAVideoWithNoClippingLineUnclipped() throws Exception
    {
        layOut();
        Files.writeString(new File(folder,"Data/test_clippingpoints.txt").toPath(),"video\tbegin\tend\n19980104_CNN.mpg\t0\t1790\n");
        run("demo");
        Element typed = (Element)runs("demo").item(0);
        // ABC is not cut at 2 s and ends at 1800 s: its boundary at 1 s is an insertion, and the
        // end is not evaluated. CNN finds 3 of 4, ABC 2 of 4.
        assertEquals("0.8333333",typed.getAttribute("Recall"));
        assertEquals("0.625",typed.getAttribute("Precision"));
    }
    
    @Test
    void writesNoResultForAGroupFolderThatDoesNotExist() throws Exception
    {
        layOut();
        assertTrue(run("nosuch").contains("The path added in argument is not a directory"));
        assertFalse(new File(folder,"Result/Resultnosuch.xml").exists());
    }
}
