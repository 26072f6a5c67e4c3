/*
 * Sends one link id to the remote side and decodes a service description whose tail depends on the
 * service type it returns. A caller builds the object around a UrfaManager, sets the link id, runs
 * call(), then reads results through getters, and the invoked flag enforces that order: setters
 * throw once it is set and getters throw until it is. call() writes the id and invokes, then reads
 * a fixed header of type, id, name, tariff and two doubles. It then branches on the type: five
 * count-prefixed lists for type 3, one list for type 6, or a single trailing int for any other
 * type.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetServicesInfo
{
    /**
     * Source of the invocation; each call() starts a fresh invocation from it and closes it before
     * returning.
     */
    private UrfaManager manager;

    /**
     * Set at the very start of call(), before any I/O, so a call that throws still counts as
     * invoked: setters then throw and getters return whatever was read, with unread fields left at
     * 0 or null.
     */
    private boolean invoked = false;

    /**
     * The only input; it is the single value written to the request before invoke().
     */
    private int inSlinkId;
    private int outServiceType;
    private int outServiceId;
    private String outServiceName;
    private int outTariffId;
    private double outDiscountedInCurrPeriod;
    private double outCost;
    private int outBytesInMbyte;
    private int outIptslDownloadedSize;
    private String[] outTclassDown1;
    private long[] outDownloaded1;
    private int outIptslOldPrepaidSize;
    private String[] outTclassOldP1;
    private long[] outPrepaid1;
    private int outIpgroupSize;
    /**
     * Filled by both the type 3 and type 6 branches, so its rows are IP group rows for type 3 and
     * number rows for type 6; read getServiceType() to know which.
     */
    private int[] outItemId1;
    private int[] outIp1;
    private int[] outMask1;
    /**
     * Shared the same way as outItemId1: type 3 fills it from the IP group list, type 6 from the
     * number list.
     */
    private String[] outLogin1;
    private int outIptsdBordersSize;
    private String[] outTclassName1;
    private long[] outBytes1;
    private double[] outCost11;
    private int[] outGroupType1;
    private int outIptsdPrepaidSize;
    private String[] outTclassNameP1;
    private long[] outPrepaidP1;
    private int outTslNumbersSize;
    private String[] outNumber1;
    private String[] outAllowedCid1;
    /**
     * Set only when the type is neither 3 nor 6; for those two types it stays 0.
     */
    private int outNullParam;

    public UrfaUser5GetServicesInfo(UrfaManager manager)
    {
        this.manager = manager;
    }

    public void call() throws UrfaException
    {
        invoked = true;

        // The numeric code chooses the remote function; the invocation it returns must be closed,
        // which the finally block below does.
        UrfaInvocation urfaInvocation = manager.startInvocation(-16420);

        try
        {
            urfaInvocation.putInt(inSlinkId);

            urfaInvocation.invoke();

            // The getters take no field names and return values one after another, so the header
            // must be read in exactly this order for every type before branching.
            outServiceType = urfaInvocation.getInt();
            outServiceId = urfaInvocation.getInt();
            outServiceName = urfaInvocation.getString();
            outTariffId = urfaInvocation.getInt();
            outDiscountedInCurrPeriod = urfaInvocation.getDouble();
            outCost = urfaInvocation.getDouble();

            // Type 3 carries a leading int and then five lists, each read as a count followed by
            // that many rows.
            if ( outServiceType == 3 )
            {
                outBytesInMbyte = urfaInvocation.getInt();

                // Parallel arrays are sized to the count so index i in each refers to the same
                // row. Example: a count of 2 gives two-element outTclassDown1 and outDownloaded1,
                // filled by two string-then-long pairs. A count of 0 gives empty arrays and reads
                // nothing more; a negative count makes the allocation throw
                // NegativeArraySizeException.
                outIptslDownloadedSize = urfaInvocation.getInt();
                outTclassDown1 = new String[ outIptslDownloadedSize ];
                outDownloaded1 = new long[ outIptslDownloadedSize ];

                for ( int i = 0; i < outIptslDownloadedSize; i ++ )
                {
                    outTclassDown1[ i ] = urfaInvocation.getString();
                    outDownloaded1[ i ] = urfaInvocation.getLong();
                }

                // Same count-then-rows pattern, each row a string followed by a long.
                outIptslOldPrepaidSize = urfaInvocation.getInt();
                outTclassOldP1 = new String[ outIptslOldPrepaidSize ];
                outPrepaid1 = new long[ outIptslOldPrepaidSize ];

                for ( int i = 0; i < outIptslOldPrepaidSize; i ++ )
                {
                    outTclassOldP1[ i ] = urfaInvocation.getString();
                    outPrepaid1[ i ] = urfaInvocation.getLong();
                }

                // Four values per row; outItemId1 and outLogin1 here are the same fields the type
                // 6 branch would use.
                outIpgroupSize = urfaInvocation.getInt();
                outItemId1 = new int[ outIpgroupSize ];
                outIp1 = new int[ outIpgroupSize ];
                outMask1 = new int[ outIpgroupSize ];
                outLogin1 = new String[ outIpgroupSize ];

                for ( int i = 0; i < outIpgroupSize; i ++ )
                {
                    outItemId1[ i ] = urfaInvocation.getInt();
                    outIp1[ i ] = urfaInvocation.getInt();
                    outMask1[ i ] = urfaInvocation.getInt();
                    outLogin1[ i ] = urfaInvocation.getString();
                }

                // Each row is a string, a long, a double and an int, read in that order.
                outIptsdBordersSize = urfaInvocation.getInt();
                outTclassName1 = new String[ outIptsdBordersSize ];
                outBytes1 = new long[ outIptsdBordersSize ];
                outCost11 = new double[ outIptsdBordersSize ];
                outGroupType1 = new int[ outIptsdBordersSize ];

                for ( int i = 0; i < outIptsdBordersSize; i ++ )
                {
                    outTclassName1[ i ] = urfaInvocation.getString();
                    outBytes1[ i ] = urfaInvocation.getLong();
                    outCost11[ i ] = urfaInvocation.getDouble();
                    outGroupType1[ i ] = urfaInvocation.getInt();
                }

                // Last of the type 3 lists; after it the stream holds nothing this method reads
                // for type 3.
                outIptsdPrepaidSize = urfaInvocation.getInt();
                outTclassNameP1 = new String[ outIptsdPrepaidSize ];
                outPrepaidP1 = new long[ outIptsdPrepaidSize ];

                for ( int i = 0; i < outIptsdPrepaidSize; i ++ )
                {
                    outTclassNameP1[ i ] = urfaInvocation.getString();
                    outPrepaidP1[ i ] = urfaInvocation.getLong();
                }
            }

            // A reply has one type, so this branch and the type 3 branch never both run and the
            // shared arrays are written by one of them only.
            if ( outServiceType == 6 )
            {
                outTslNumbersSize = urfaInvocation.getInt();
                outNumber1 = new String[ outTslNumbersSize ];
                outLogin1 = new String[ outTslNumbersSize ];
                outAllowedCid1 = new String[ outTslNumbersSize ];
                // Reallocated to this list's count, so its length follows the type 6 row count.
                outItemId1 = new int[ outTslNumbersSize ];

                for ( int i = 0; i < outTslNumbersSize; i ++ )
                {
                    outNumber1[ i ] = urfaInvocation.getString();
                    outLogin1[ i ] = urfaInvocation.getString();
                    outAllowedCid1[ i ] = urfaInvocation.getString();
                    outItemId1[ i ] = urfaInvocation.getInt();
                }
            }

            // Any type other than 3 or 6 ends with one int; for types 3 and 6 nothing is read
            // here.
            if ( ( outServiceType != 3 ) && ( outServiceType != 6 ) )
                outNullParam = urfaInvocation.getInt();
        }
        finally
        {
            // Runs on success and on failure, releasing the invocation either way; on failure the
            // fields read so far keep their values while the rest stay at defaults.
            urfaInvocation.close();
        }
    }

    /* Input parameters */
    public void setSlinkId(int SlinkId)
    {
        // Input may only change before call(); once the flag is set this throws
        // IllegalStateException.
        if (!invoked)
            inSlinkId = SlinkId;
        else
            throw new IllegalStateException("Already invoked");
    }

    /* Output parameters */
    public int getServiceType()
    {
        // Every getter uses this same guard: it throws until call() has set the flag and otherwise
        // returns the stored field as is.
        if (invoked)
            return outServiceType;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int getServiceId()
    {
        if (invoked)
            return outServiceId;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public String getServiceName()
    {
        if (invoked)
            return outServiceName;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int getTariffId()
    {
        if (invoked)
            return outTariffId;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public double getDiscountedInCurrPeriod()
    {
        if (invoked)
            return outDiscountedInCurrPeriod;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public double getCost()
    {
        if (invoked)
            return outCost;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Filled only for type 3; other types leave it 0.
     */
    public int getBytesInMbyte()
    {
        if (invoked)
            return outBytesInMbyte;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int getIptslDownloadedSize()
    {
        if (invoked)
            return outIptslDownloadedSize;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Array getters for a branch that did not run return null, so check getServiceType() first.
     */
    public String[] getTclassDown1()
    {
        if (invoked)
            return outTclassDown1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public long[] getDownloaded1()
    {
        if (invoked)
            return outDownloaded1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int getIptslOldPrepaidSize()
    {
        if (invoked)
            return outIptslOldPrepaidSize;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public String[] getTclassOldP1()
    {
        if (invoked)
            return outTclassOldP1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public long[] getPrepaid1()
    {
        if (invoked)
            return outPrepaid1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int getIpgroupSize()
    {
        if (invoked)
            return outIpgroupSize;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Returns the stored array itself, not a copy, so caller changes show through later calls; its
     * rows come from the type 3 IP group list or the type 6 number list.
     */
    public int[] getItemId1()
    {
        if (invoked)
            return outItemId1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int[] getIp1()
    {
        if (invoked)
            return outIp1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int[] getMask1()
    {
        if (invoked)
            return outMask1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Same sharing as getItemId1: its contents depend on whether type 3 or type 6 was returned.
     */
    public String[] getLogin1()
    {
        if (invoked)
            return outLogin1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int getIptsdBordersSize()
    {
        if (invoked)
            return outIptsdBordersSize;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public String[] getTclassName1()
    {
        if (invoked)
            return outTclassName1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public long[] getBytes1()
    {
        if (invoked)
            return outBytes1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public double[] getCost11()
    {
        if (invoked)
            return outCost11;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int[] getGroupType1()
    {
        if (invoked)
            return outGroupType1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int getIptsdPrepaidSize()
    {
        if (invoked)
            return outIptsdPrepaidSize;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public String[] getTclassNameP1()
    {
        if (invoked)
            return outTclassNameP1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public long[] getPrepaidP1()
    {
        if (invoked)
            return outPrepaidP1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Filled only for type 6; otherwise 0.
     */
    public int getTslNumbersSize()
    {
        if (invoked)
            return outTslNumbersSize;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Null unless the service type was 6.
     */
    public String[] getNumber1()
    {
        if (invoked)
            return outNumber1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public String[] getAllowedCid1()
    {
        if (invoked)
            return outAllowedCid1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Holds a read value only for types other than 3 and 6.
     */
    public int getNullParam()
    {
        if (invoked)
            return outNullParam;
        else
            throw new IllegalStateException("Didn't invoke");
    }

}
