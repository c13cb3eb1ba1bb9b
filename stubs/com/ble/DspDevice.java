package com.ble;

import com.dsp.comm.AmFunBuild;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the DSP at the far end of the Bluetooth link (test class path only). It reads the
 * frames written to toDevice, refuses a bad checksum, applies ChEqSet, ChEqReset and PstSave to its
 * own state and answers each frame on fromDevice (HEAD, command | 0x80, 1, status, checksum:
 * status 0 done, 1 bad checksum, 2 unknown command). Made unreachable, it fails every write.
 */
public class DspDevice
{
    public final long ProId;
    /** Channel to band to {Type, Fc, Gain, Q, Bypass}; a channel at its defaults has no entry. */
    public final Map<Integer, Map<Integer, short[]>> Bands = new HashMap<>();
    /** Preset index to a copy of Bands when it was saved. */
    public final Map<Integer, Map<Integer, Map<Integer, short[]>>> Presets = new HashMap<>();
    public volatile boolean Reachable = true;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final ArrayDeque<Byte> replies = new ArrayDeque<>();

    public final OutputStream toDevice = new OutputStream()
    {
        @Override
        public void write(int b) throws IOException
        {
            if (!Reachable) throw new IOException("device unreachable");
            pending.write(b);
            byte[] f = pending.toByteArray();
            if (f.length >= 4 && f.length == (f[2] & 0xFF) + 4) {
                pending.reset();
                receive(f);
            }
        }
    };

    public final InputStream fromDevice = new InputStream()
    {
        @Override
        public int read()
        {
            Byte b = replies.poll();
            return b == null ? -1 : b & 0xFF;
        }
    };

    public DspDevice(long proId)
    {
        ProId = proId;
    }

    private void receive(byte[] f)
    {
        byte status = 0;
        if (AmFunBuild.Sum(f, f.length - 1) != f[f.length - 1]) status = 1;
        else if (f[1] == AmFunBuild.CMD_EQ_SET) {
            Bands.computeIfAbsent((int) f[4], k -> new HashMap<>()).put((int) f[5],
                    new short[]{f[6], le(f, 7), le(f, 9), le(f, 11), f[13]});
        }
        else if (f[1] == AmFunBuild.CMD_EQ_RESET) Bands.remove((int) f[4]);
        else if (f[1] == AmFunBuild.CMD_PST_SAVE) {
            Map<Integer, Map<Integer, short[]>> copy = new HashMap<>();
            Bands.forEach((ch, bands) -> copy.put(ch, new HashMap<>(bands)));
            Presets.put((int) f[3], copy);
        }
        else status = 2;
        byte[] reply = AmFunBuild.Build((byte) (f[1] | 0x80), status);
        for (byte b : reply) replies.add(b);
    }

    private static short le(byte[] f, int i)
    {
        return (short) ((f[i] & 0xFF) | (f[i + 1] << 8));
    }
}
