package com.torrazo.sbtgui.gprof.systemconsole;

import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.utils.SystemConsoleModel;
import com.torrazo.systemconsole.core.IRegister;
import com.torrazo.systemconsole.core.ISystemConsole;
import com.torrazo.systemconsole.core.services.IMemoryService;
import com.torrazo.systemconsole.core.services.IProcessorService;
import com.torrazo.systemconsole.internal.core.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * This implements listener observer pattern 
 */

public class SystemConsoleProfiler {

    private static ISystemConsole model;
    private static IMemoryService memService;

    public static ProfilerChannelListener listener = null;

    public SystemConsoleProfiler() {

    }

    /**
     * The listener is registered only once; later calls only replace the model used by
     * profileWrite. The processor comes from the connection model, not from the passed console.
     */
    public static void addListener(ISystemConsole systemConsoleModel, String cable) throws Exception {
        model = systemConsoleModel;
        IProcessorService service = (IProcessorService) SystemConsoleConnectionModel.getInstance().getProcessor().getInterface(IProcessorService.class);
        if (listener == null) {
            listener = new ProfilerChannelListener();
            service.addProcessorListener(listener);
        }
    }

    public static class ProfilerChannelListener implements IProcessorService.IProcessorListener {

        public synchronized void started(IProcessorService channel) {

        }

        public synchronized void stopped(IProcessorService cpu) {
            boolean cpuIsOpened = false;
            try {
                if (!cpuIsOpened) {
                    // open the cpu if it is not open yet
                    if (!cpu.isOpen()) {
                        cpu.open();
                        cpuIsOpened = true;
                    }
                    // wait for debugging mode
                    long prev = System.currentTimeMillis();
                    int spinCount = 0;
                    // Busy-waits until the processor is in debug mode, reports STOP_FINISHED, or
                    // 5000 ms have passed, whichever comes first.
                    while (!cpu.inDebugMode() && cpu.getStopReason() != IProcessorService.StopReason.STOP_FINISHED && (System.currentTimeMillis() - prev) < 5000L) {
                        spinCount++;
                    }
                    System.out.println(System.currentTimeMillis() - prev);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println(cpu.inDebugMode());
            System.out.println(cpu.getStopReason().toString());
            if (cpu.getStopReason() == IProcessorService.StopReason.STOP_FINISHED) {
                try {
                    handleStopFinished(cpu);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A processor opened above is closed after handling; one opened elsewhere stays open.
            if (cpuIsOpened) {
                cpu.close();
            }
        }
    }

    /**
     * Uploads the gmon data if the processor registers mark a valid profile base.
     */
    public static void handleStopFinished(IProcessorService channel) throws Exception {
        List<IRegister> register = channel.getRegisters();

        // Register 3 holds the status flags and register 4 holds the profile base address read by
        // profileWrite.
        IRegister regValid = register.get(3);
        IRegister profileBase = register.get(4);

        long regValidByte = Utility.getUnsigned32Register(regValid);
        long profileBaseByte = Utility.getUnsigned32Register(profileBase);

        // If bit 0x4 is clear, or any bit outside mask 0xf4 is set, the value becomes 0x4, which
        // has bit 0x10 clear, so nothing is uploaded.
        if (((regValidByte & 0x00000004) == 0) || ((regValidByte & ~0x000000f4) != 0))
            regValidByte = 0x00000004;
        // Upload runs only when bit 0x10 is set and the base address is nonzero.
        if (((regValidByte & 0x00000010) != 0) && (profileBaseByte != 0))
            profileWrite(profileBaseByte);
    }

    static Integer GMON_SIG = 0;
    static Integer GMON_DATA_WORDS = 1;
    static Integer GMON_DATA_PROFILE_DATA = 2;
    static Integer GMON_DATA_PROFILE_LOWPC = 3;
    static Integer GMON_DATA_PROFILE_HIGHPC = 4;
    static Integer GMON_DATA_PROFILE_BUCKET = 5;
    static Integer GMON_DATA_PROFILE_RATE = 6;
    static Integer GMON_DATA_MCOUNT_START = 7;
    static Integer GMON_DATA_MCOUNT_LIMIT = 8;
    static Integer GMON_DATA_SIZE = 9;
    static Integer GMON_TAG_TIME_HIST = 0;
    static Integer GMON_TAG_CG_ARG = 1;
    static String gmonFilename = "gmon.out";

    /**
     * Reads b as little-endian: {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513. Masking each byte
     * with 0xFF keeps the result between 0 and 2^32-1.
     */
    private static final Long unsignedIntToLong(byte[] b) {
        long result = 0;

        result |= b[3] & 0xFF;
        result <<= 8;
        result |= b[2] & 0xFF;
        result <<= 8;
        result |= b[1] & 0xFF;
        result <<= 8;
        result |= b[0] & 0xFF;

        return result;
    }

    /**
     * method for extracting unsigned integer value from 4 bytes in
     * buffer @index, @index + 1, @index + 2, @index + 3
     * 
     * @param bb
     *            : the buffer containing value
     * @param index
     *            : index inside bb to get the value
     * @return: unsigned integer value obtained from the buffer
     */
    private static Long getUint(ByteBuffer bb, int index) {

        byte[] bytes = new byte[4];

        bytes[0] = bb.get(index);
        bytes[1] = bb.get(index + 1);
        bytes[2] = bb.get(index + 2);
        bytes[3] = bb.get(index + 3);

        return unsignedIntToLong(bytes);
    }

    /**
     * method for writing gprof data from target memory to gmon.out file for desktop
     * profiling visualization
     * 
     * @param profileBaseByte
     *            : the base address shown on CPU register 4 to use as the offset for reading
     * @return: -1 if the gmon signature is invalid, 0 otherwise
     * @throws Exception
     */

    public static int profileWrite(long profileBaseByte) throws Exception {
        /* declare buffer for receiving data from profile base */
        ByteBuffer gmon;

        memService = SystemConsoleModel.getInstance().getMemoryService(model);
        // allocating master buffer for gmon information. Initializing it to size required
        // to hold gmon information
        gmon = ByteBuffer.allocate((((GMON_DATA_SIZE).intValue()) * (4)));

        gmon.order(ByteOrder.LITTLE_ENDIAN);

        // read GMON Data from the SLAVE at profilebaseByte address
        memService.readMemory(memService.createAddress(profileBaseByte), gmon, ((((GMON_DATA_SIZE).intValue()) * (4))));

        // if filling of gmon was failed, then abort operation
        if (gmon == null)
            throw new Exception("unable to write data from profile base byte to gmon RAM space");
        // sanity check
        // Get master data from slave through gmon pointer, check to make sure SLAVE really
        // is active by checking the GMON_SIG value stored at the base profile address. Return
        // -1 if the data is invalid
        if (!(getUint(gmon, (GMON_SIG).intValue()).equals(1852796263l)) || getUint(gmon, ((GMON_DATA_WORDS).intValue()) * 4) < GMON_DATA_SIZE)
            return -1;

        // open a local file for temporary storing GMON data, name of gmon file is
        // gmon.out
        FileOutputStream output = new FileOutputStream(new File(gmonFilename));

        // Here loop through GMON data
        long start = System.currentTimeMillis();
        long size = 0;

        // write GMON header
        byte[] cookie = "gmon".getBytes();
        byte[] version = new byte[4];
        byte[] zero = new byte[4];
        version[0] = 1;

        // write data which is header for gmon.out
        output.write(cookie); // gmon_MAGIC
        size += 4;
        output.write(version); // version
        size += 4;
        output.write(zero); // spare
        size += 4;
        output.write(zero); // spare
        size += 4;
        output.write(zero); // spare
        size += 4;

        // write GMON Data if the data is valid
        if ((getUint(gmon, ((GMON_DATA_PROFILE_DATA).intValue()) * 4)) == 0l) {
            output.close();
            return 0;
        }
        // Number of histogram bins: highpc 0x2000, lowpc 0x1000 and bucket 16 give 0x1000 / 16 =
        // 256 bins.
        Long profileSize = (getUint(gmon, ((GMON_DATA_PROFILE_HIGHPC).intValue()) * 4) - getUint(gmon, ((GMON_DATA_PROFILE_LOWPC).intValue()) * 4))
                / getUint(gmon, ((GMON_DATA_PROFILE_BUCKET).intValue()) * 4);

        // Bytes 7 to 14 stay zero, padding the dimension field to 16 bytes.
        byte dimensionText[] = new byte[16];

        dimensionText[0] = 's';
        dimensionText[1] = 'e';
        dimensionText[2] = 'c';
        dimensionText[3] = 'o';
        dimensionText[4] = 'n';
        dimensionText[5] = 'd';
        dimensionText[6] = 's';
        dimensionText[15] = 's';

        /* === HISTOGRAM ============================================ */
        // GMON histogram header
        output.write(GMON_TAG_TIME_HIST);
        size += 1;

        byte lopc[] = new byte[4];
        lopc[0] = gmon.get(((GMON_DATA_PROFILE_LOWPC).intValue()) * 4);
        lopc[1] = gmon.get((((GMON_DATA_PROFILE_LOWPC).intValue()) * 4) + 1);
        lopc[2] = gmon.get((((GMON_DATA_PROFILE_LOWPC).intValue()) * 4) + 2);
        lopc[3] = gmon.get((((GMON_DATA_PROFILE_LOWPC).intValue()) * 4) + 3);

        byte hipc[] = new byte[4];
        hipc[0] = gmon.get(((GMON_DATA_PROFILE_HIGHPC).intValue()) * 4);
        hipc[1] = gmon.get((((GMON_DATA_PROFILE_HIGHPC).intValue()) * 4) + 1);
        hipc[2] = gmon.get((((GMON_DATA_PROFILE_HIGHPC).intValue()) * 4) + 2);
        hipc[3] = gmon.get((((GMON_DATA_PROFILE_HIGHPC).intValue()) * 4) + 3);

        byte rate[] = new byte[4];
        rate[0] = gmon.get(((GMON_DATA_PROFILE_RATE).intValue()) * 4);
        rate[1] = gmon.get((((GMON_DATA_PROFILE_RATE).intValue()) * 4) + 1);
        rate[2] = gmon.get((((GMON_DATA_PROFILE_RATE).intValue()) * 4) + 2);
        rate[3] = gmon.get((((GMON_DATA_PROFILE_RATE).intValue()) * 4) + 3);

        ByteBuffer pSize = ByteBuffer.allocate(4);
        // pSize uses the default big-endian order, so writing bytes 3 down to 0 puts the bin count
        // in the file in little-endian order.
        pSize.putInt(profileSize.intValue());

        output.write(lopc); // low PC
        size += 4;
        output.write(hipc); // high PC
        size += 4;
        output.write(pSize.get(3));
        output.write(pSize.get(2)); // profile data size
        output.write(pSize.get(1));
        output.write(pSize.get(0));
        size += 4;
        output.write(rate); // profile rate
        size += 4;
        output.write(dimensionText); // ASCII dimension
        size += 16;

        long profileAddress = getUint(gmon, (((GMON_DATA_PROFILE_DATA).intValue()) * 4));
        long profileDone = 0;

        // Reads the histogram in chunks of at most 2048 two-byte bins (4096 bytes); progress
        // printed here runs from 0 to 75.
        while (profileDone < profileSize) {
            ByteBuffer profile = ByteBuffer.allocate(4096);
            profile.order(ByteOrder.LITTLE_ENDIAN);
            System.out.print("\b\b\b");
            System.out.print((profileDone * 75) / profileSize);
            long remain = profileSize - profileDone;
            long count = (((4096) / 2));
            if (count > remain) {
                count = remain;
            }
            memService.readMemory(memService.createAddress(profileAddress), profile, (int) (count * 2));
            if (profile == null)
                throw new Exception("Unable to read from address and store to local file");

            // write profile data
            output.write(profile.array(), 0, (int) (count * 2));

            profileDone += count;
            profileAddress += count * 2;
            size += count * 2;
        }

        /* === CALL GRAPH ========================================== */
        byte dummyByte[] = new byte[4];
        long mCountHeadStart = getUint(gmon, ((GMON_DATA_MCOUNT_START).intValue()) * 4);
        long mCountHead_total = getUint(gmon, ((GMON_DATA_MCOUNT_LIMIT).intValue()) * 4) - mCountHeadStart;

        boolean ok = true;
        // Each word between MCOUNT_START and MCOUNT_LIMIT heads a linked list of function records,
        // so i steps by 4 bytes; progress printed here runs from 75 toward 100.
        for (Integer i = 0; (i < mCountHead_total) && ok; i = i + 4) {
            ByteBuffer functionAddress = ByteBuffer.allocate(4);
            ByteBuffer mCountFunction = ByteBuffer.allocate(12);
            long arcAddress = 0;
            ByteBuffer mCountArc = ByteBuffer.allocate(12);
            functionAddress.order(ByteOrder.LITTLE_ENDIAN);
            mCountFunction.order(ByteOrder.LITTLE_ENDIAN);
            mCountArc.order(ByteOrder.LITTLE_ENDIAN);

            // Read function address from CHEAD microcontroller RAM to find the address of
            // CFUNC parameters
            memService.readMemory(memService.createAddress(mCountHeadStart + i), functionAddress, 4);
            System.out.print("\b\b\b");
            System.out.print(75 + i * 25 / (mCountHead_total));
            while (getUint(functionAddress, 0) != 0 && ok) {
                long uFunctionAddress = getUint(functionAddress, 0);

                memService.readMemory(memService.createAddress(uFunctionAddress), mCountFunction, 12);
                if (mCountFunction == null)
                    throw new Exception("Internal error: Count function is null");

                // A function record is 12 bytes: word 0 links to the next record, word 1 is the
                // function address and word 2 points to its first arc. A zero arc pointer or any
                // word not 4-byte aligned clears ok and stops the whole call-graph walk.
                if (getUint(mCountFunction, 8) == 0)
                    ok = false;

                for (int j = 0; j < 3; j++)
                    if ((getUint(mCountFunction, j * 4) & 3) != 0)
                        ok = false;

                arcAddress = getUint(mCountFunction, 8);
                while ((arcAddress != 0) && ok) {
                    memService.readMemory(memService.createAddress(arcAddress), mCountArc, 12);
                    if (mCountArc == null)
                        throw new Exception("Internal error: Count arc is null");

                    // An arc record is 12 bytes: word 0 links to the next arc, word 1 is the
                    // caller address and word 2 is the call count; the first two must be 4-byte
                    // aligned.
                    for (int j = 0; j < 2; j++)
                        if ((getUint(mCountArc, j * 4) & 3) != 0)
                            ok = false;
                    if (ok) {
                        output.write(GMON_TAG_CG_ARG);
                        size += 1;
                        Integer cArc = getUint(mCountArc, (1) * 4).intValue();
                        // The caller address is written 4 less than stored, e.g. 0x1008 becomes
                        // 0x1004, in little-endian order through mCountArc's byte order.
                        cArc = cArc - 4;
                        mCountArc.putInt(4, cArc.intValue());
                        output.write(mCountArc.array(), 4, 4); // from
                        size += 4;
                        output.write(mCountFunction.array(), 4, 4); // self
                        size += 4;
                        output.write(mCountArc.array(), 8, 4); // count
                        size += 4;
                    }
                    arcAddress = getUint(mCountArc, 0);
                }
                // the first word of the function record links to the next one
                functionAddress = ByteBuffer.wrap(mCountFunction.array(), 0, 4);
            }
        }

        output.close();
        memService.close();
        // Elapsed time in tenths of a second; dividing by 10 again below prints whole seconds.
        long elapsed = ((System.currentTimeMillis() - start) / 100);

        if (ok) {
            // Size is rounded up to whole kilobytes: 1500 bytes prints as 2K.
            System.out.println("Uploaded GMON data" + (size + 1023) / 1024 + "K" + " in " + (elapsed / 10) + " seconds");
        } else {
            System.out.println("GMON upload failed");
        }
        // Returns 0 even when the call-graph walk stopped early; failure shows only in the printed
        // message.
        return 0;
    }

}
