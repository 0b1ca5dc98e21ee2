/*
 * Checks that Logger writes the level and message line to standard output and the exception's
 * stack trace to standard error.
 */
package welteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Levels go to standard output, stack traces to standard error.
 */
public final class LoggerTest
{

    @Test
    public void levelLineGoesToOutAndStackTraceToErr ()
    {
        // The real streams are kept so the finally block restores them even if logging throws.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        try
        {
            // Auto-flush makes the captured bytes complete before they are read.
            System.setOut(new PrintStream(outBytes, true));
            System.setErr(new PrintStream(errBytes, true));
            Logger.getInstance(LoggerTest.class).error("boom", new IllegalStateException("cause"));
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        // Exactly one line is expected on standard output, with no stack trace mixed in.
        assertEquals("ERROR boom" + System.lineSeparator(), outBytes.toString());
        assertTrue(errBytes.toString().startsWith("java.lang.IllegalStateException: cause"));
    }

}
