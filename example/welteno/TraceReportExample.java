/*
 * Builds a three-entry map from code names to sorted label sets and one untraceable type, then
 * runs TraceReporter once on them with settings loaded from a file.
 */
package welteno;

import java.io.File;
import java.util.Arrays;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Plays the scanner that calls TraceReporter in the larger program, with a small hand-made map.
 */
final class TraceReportExample
{

    public static void main ( String[] args ) throws Exception
    {
        SortedMap<String,SortedSet<String>> codeNamesToLabels = new TreeMap<String,SortedSet<String>>();
        codeNamesToLabels.put("shop.Cart", new TreeSet<String>(Arrays.asList("REQ-1")));
        codeNamesToLabels.put("shop.Cart#checkout", new TreeSet<String>(Arrays.asList("REQ-2", "REQ-9")));
        codeNamesToLabels.put("shop.Price#total", new TreeSet<String>(Arrays.asList("REQ-2")));
        SortedSet<String> untraceableTypes = new TreeSet<String>(Arrays.asList("shop.Util"));
        // args[0] must be the path of a readable settings file; with no argument the array access
        // throws, and an unreadable file makes TraceProperties throw an IOException out of main.
        new TraceReporter(new TraceProperties(new File(args[0])), codeNamesToLabels, untraceableTypes).run();
    }

}
