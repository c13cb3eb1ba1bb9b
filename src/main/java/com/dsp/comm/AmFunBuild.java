package com.dsp.comm;

import java.nio.charset.StandardCharsets;

/**
 * Builds the frames of the DSP protocol: HEAD, the command, the number of argument bytes, the
 * arguments, then the low byte of the sum of every byte before it. Shorts go low byte first.
 */
public class AmFunBuild
{
    public static final byte HEAD = (byte) 0xA5;
    public static final byte CMD_EQ_SET = 0x31;
    public static final byte CMD_EQ_RESET = 0x32;
    public static final byte CMD_PST_SAVE = 0x51;

    /** Sets band eqId of channel chId: Type, Fc, Gain, Q, Bypass. */
    public static byte[] ChEqSet(long proId, byte group, byte chId, byte eqId, DspModel.Eq eq, boolean send)
    {
        return Send(send, CMD_EQ_SET, group, chId, eqId, eq.Type, (byte) eq.Fc, (byte) (eq.Fc >> 8),
                (byte) eq.Gain, (byte) (eq.Gain >> 8), (byte) eq.Q, (byte) (eq.Q >> 8), eq.Bypass);
    }

    /** Resets every band of channel chId to the product's defaults. */
    public static byte[] ChEqReset(long proId, byte group, byte chId, boolean send)
    {
        return Send(send, CMD_EQ_RESET, group, chId);
    }

    /** Stores the device's current settings as preset pindex, named pname. */
    public static byte[] PstSave(long proId, byte pindex, String pname, boolean send)
    {
        byte[] name = pname.getBytes(StandardCharsets.UTF_8);
        byte[] args = new byte[name.length + 1];
        args[0] = pindex;
        System.arraycopy(name, 0, args, 1, name.length);
        return Send(send, CMD_PST_SAVE, args);
    }

    /** The checksum of the first n bytes of frame. */
    public static byte Sum(byte[] frame, int n)
    {
        int sum = 0;
        for (int i = 0; i < n; i++) sum += frame[i];
        return (byte) sum;
    }

    public static byte[] Build(byte cmd, byte... args)
    {
        byte[] frame = new byte[args.length + 4];
        frame[0] = HEAD;
        frame[1] = cmd;
        frame[2] = (byte) args.length;
        System.arraycopy(args, 0, frame, 3, args.length);
        frame[frame.length - 1] = Sum(frame, frame.length - 1);
        return frame;
    }

    /** Builds the frame and, when send is set and a device is connected, writes it. */
    private static byte[] Send(boolean send, byte cmd, byte... args)
    {
        byte[] frame = Build(cmd, args);
        if (send && CsysMess.Bo != null) CsysMess.Bo.write(frame);
        return frame;
    }
}
