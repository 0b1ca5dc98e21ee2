/*
 * Loads one properties file as UTF-8 and exposes its entries through typed getters. The
 * constructor also copies every "label." entry into a sorted map keyed by the label name. All
 * reading happens in the constructor, so the getters only look values up afterwards.
 */
package welteno;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The report's settings, one key per getter; each key "label.LABEL" names one expected label,
 * with its description as the value.
 */
final class TraceProperties
{

    private static final String LABEL_PREFIX = "label.";
    private final Properties properties = new Properties();
    private final SortedMap<String,String> expectedLabels = new TreeMap<String,String>();

    TraceProperties ( File file ) throws IOException
    {
        // An explicit UTF-8 reader is used because Properties.load on a raw stream reads
        // ISO-8859-1; the try block closes the file even when loading fails.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
        {
            this.properties.load(reader);
        }
        for (String key : this.properties.stringPropertyNames())
        {
            if (key.startsWith(LABEL_PREFIX))
            {
                // The prefix is cut off, so "label.R1=one" becomes R1 → one; property keys are
                // unique, so each label is put once.
                this.expectedLabels.put(key.substring(LABEL_PREFIX.length()), this.properties.getProperty(key));
            }
        }
    }

    String getProjectName ()
    {
        // Like the other string getters, this returns null when the key is absent.
        return this.properties.getProperty("projectName");
    }

    String getBuildNumber ()
    {
        return this.properties.getProperty("buildNumber");
    }

    String getReportFilename ()
    {
        return this.properties.getProperty("reportFilename");
    }

    String getRootPackageName ()
    {
        return this.properties.getProperty("rootPackageName");
    }

    String getIncludePackageNames ()
    {
        return this.properties.getProperty("includePackageNames");
    }

    String getExcludePackageNames ()
    {
        return this.properties.getProperty("excludePackageNames");
    }

    String getExcludeTypeNames ()
    {
        return this.properties.getProperty("excludeTypeNames");
    }

    boolean isIncludeTestCode ()
    {
        // Only "true", in any letter case, gives true; a missing key gives false.
        return Boolean.parseBoolean(this.properties.getProperty("includeTestCode"));
    }

    SortedMap<String,String> getExpectedLabels ()
    {
        // Returns the field itself, so a caller's changes show up in this object.
        return this.expectedLabels;
    }

}
