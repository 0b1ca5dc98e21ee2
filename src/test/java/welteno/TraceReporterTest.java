/*
 * Writes a settings file into a temporary folder, runs TraceReporter on a hand-made map, and
 * checks values in the XHTML by the ids AttributeId gives them. One case checks counted coverages,
 * missing and unknown labels, untraceable types and requirement-to-code rows. The other checks
 * that empty input yields NaN and dashes instead of an exception.
 */
package welteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the report as its caller does, from a settings file to the written XHTML, and reads the
 * values back by their ids.
 */
public final class TraceReporterTest
{

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so both tests can use
     * the same file names.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportShowsCoveragesSetsMappingsAndChecksums () throws IOException
    {
        SortedMap<String,SortedSet<String>> codeNamesToLabels = new TreeMap<String,SortedSet<String>>();
        codeNamesToLabels.put("p.A", labels("R1", "R9"));
        codeNamesToLabels.put("p.A#m", labels("R2"));
        codeNamesToLabels.put("p.B", labels("R1"));
        // The traced types are p.A and p.B, and p.C is untraceable, giving 2 of 3. Of the expected
        // R1 to R4, only R1 and R2 are used, giving 2 of 4. R9 is used but not expected.
        String report = runReport("label.R1=one\nlabel.R2=two\nlabel.R3=three\nlabel.R4=four\n", codeNamesToLabels, labels("p.C"));

        // "p.A" and "p.A#m" count as one type.
        assertEquals("66.7%", element(report, "span", AttributeId.CODE_COVERAGE));
        assertTrue(element(report, "span", AttributeId.CODE_COVERAGE_DESCRIPTION).endsWith(" 2/3"));
        // 66.7 % as a bar: 0.667 × 10 is cut to 6 marks.
        assertTrue(element(report, "table", AttributeId.COVERAGES).contains("[######----]"));
        assertEquals("50.0%", element(report, "span", AttributeId.REQUIREMENTS_COVERAGE));
        assertTrue(element(report, "table", AttributeId.MISSING_REQUIREMENTS).contains("<td>R3, R4</td>"));
        assertTrue(element(report, "table", AttributeId.UNKNOWN_REQUIREMENTS).contains("<td>R9</td>"));
        assertTrue(element(report, "table", AttributeId.UNTRACEABLE_TYPES).contains("<td>p.C</td>"));
        // R1 lists both types that carry it, in sorted order, joined by a comma and a space.
        assertTrue(element(report, "table", AttributeId.REQUIREMENT_TO_CODE_ELEMENTS).contains("<tr><td>R1</td><td>p.A, p.B</td></tr>"));
        assertTrue(element(report, "span", AttributeId.REQUIRED_LABEL_COUNT).endsWith("...OK"));
        assertTrue(element(report, "span", AttributeId.ALL_TYPES_COUNT).endsWith("...OK"));
    }

    @Test
    public void emptyInputGivesNaNAndDashesWithoutException () throws IOException
    {
        // No types and no labels give 0/0 for both fractions.
        String report = runReport("", new TreeMap<String,SortedSet<String>>(), new TreeSet<String>());

        assertEquals("NaN%", element(report, "span", AttributeId.CODE_COVERAGE));
        assertEquals("NaN%", element(report, "span", AttributeId.REQUIREMENTS_COVERAGE));
        assertTrue(element(report, "table", AttributeId.COVERAGES).contains("[----------]"));
        assertTrue(element(report, "table", AttributeId.MISSING_REQUIREMENTS).contains("<td>-</td>"));
    }

    private String runReport ( String labelSettings, SortedMap<String,SortedSet<String>> codeNamesToLabels, SortedSet<String> untraceableTypes ) throws IOException
    {
        File reportFile = new File(this.folder.getRoot(), "report.xhtml");
        File settings = this.folder.newFile("trace.properties");
        // The report path points into the temporary folder, and the label lines are appended after
        // the fixed keys.
        String text = "projectName=test\nbuildNumber=1\nreportFilename=" + reportFile.getPath() + "\n" + labelSettings;
        Files.write(settings.toPath(), text.getBytes(StandardCharsets.UTF_8));
        new TraceReporter(new TraceProperties(settings), codeNamesToLabels, untraceableTypes).run();
        // Reads back the file that run() wrote; this throws if no report was written.
        return new String(Files.readAllBytes(reportFile.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The content of the element with that id, up to its closing tag.
     */
    private static String element ( String report, String tag, AttributeId id )
    {
        // Matches the exact opening text, so the id must come in single quotes directly after the
        // tag name.
        String start = "<" + tag + " id='" + id + "'";
        // Skips past the '>' of that start tag, so the attributes are not part of the result.
        int from = report.indexOf('>', report.indexOf(start)) + 1;
        // Stops at the first closing tag of that name, so the element must not contain another
        // element with the same tag.
        return report.substring(from, report.indexOf("</" + tag + ">", from));
    }

    private static SortedSet<String> labels ( String... labels )
    {
        // A TreeSet, so labels are sorted and duplicates are dropped, like the reporter's input.
        return new TreeSet<String>(Arrays.asList(labels));
    }

}
