/*
 * Produces an XHTML traceability report that links requirement labels to code elements. The
 * constructor receives a code-name-to-labels map and the untraceable types. run() first calls
 * initRun, which inverts that map and compares the found labels with the expected labels from the
 * properties. It then appends the sections in order (summary, settings,
 * missing/unknown/untraceable sets, both mapping directions, requirement descriptions) and writes
 * the file. The three derived collections are filled only by initRun, so every section that reads
 * them depends on it running first.
 */
package welteno;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

final class TraceReporter
{

    private static final Logger LOGGER = Logger.getInstance(TraceReporter.class);
    private final File reportFile;
    private final TraceProperties properties;
    private final SortedMap<String, SortedSet<String>> codeNamesToLabels;
    private final SortedSet<String> untraceableTypes;
    
    /**
     * Inverse of codeNamesToLabels, keyed and valued in sorted order; empty until initRun fills
     * it.
     */
    private final SortedMap<String, SortedSet<String>> labelsToCodeNames;
    /**
     * Expected labels that no code element references.
     */
    private final SortedSet<String> missingLabels;
    /**
     * Labels referenced in code that are absent from the expected labels.
     */
    private final SortedSet<String> unknownLabels;

    TraceReporter ( TraceProperties properties, SortedMap<String,SortedSet<String>> codeNamesToLabels, SortedSet<String> untraceableTypes )
    {
        super();
        this.labelsToCodeNames = new TreeMap<String,SortedSet<String>>();
        this.missingLabels = new TreeSet<String>();
        this.unknownLabels = new TreeSet<String>();
        this.properties = properties;        
        // A relative report filename resolves against the current working directory, which is why
        // the absolute path is logged below.
        this.reportFile = new File(this.properties.getReportFilename());
        this.codeNamesToLabels = codeNamesToLabels;
        this.untraceableTypes = untraceableTypes;
        LOGGER.info("*** Report parameters: ");
        LOGGER.info("reportFile = " + this.reportFile.getAbsolutePath());
        LOGGER.debug("codeNamesToLabelsCount = " + this.codeNamesToLabels.size());
        LOGGER.debug("untraceableTypesCount = " + this.untraceableTypes.size());
    }
    
    void run ()
    {       
        // Must precede the summary and the sections, since they read labelsToCodeNames,
        // missingLabels and unknownLabels.
        initRun();
        
        XhtmlBuilder bldr = new XhtmlBuilder();
        bldr.start("Traceabilities for " + this.properties.getProjectName());
        
        ReporterUtils.appendReporterInfo(bldr);
        
        appendSummary(bldr);       
        
        appendSettings(bldr);
        
        appendMissingUnknownUntraceable(bldr);
        
        appendMappingSection(bldr, AttributeId.REQUIREMENT_TO_CODE_ELEMENTS, this.labelsToCodeNames, "Requirement", "Code Elements");
        appendMappingSection(bldr, AttributeId.CODE_ELEMENT_TO_REQUIREMENTS, this.codeNamesToLabels, "Code Element", "Requirements");
        
        appendRequirementsDescriptions(bldr);
        
        bldr.end();
        
        bldr.write(this.reportFile);
    }

    private void initRun ()
    {
        // Inverts the mapping: "a.B"→{R1,R2} and "a.C#m"→{R1} give R1→{a.B, a.C#m} and R2→{a.B}.
        for (String codeName : this.codeNamesToLabels.keySet())
        {           
            Set<String> labels = this.codeNamesToLabels.get(codeName);
            for (String label : labels)
            {
                SortedSet<String> searchedCodeNames = this.labelsToCodeNames.get(label);
                if (searchedCodeNames == null)
                {
                    searchedCodeNames = new TreeSet<String>();
                    this.labelsToCodeNames.put(label, searchedCodeNames);
                }
                searchedCodeNames.add(codeName);
            }
        }
        // Expected label keys never seen in code become missing labels.
        for (String label : this.properties.getExpectedLabels().keySet())
        {
            if (!this.labelsToCodeNames.containsKey(label))
            {
                this.missingLabels.add(label);
            }
        }
        // Found labels without an expected entry become unknown labels.
        for (String label : this.labelsToCodeNames.keySet())
        {
            if (!this.properties.getExpectedLabels().containsKey(label))
            {
                this.unknownLabels.add(label);
            }
        }
    }

    private void appendSummary (XhtmlBuilder bldr)
    {
        bldr.heading(2, "Summary");        
        
        ReporterUtils.appendTimestampBuildNumber(bldr, this.properties.getBuildNumber());
        
        SortedSet<String> traceableTypes = new TreeSet<String>();
        
        // A code name may carry a "#member" suffix; cutting at "#" counts "a.C#m" and "a.C" as the
        // single type "a.C", and the TreeSet drops the duplicate.
        for (String codeName : codeNamesToLabels.keySet())
        {
            int index = codeName.indexOf("#");
            if (index < 0)
            {
                traceableTypes.add(codeName);
            }
            else
            {
                traceableTypes.add(codeName.substring(0, index));
            }
        }
        
        // Each row holds the statistic name, the percentage span, the graph and the formula span
        // with its actual numbers.
        Collection<Collection<String>> statistics = new ArrayList<Collection<String>>();
        
        int traceableTypeCount = traceableTypes.size();
        int untraceableTypeCount = untraceableTypes.size();
        int allTypesCount = traceableTypeCount + untraceableTypeCount;
        float codeCoverage = getFraction(traceableTypeCount, allTypesCount);
        statistics.add(Arrays.asList("CodeCoverage",
                span(ReporterUtils.formatPercentage(codeCoverage), AttributeId.CODE_COVERAGE),
                ReporterUtils.getPercentageGraph(codeCoverage),
                span("= traceableTypeCount/allTypesCount = " + traceableTypeCount + "/" + allTypesCount, AttributeId.CODE_COVERAGE_DESCRIPTION)));
        int foundLabelCount = this.labelsToCodeNames.size();
        int unknownLabelCount = this.unknownLabels.size();
        int requiredLabelCount = this.properties.getExpectedLabels().size();
        // Unknown labels are subtracted so only expected labels count. For example, 5 found with 1
        // unknown against 8 expected gives 4/8 = 0.5.
        float requirementsCoverage = getFraction(foundLabelCount - unknownLabelCount, requiredLabelCount);
        statistics.add(Arrays.asList("RequirementsCoverage",
                span(ReporterUtils.formatPercentage(requirementsCoverage), AttributeId.REQUIREMENTS_COVERAGE),
                ReporterUtils.getPercentageGraph(requirementsCoverage), 
                span("= (foundLabelCount - unknownLabelCount)/requiredLabelCount = " + (foundLabelCount - unknownLabelCount) + "/" + requiredLabelCount, AttributeId.REQUIREMENTS_COVERAGE_DESCRIPTION)));
        bldr.table(AttributeId.COVERAGES, statistics);
        
        bldr.parStart().append("<b>Checksums:</b>");
        // missingLabelCount + (foundLabelCount − unknownLabelCount) counts expected labels not
        // found plus expected labels found. Given initRun, this equals requiredLabelCount, for
        // example 4 + 5 − 1 = 8.
        appendChecksumLine(bldr,
                AttributeId.REQUIRED_LABEL_COUNT,
                "requiredLabelCount",
                requiredLabelCount,
                "missingLabelCount + foundLabelCount - unknownLabelCount",
                this.missingLabels.size() + " + " + foundLabelCount + " - " + unknownLabelCount,
                this.missingLabels.size() + foundLabelCount - unknownLabelCount);        
        // Shows the type total as the sum of its two parts, in the same format as the label
        // checksum.
        appendChecksumLine(bldr,
                AttributeId.ALL_TYPES_COUNT,
                "allTypesCount",
                allTypesCount,
                "traceableTypeCount + untraceableTypeCount",
                traceableTypeCount + " + " + untraceableTypeCount,
                traceableTypeCount + untraceableTypeCount);
        bldr.parEnd();

        ReporterUtils.appendProgressIndicatorEstimate(bldr, false);
    }

    private void appendChecksumLine ( XhtmlBuilder bldr, AttributeId id, String quantityName, long quantityValue, String sumMsg, String sumValues, long sum)
    {
        // Renders "name = value =? formula = values = sum", followed by OK when value equals sum,
        // or a bold, enlarged NOK when it does not.
        bldr.br().spanStart(id).
                append(quantityName).append(" = ").append(quantityValue).append(" =? ").append(sumMsg).append(" = ").append(sumValues).append(" = ").append(sum).
                tab().append("...").append(quantityValue == sum ? "OK" : "<b><big>NOK!!!</big></b>").
                spanEnd();
    }

    private float getFraction ( int numerator, int denominator )
    {
        // The cast forces float division, so 3 over 4 gives 0.75 rather than 0. A zero denominator
        // yields NaN (for 0/0) or Infinity rather than throwing.
        return (float) numerator / denominator;
    }

    private String span ( String text, AttributeId attributeId )
    {
        // The id is the AttributeId's string form, which lets each figure in the report be located
        // by id.
        return "<span id='" + attributeId + "'>" + text + "</span>";
    }
    
    private void appendSettings ( XhtmlBuilder bldr )
    {
        bldr.heading(2, "Settings");
        bldr.parStart();
        // Each setting value is appended under its own AttributeId, so it can be looked up
        // separately from its bold label.
        bldr.append("<b>rootPackageName:</b> ").append(AttributeId.ROOT_PACKAGE_NAME, properties.getRootPackageName());
        bldr.br().append("<b>includePackageNames:</b> ").append(AttributeId.INCLUDE_PACKAGE_NAMES, properties.getIncludePackageNames());
        bldr.br().append("<b>excludePackageNames:</b> ").append(AttributeId.EXCLUDE_PACKAGE_NAMES, properties.getExcludePackageNames());
        bldr.br().append("<b>excludeTypeNames:</b> ").append(AttributeId.EXCLUDE_TYPE_NAMES, properties.getExcludeTypeNames());
        bldr.br().append("<b>includeTestCode:</b> ").append(AttributeId.INCLUDE_TEST_CODE, properties.isIncludeTestCode());
        bldr.parEnd();
    }

    private void appendMissingUnknownUntraceable ( XhtmlBuilder bldr )
    {
        bldr.heading(2, "Missing, Unknown or Untraceable");
        appendSet(bldr, AttributeId.MISSING_REQUIREMENTS, this.missingLabels, "Missing Requirements");
        bldr.br();
        appendSet(bldr, AttributeId.UNKNOWN_REQUIREMENTS, this.unknownLabels, "Unknown Requirements");
        bldr.br();
        appendSet(bldr, AttributeId.UNTRACEABLE_TYPES, this.untraceableTypes, "Untraceable Types");
    }

    private void appendSet ( XhtmlBuilder bldr, AttributeId id, SortedSet<String> labels, String header )
    {
        // Builds a table with one row and one cell holding all items, with a header that also
        // states the item count.
        Collection<Collection<String>> rows = new ArrayList<Collection<String>>();
        Collection<String> row = new ArrayList<String>();
        rows.add(row);
        row.add(toString(labels));
        bldr.table(id, rows, composeCountHeader(header, labels.size()));
    }

    private String toString ( SortedSet<String> items )
    {
        // An empty set shows "-" so the table cell is not left blank.
        if (items.size() == 0)
        {
            return "-";
        }
        String text = items.toString();
        // Drops the brackets of the collection's "[a, b]" form, leaving "a, b".
        return text.substring(1, text.length() - 1);
    }
    
    private void appendMappingSection ( XhtmlBuilder bldr, AttributeId id, SortedMap<String,SortedSet<String>> map, String... headers )
    {
        // Expects at least two headers; the first names the key column, the second the value
        // column, and they are joined by a right arrow in the heading.
        bldr.heading(2, headers[0] + " &rarr; " + headers[1]);
        SortedMap<String, String> newMap = new TreeMap<String, String>();
        for (Map.Entry<String,SortedSet<String>> entry : map.entrySet())
        {
            // Flattens each sorted set to one comma-separated string, so the map can go through
            // the shared string-table path.
            newMap.put(entry.getKey(), toString(entry.getValue()));
        }
        appendMapOfStrings(bldr, id, newMap, headers);
    }

    private void appendRequirementsDescriptions ( XhtmlBuilder bldr )
    {
        bldr.heading(2, "Requirements Descriptions");
        // Lists each expected label with the description the properties hold for it, in label
        // order.
        appendMapOfStrings(bldr, AttributeId.REQUIREMENT_DESCRIPTIONS, this.properties.getExpectedLabels(), "Label", "Description");        
    }

    private void appendMapOfStrings ( XhtmlBuilder bldr, AttributeId id, SortedMap<String,String> map, String... headers )
    {
        // Only the first column header gets the entry count.
        bldr.table(id, map, composeCountHeader(headers[0], map.size()), headers [1]);
    }
    
    /**
     * The non-breaking spaces keep "count = n" on one line, as in "Label (count&nbsp;=&nbsp;3)".
     */
    private String composeCountHeader ( String header, int count )
    {
        return new StringBuilder().append(header).append(" (count").append("&nbsp;").append("=").append("&nbsp;").append(count).append(")").toString();
    }

}
