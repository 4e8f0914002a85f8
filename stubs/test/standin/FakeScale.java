package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for a Bluetooth body scale, a device these machines lack. Under Robolectric it is the
 * app's peer: it advertises under its name, answers each GATT connection the app makes with its
 * service (fff0: notify fff1, write fff2), sends the frames a scale sends for the values its caller
 * gives, and answers the app's writes as a scale does: a user's profile and an alarm are
 * acknowledged, a history request is answered with the stored records.
 */
public class FakeScale {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final String name;
    /** Byte 1 of its weight frames: AA for a weight-only scale, A5 for the fat scales. */
    private final int family;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<byte[]> written = new ArrayList<>();
    /** The records the scale has stored, sent when the app asks for them. */
    private final List<byte[]> history = new ArrayList<>();
    /** A body-composition result waiting for the user's profile: older frames, or a cloud weight and impedance. */
    private int[] pendingFat;
    private float[] pendingCloud;
    /** Frames the scale sends once the app has sent the user's profile. */
    private List<byte[]> afterUser = new ArrayList<>();
    /** Whether the weight of the pending measurement is stable, and the place of the user last sent. */
    private boolean stable;
    private int userPlace = -1;
    private String userPin;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean connected;

    /**
     * Switches Bluetooth on and sets the scale up at the address, answering connections.
     */
    public FakeScale(String name, String address) {
        this.name = name;
        family = name.startsWith("DRAREBEX BODY") || name.equals("IFit Scale") ? 0xAA : 0xA5;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                handler.post(() -> accept(newGatt));
            }
        });
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        if (shadow.isClosed()) {
            return;
        }
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                connected = newState == android.bluetooth.BluetoothProfile.STATE_CONNECTED;
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                written.add(value);
                app.onCharacteristicWrite(g, c, status);
                handler.post(() -> answer(value));
            }
        });
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.notifyConnection(device.getAddress());
    }

    public boolean isConnected() {
        return connected && gatt != null && !shadowOf(gatt).isClosed();
    }

    /** Everything the app wrote to the scale, a chunk an entry. */
    public List<byte[]> written() {
        return written;
    }

    /** The scale is switched off. */
    public void turnOff() {
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
        connected = false;
    }

    /**
     * Sends the frame as notifications of at most 20 bytes, then lets the main thread run.
     */
    public void send(byte[] frame) {
        for (int i = 0; i < frame.length; i += 20) {
            byte[] packet = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
            notify.setValue(packet);
            app.onCharacteristicChanged(gatt, notify);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Puts the advertisement in every scan the app runs, then lets the app's threads run.
     */
    public void advertise(int rssi, byte[] manufacturerData) {
        byte[] nameBytes = name.getBytes();
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(manufacturerData.length + 1);
        record.write(0xFF);
        record.write(manufacturerData, 0, manufacturerData.length);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record.toByteArray());
        }
        ShadowLooper.idleMainLooper();
    }

    // ---- the older 8-byte frames: FF, A5 (AA on a weight-only scale), two 16-bit values, a code, a check byte ----

    public static byte[] frame(int b1, int value1, int value2, int code) {
        byte[] f = {(byte) 0xFF, (byte) b1, (byte) (value1 >> 8), (byte) value1, (byte) (value2 >> 8), (byte) value2, (byte) code, 0};
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += f[i] & 0xFF;
        }
        f[7] = (byte) sum;
        return f;
    }

    /**
     * A weight: kg and lb in tenths, with the code of a live (A0) or stable (AA) reading; types 3
     * and 4 use 10 and 1A.
     */
    public void weigh(float kg, int code) {
        send(frame(family, Math.round(kg * 10), Math.round(kg * 22.046f), code));
    }

    /**
     * A fat scale's measurement: the live and the stable weight now; once the app has sent the
     * user's profile, the stable weight again and the body composition the scale computed (fat,
     * water, muscle and bone in tenths of a percent, visceral fat, protein, the AMR), tagged with
     * the user's place. The scale keeps the profile it was last sent.
     */
    public void measureFat(float kg, int fat, int water, int muscle, int bone, int visceral, int protein, int amr) {
        pendingFat = new int[]{Math.round(kg * 10), fat, water, muscle, bone, visceral, protein, amr};
        stable = false;
        weigh(kg, 0xA0);
        weigh(kg, 0xAA);
        stable = true;
        fatResult();
    }

    /**
     * Sends the pending composition once the weight is stable and the user is known; B1 carries
     * the water's weight in whole kilograms, as the app reads it.
     */
    private void fatResult() {
        if (pendingFat == null || !stable || userPlace < 0) {
            return;
        }
        int[] p = pendingFat;
        pendingFat = null;
        int kg = p[0];
        send(frame(0xA5, kg, Math.round(kg * 2.2046f), 0xAA));
        send(frame(0xA5, p[1], p[2], 0xB0));
        send(frame(0xA5, p[5], p[2] * kg / 10000, 0xB1));
        send(frame(0xA5, 0, p[6], 0xB2));
        send(frame(0xA5, 0, 0, 0xB3));
        send(frame(0xA5, p[3], (p[4] & 0xFF) << 8 | p[4] >> 8, 0xC0));
        send(frame(0xA5, p[7], 0, 0xD0));
        send(frame(0xA5, userPlace, 0, 0xE0));
    }

    /**
     * A cloud scale's measurement: live and stable weights now; once the app has sent the user's
     * profile, the result with the impedance.
     */
    public void measureCloud(float kg, int impedance) {
        pendingCloud = new float[]{kg, impedance};
        stable = false;
        userPin = null;
        cloudWeigh(kg, false);
        cloudWeigh(kg, true);
        stable = true;
        cloudResult();
    }

    /** Sends the pending result once the weight is stable and the user is known. */
    private void cloudResult() {
        if (pendingCloud == null || !stable || userPin == null) {
            return;
        }
        float[] p = pendingCloud;
        pendingCloud = null;
        send(cloudResult("00", userPin, p[0], 0, (int) p[1], 0, 0, 0, 0, 0));
    }

    /** The frames are sent, in order, once the app has sent the user's profile. */
    public void afterUser(byte[]... frames) {
        afterUser.addAll(Arrays.asList(frames));
    }

    /** A frame whose two values are written as decimal digits (two a byte), as some scales do. */
    public static byte[] decimalFrame(int value1, int value2, int code) {
        return frame(0xA5, Integer.parseInt(String.valueOf(value1), 16), Integer.parseInt(String.valueOf(value2), 16), code);
    }

    /** A heart rate in beats a minute. */
    public static byte[] heartFrame(int bpm) {
        return frame(0x53, bpm << 8, 0, 0);
    }

    /**
     * The frames of a fat scale's stored record: its weight and composition, the user's place, its
     * group number (E1 and E2 carry it) and its day (year from 2000, day of the year).
     */
    public static byte[][] storedFatRecord(java.util.Date day, int place, int group, float kg, int fat, int water, int muscle, int bone, int amr) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(day);
        int yy = c.get(java.util.Calendar.YEAR) - 2000;
        int doy = c.get(java.util.Calendar.DAY_OF_YEAR);
        int tenths = Math.round(kg * 10);
        return new byte[][]{frame(0xA5, tenths, Math.round(tenths * 2.2046f), 0xAA), frame(0xA5, fat, water, 0xB0),
                frame(0xA5, muscle, (bone & 0xFF) << 8 | bone >> 8, 0xC0), frame(0xA5, amr, 0, 0xD0),
                frame(0xA5, place, 0, 0xE0), frame(0xA5, 0, group, 0xE1), frame(0xA5, yy << 8 | doy >> 8, (doy & 0xFF) << 8 | group, 0xE2)};
    }

    /** A stored record, sent when the app asks for the history. */
    public void store(byte[]... frames) {
        history.addAll(Arrays.asList(frames));
    }

    // ---- the cloud frames: 100000c5, length, function, data, checksum ----

    public static byte[] cloudFrame(String function, String data) {
        String body = String.format(Locale.ENGLISH, "%02x", (16 + data.length()) / 2) + function + data;
        int sum = 0;
        for (int i = 0; i < body.length(); i += 2) {
            sum += Integer.parseInt(body.substring(i, i + 2), 16);
        }
        return hex("100000c5" + body + String.format(Locale.ENGLISH, "%02x", sum & 0xFF));
    }

    /** A live (or stable) weight of a cloud scale, in tenths of a kg and of a lb, division 0, unit 1 (kg). */
    public void cloudWeigh(float kg, boolean stable) {
        send(cloudFrame("0380", String.format(Locale.ENGLISH, "%04x%04x01%s", Math.round(kg * 10),
                Math.round(kg * 22.046f), stable ? "aa" : "00")));
    }

    /**
     * A cloud scale's result: flag 00 for a fresh one, 01 for a stored one, ff for the end of the
     * stored ones; weight in tenths, fat in tenths of a percent, impedance, moisture, muscle, bone
     * and BMR as the scale computed them, and how many seconds ago.
     */
    public static byte[] cloudResult(String flag, String pin, float kg, int fat, int impedance, int moisture,
                                     int muscle, int bone, int bmr, long secondsAgo) {
        return cloudFrame("0382", String.format(Locale.ENGLISH, "%s%s%04x%04x%04x%04x%04x%04x%04x%08x",
                flag, pin, Math.round(kg * 10), fat, impedance, moisture, muscle, bone, bmr, secondsAgo));
    }

    /**
     * The manufacturer data of a scale that only advertises: model id, division plus one, weight in
     * hundredths of a kg, impedance, A0 when stable plus the unit, and the sum.
     */
    public static byte[] advertisedReading(float kg, int impedance, boolean stable) {
        int weight = Math.round(kg * 100);
        byte[] d = {0x01, 0x02, 2, (byte) (weight >> 8), (byte) weight, (byte) (impedance >> 8), (byte) impedance,
                (byte) (stable ? 0xA0 : 0), 0};
        int sum = 0;
        for (int i = 2; i < 8; i++) {
            sum += d[i] & 0xFF;
        }
        d[8] = (byte) sum;
        return d;
    }

    public static byte[] hex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Answers a write: the older frames (FE, command) are acknowledged with the command in bytes 2
     * and 7, a history request is answered with the stored records and an end frame; a cloud user
     * profile is answered with the user's pin, a cloud history request with the stored records and
     * an end.
     */
    private void answer(byte[] value) {
        if (!isConnected()) {
            return;
        }
        if (value.length == 8 && (value[0] & 0xFF) == 0xFE) {
            int command = value[1] & 0xFF;
            byte[] ack = frame(0xA5, command << 8, 0, 0);
            ack[7] = (byte) command;
            send(ack);
            if (command == 0x10) {
                userPlace = value[2] & 0x7F;
                fatResult();
                List<byte[]> frames = afterUser;
                afterUser = new ArrayList<>();
                for (byte[] f : frames) {
                    send(f);
                }
            }
            if (command == 0x21) {
                for (byte[] record : history) {
                    send(record);
                }
                history.clear();
                send(frame(0xA5, 0, 0, 0xF0));
            }
        } else if (value.length > 7 && (value[0] & 0xFF) == 0x10 && (value[3] & 0xFF) == 0xC5) {
            String function = String.format("%02x%02x", value[5], value[6]);
            String pin = String.format("%02x%02x", value[7], value[8]);
            if ("0381".equals(function)) {
                send(cloudFrame("0381", pin + "00"));
                userPin = pin;
                cloudResult();
            } else if ("0382".equals(function)) {
                for (byte[] record : history) {
                    send(record);
                }
                history.clear();
                send(cloudResult("ff", pin, 0, 0, 0, 0, 0, 0, 0, 0));
            }
        }
    }
}
