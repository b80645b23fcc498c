import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose names match a pattern such as "*.xml", where * stands for any run of
 * characters.
 */
public class GenericFileFilter implements FileFilter {
    private String regex;
    
    public GenericFileFilter(String pattern)
    {
        regex = ("\\Q"+pattern+"\\E").replace("*","\\E.*\\Q");
    }
    
    public boolean accept(File file)
    {
        return file.getName().matches(regex);
    }
}
