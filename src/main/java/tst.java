/*
 * Command-line tool that reads a file at a fixed path, resolved against the working directory, and
 * prints each dollar-delimited token it finds. It then prints the entries of dict as 'key : value'
 * lines. An IOException, such as a missing file, is printed as a stack trace and ends the run.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class tst
{

    private Map<String, String> dict = new HashMap<String, String>();

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        tst t = new tst();
        t.run();
    }

// <editor-fold defaultstate="collapsed" desc=" Private methods ">
    private void readDictionary() throws IOException {
        final String DICT_FILE = "biz/evtaro/utmtray/gui/kvit/test.html";
        BufferedReader inputStream = null;

        // Matches a dollar sign, one or more non-dollar characters and a closing dollar, so '$a$
        // $b$' yields '$a$' and '$b$', while '$$' yields nothing.
        Pattern pat = Pattern.compile("\\$[^\\$]+\\$");
        Matcher mat = null;

        try{
            String line;

            inputStream = new BufferedReader(new FileReader(DICT_FILE));

            while ((line = inputStream.readLine()) != null) {
                mat = pat.matcher(line);
                // find resumes after the previous match, so several tokens on one line print in
                // order.
                while (mat.find()) {
                    System.out.println(mat.group());
                }
            }

        }finally{
            // The reader is closed even when reading fails, and the exception still propagates to
            // run.
            if(inputStream != null){
                inputStream.close();
            }
        }
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" Implementation ">
    public void run() {
        try {
            readDictionary();

            for(String key : dict.keySet()){
                System.out.println(key + " : " + dict.get(key));
            }
        }catch(IOException e){
            e.printStackTrace();
        }
    }

// </editor-fold>
}
