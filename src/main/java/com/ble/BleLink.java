package com.ble;

import android.os.Handler;
import android.os.Looper;

import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The link to one connected DSP, over the streams of its Bluetooth socket. Each frame written is
 * answered by one reply frame (HEAD, command | 0x80, 1, status, checksum).
 */
public class BleLink
{
    public final long ProId;
    private final DataInputStream in;
    private final OutputStream out;
    private final List<DeviceCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<DeviceOffLineListener> offLineListeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public BleLink(long proId, InputStream in, OutputStream out)
    {
        ProId = proId;
        this.in = new DataInputStream(in);
        this.out = out;
    }

    public void addDeviceCallbackListener(DeviceCallback listener)
    {
        callbacks.add(listener);
    }

    public void addDeviceOffLineListener(DeviceOffLineListener listener)
    {
        offLineListeners.add(listener);
    }

    public void removeDeviceCallbackListener(DeviceCallback listener)
    {
        callbacks.remove(listener);
    }

    public void removeDeviceOffLineListener(DeviceOffLineListener listener)
    {
        offLineListeners.remove(listener);
    }

    /**
     * Writes one frame and reads the reply, which the DeviceCallback listeners get on the main
     * thread with err 0, the device's status, or -1 for a bad checksum. A failed write or read
     * sets the model offline and tells the DeviceOffLineListeners.
     */
    public synchronized void write(final byte[] data)
    {
        try {
            out.write(data);
            out.flush();
            byte[] head = new byte[3];
            in.readFully(head);
            final byte[] reply = new byte[(head[2] & 0xFF) + 4];
            System.arraycopy(head, 0, reply, 0, 3);
            in.readFully(reply, 3, reply.length - 3);
            final int err = AmFunBuild.Sum(reply, reply.length - 1) != reply[reply.length - 1] ? -1 : reply[3];
            LogUtils.v("BleLink", "reply " + Integer.toHexString(reply[1] & 0xFF) + " err " + err);
            main.post(() -> {
                for (DeviceCallback l : callbacks) l.onDeviceCallback(ProId, err, reply);
            });
        } catch (IOException e) {
            LogUtils.v("BleLink", "write failed: " + e.getMessage());
            CsysMess.Dm.Online = false;
            main.post(() -> {
                for (DeviceOffLineListener l : offLineListeners) l.onDeviceOffLine(ProId, data);
            });
        }
    }
}
