/*
 * Prints the build version from the imcversion.properties classpath resource, or a not-available
 * message when that resource is missing. The base, fix and build numbers are joined with dots. A
 * ".P0" patch suffix is added unless the patch number is "0", and the build date goes last.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VersionInfo {

    public static void main(String[] args) {
        Properties props = new Properties();
        InputStream input =
                VersionInfo.class.getClassLoader().getResourceAsStream("imcversion.properties");
        if (input != null) {
            try {
                props.load(input);
            } catch (IOException e) {
                System.out.println("Version information not available!");
            }
            String base = props.getProperty("TPD.API.Base");
            String fix = props.getProperty("TPD.API.FixNumber");
            String build = props.getProperty("TPD.API.BuildNumber");
            String patch = props.getProperty("TPD.API.Patch");
            String time = props.getProperty("TPD.API.BuildDate");

            boolean isPatch = !"0".equals(patch);
            String shortVersion = base + "." + fix + "." + build;
            // Example: base 5, fix 2, build 17 and patch 3 give "5.2.17.P03"; with patch "0" the
            // short version stays "5.2.17".
            if (isPatch) shortVersion += ".P0" + patch;
            String version = shortVersion + "." + time;
            System.out.println("Version: " + version);
            // The source label uses the short version, without the build date.
            System.out.println("Source Label: promote-" + shortVersion);
        }
        else {
            System.out.println("Version information not available!");
        }
    }
}
