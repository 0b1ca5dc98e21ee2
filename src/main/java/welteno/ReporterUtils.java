/*
 * Static helpers that append fixed paragraphs to an XhtmlBuilder, or turn a fraction into a
 * percentage text or a ten-mark bar, without looking at any traced data.
 */
package welteno;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Report parts that do not depend on the traced data, kept apart so that other reports can share
 * them.
 */
final class ReporterUtils
{

    /**
     * Width of every bar, so each mark stands for 10 %.
     */
    private static final int GRAPH_MARKS = 10;

    static void appendReporterInfo ( XhtmlBuilder bldr )
    {
        bldr.parStart().append("Made by welteno's traceability reporter.").parEnd();
    }

    static void appendTimestampBuildNumber ( XhtmlBuilder bldr, String buildNumber )
    {
        // Formatted in the JVM's default time zone at the moment of the call, so two reports on
        // equal data still differ here.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        bldr.parStart().append("<b>Timestamp:</b> ").append(timestamp).br().append("<b>Build number:</b> ").append(buildNumber).parEnd();
    }

    /**
     * One decimal, with a dot whatever the locale; the NaN of 0/0 comes out as "NaN%".
     */
    static String formatPercentage ( float fraction )
    {
        // For 2/3 this gives 66.666… and so "66.7%".
        return String.format(Locale.ROOT, "%.1f%%", fraction * 100);
    }

    /**
     * One '#' for each full 10 %, rounded down, and '-' for the rest; NaN gives no '#'.
     */
    static String getPercentageGraph ( float fraction )
    {
        // The cast drops the fraction: 2/3 gives 6.67 and so 6 marks, "[######----]"; a fraction
        // of 1 or more fills all ten.
        int full = (int) (fraction * GRAPH_MARKS);
        StringBuilder graph = new StringBuilder("[");
        for (int i = 0; i < GRAPH_MARKS; i++)
        {
            graph.append(i < full ? '#' : '-');
        }
        return graph.append("]").toString();
    }

    static void appendProgressIndicatorEstimate ( XhtmlBuilder bldr, boolean withHeading )
    {
        if (withHeading)
        {
            bldr.heading(3, "Progress Indicator");
        }
        // This legend describes the same rounding down that getPercentageGraph does.
        bldr.parStart().append("Each graph shows one # per full 10 %, rounded down, and - for the rest.").parEnd();
    }

}
