/*
 * Accumulates an XHTML document in one StringBuilder and saves it as UTF-8. Callers call start
 * first, then headings, paragraphs, spans and tables, then end, and finally write. Nothing checks
 * that order, so if end is skipped, body and html stay unclosed. Most appenders return this for
 * chaining. Tables and spans carry an AttributeId as their id attribute, so the values can be
 * found again in the output.
 */
package welteno;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Gathers one XHTML document as text. Text and cells go in unescaped, because callers hand in
 * markup and entities.
 */
final class XhtmlBuilder
{

    private static final Logger LOGGER = Logger.getInstance(XhtmlBuilder.class);
    /**
     * Grows for the builder's whole life; write reads it without clearing it, so writing twice
     * writes the same text.
     */
    private final StringBuilder text = new StringBuilder();

    /**
     * The Transitional DOCTYPE defines the {@code &nbsp;} and {@code &rarr;} entities that the
     * report uses.
     */
    void start ( String title )
    {
        this.text.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n")
                .append("<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head><title>").append(title).append("</title></head>\n<body>\n");
        // The title appears both in the head and as the visible h1.
        heading(1, title);
    }

    void end ()
    {
        this.text.append("</body>\n</html>\n");
    }

    /**
     * A failed write is logged, not thrown, so the caller's run ends normally.
     */
    void write ( File file )
    {
        try
        {
            // Creates the file or truncates an existing one, then writes all bytes at once.
            Files.write(file.toPath(), this.text.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException exc)
        {
            LOGGER.error("Could not write " + file.getAbsolutePath(), exc);
        }
    }

    void heading ( int level, String title )
    {
        // The level is written as given; nothing checks that it lies between 1 and 6.
        this.text.append("<h").append(level).append(">").append(title).append("</h").append(level).append(">\n");
    }

    XhtmlBuilder parStart ()
    {
        return append("<p>");
    }

    void parEnd ()
    {
        append("</p>\n");
    }

    XhtmlBuilder br ()
    {
        return append("<br/>\n");
    }

    XhtmlBuilder tab ()
    {
        return append("&nbsp;&nbsp;&nbsp;&nbsp;");
    }

    XhtmlBuilder spanStart ( AttributeId id )
    {
        // The id is the AttributeId's string form inside single quotes, which is the form
        // TraceReporterTest searches for.
        return append("<span id='").append(id).append("'>");
    }

    XhtmlBuilder spanEnd ()
    {
        return append("</span>");
    }

    XhtmlBuilder append ( String value )
    {
        this.text.append(value);
        return this;
    }

    XhtmlBuilder append ( Object value )
    {
        // String.valueOf turns null into the text "null" instead of throwing.
        return append(String.valueOf(value));
    }

    XhtmlBuilder append ( AttributeId id, Object value )
    {
        return spanStart(id).append(value).spanEnd();
    }

    /**
     * The header row is written only where headers are given.
     */
    void table ( AttributeId id, Collection<Collection<String>> rows, String... headers )
    {
        append("<table id='").append(id).append("' border='1'>\n");
        if (headers.length > 0)
        {
            // Arrays.asList wraps the varargs array so the headers go through the same row code as
            // the data rows.
            appendRow("th", Arrays.asList(headers));
        }
        for (Collection<String> row : rows)
        {
            appendRow("td", row);
        }
        append("</table>\n");
    }

    /**
     * One row per entry, the key in the first cell and the value in the second.
     */
    void table ( AttributeId id, Map<String,String> map, String... headers )
    {
        Collection<Collection<String>> rows = new ArrayList<Collection<String>>();
        for (Map.Entry<String,String> entry : map.entrySet())
        {
            // Rows follow the map's iteration order, so a sorted map gives rows sorted by key.
            rows.add(Arrays.asList(entry.getKey(), entry.getValue()));
        }
        table(id, rows, headers);
    }

    private void appendRow ( String cellTag, Collection<String> cells )
    {
        append("<tr>");
        for (String cell : cells)
        {
            // Cells are inserted as they are; a null cell becomes the text "null" through
            // StringBuilder.append.
            append("<").append(cellTag).append(">").append(cell).append("</").append(cellTag).append(">");
        }
        append("</tr>\n");
    }

}
