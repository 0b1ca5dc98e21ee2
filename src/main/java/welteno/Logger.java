/*
 * Provides a minimal logger that prints level-prefixed messages to standard output and, when an
 * exception is given, also prints its stack trace. Each instance only keeps a name, which appears
 * in the default message of error(Throwable).
 */
package welteno;

final class Logger
{

    private final String name;
    
    private Logger ( String name )
    {
        this.name = name;
    }
    
    /**
     * Builds a new instance on every call, so two calls with the same name give distinct objects.
     */
    static Logger getInstance ( String name )
    {
        return new Logger(name);
    }

    static Logger getInstance ( Class<?> type )
    {
        return getInstance(type.getName());
    }
    
    void debug ( String msg )
    {
        debug(msg, null);
    }
    
    void debug ( String msg, Throwable exc )
    {
        log("DEBUG ", msg, exc);
    }
    
    void info ( String msg )
    {
        log("INFO ", msg);
    }
    
    void warn ( String msg )
    {
        log("WARN ", msg);
    }
    
    void error ( String msg )
    {
        error(msg, null);
    }
    
    void error ( Throwable exc )
    {
        // Lets callers log an exception alone, using the logger's name as context, for example
        // "ERROR Unexpected exception in welteno.TraceReporter".
        error("Unexpected exception in " + name, exc);
    }
    
    void error ( String msg, Throwable exc )
    {
        log("ERROR ", msg, exc);
    }
    
    private void log ( String levelCode, String msg )
    {
        log(levelCode, msg, null);
    }
    
    private void log ( String levelCode, String msg, Throwable exc )
    {
        // The level code carries its own trailing space, so "INFO " plus "done" prints "INFO
        // done".
        println(levelCode + msg);
        if (exc != null)
        {
            // printStackTrace writes to standard error, so the trace can interleave with stdout
            // output in a different order.
            exc.printStackTrace();
        }
    }
    
    static void println ( String msg )
    {
        System.out.println(msg);
    }

    
}
