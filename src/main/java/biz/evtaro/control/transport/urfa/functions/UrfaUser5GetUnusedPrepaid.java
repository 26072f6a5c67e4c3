/*
 * Runs a request with no inputs and decodes one leading int, then a count of links, each carrying
 * its own count of id/value pairs. The pairs go into jagged arrays indexed [link][pair], with
 * outPinfoSizeArray1 recording each link's pair count. The getters may be used only after call().
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetUnusedPrepaid
{
    private UrfaManager manager;

    private boolean invoked = false;

    private int outBytesInMbyte;
    private int outLinksSize;
    /**
     * Rewritten per link, so it ends as the last link's pair count, or 0 when there are no links.
     */
    private int outPinfoSize;
    private int[] outPinfoSizeArray1;
    private int[][] outId2;
    private long[][] outValue2;

    public UrfaUser5GetUnusedPrepaid(UrfaManager manager)
    {
        this.manager = manager;
    }

    public void call() throws UrfaException
    {
        invoked = true;

        UrfaInvocation urfaInvocation = manager.startInvocation(-21762);

        try
        {
            urfaInvocation.invoke();

            outBytesInMbyte = urfaInvocation.getInt();
            outLinksSize = urfaInvocation.getInt();
            // Outer arrays come from the link count before any inner data is read; inner arrays
            // are made one link at a time.
            outPinfoSizeArray1 = new int[ outLinksSize ];
            outId2 = new int[ outLinksSize ][];
            outValue2 = new long[ outLinksSize ][];

            for ( int i = 0; i < outLinksSize; i ++ )
            {
                // Example: 2 links with pair counts 1 and 2 give outId2 lengths 1 and 2,
                // outPinfoSizeArray1 {1, 2} and outPinfoSize 2.
                outPinfoSize = urfaInvocation.getInt();
                outPinfoSizeArray1[ i ] = outPinfoSize;
                outId2[ i ] = new int[ outPinfoSize ];
                outValue2[ i ] = new long[ outPinfoSize ];

                for ( int j = 0; j < outPinfoSize; j ++ )
                {
                    // Each pair is an int id then a long value; the same j indexes both arrays.
                    outId2[ i ][ j ] = urfaInvocation.getInt();
                    outValue2[ i ][ j ] = urfaInvocation.getLong();
                }
            }
        }
        finally
        {
            // On a failed read, links not yet reached keep null inner arrays.
            urfaInvocation.close();
        }
    }

    /* Output parameters */
    public int getBytesInMbyte()
    {
        if (invoked)
            return outBytesInMbyte;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int getLinksSize()
    {
        if (invoked)
            return outLinksSize;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int getPinfoSize()
    {
        if (invoked)
            return outPinfoSize;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int[] getPinfoSizeArray1()
    {
        if (invoked)
            return outPinfoSizeArray1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int[][] getId2()
    {
        if (invoked)
            return outId2;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public long[][] getValue2()
    {
        if (invoked)
            return outValue2;
        else
            throw new IllegalStateException("Didn't invoke");
    }

}
