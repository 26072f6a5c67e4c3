/*
 * Runs a request with no inputs and reads back a count followed by that many string pairs, kept as
 * two parallel arrays where index i of each belongs to the same pair. The getters work only after
 * call().
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetTraySettings
{
    private UrfaManager manager;

    private boolean invoked = false;

    private int outCount;
    private String[] outAttribute1;
    private String[] outValue1;

    public UrfaUser5GetTraySettings(UrfaManager manager)
    {
        this.manager = manager;
    }

    public void call() throws UrfaException
    {
        // There are no setters, so the flag only guards the getters; a call that throws still lets
        // them return whatever was read.
        invoked = true;

        UrfaInvocation urfaInvocation = manager.startInvocation(-16442);

        try
        {
            urfaInvocation.invoke();

            outCount = urfaInvocation.getInt();
            // Arrays sized to the count; a count of 0 gives empty arrays, a negative one throws
            // NegativeArraySizeException.
            outAttribute1 = new String[ outCount ];
            outValue1 = new String[ outCount ];

            for ( int i = 0; i < outCount; i ++ )
            {
                // Each pair is read as the attribute string first, then the value string.
                outAttribute1[ i ] = urfaInvocation.getString();
                outValue1[ i ] = urfaInvocation.getString();
            }
        }
        finally
        {
            urfaInvocation.close();
        }
    }

    /* Output parameters */
    public int getCount()
    {
        if (invoked)
            return outCount;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public String[] getAttribute1()
    {
        if (invoked)
            return outAttribute1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public String[] getValue1()
    {
        if (invoked)
            return outValue1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

}
