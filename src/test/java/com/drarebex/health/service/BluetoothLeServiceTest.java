/*
 * Robolectric tests of BluetoothLeService against a FakeScale: binding a device, scanning,
 * connecting, writing a user profile, decoding notifications and advertisements, and losing the
 * scale. Results are seen two ways: the receiver registered in setUp records each GATT broadcast
 * action and any EXTRA_DATA text, and the EventBus subscriber collects the payload of each
 * FatCloudEvent and BroadCastEvent. The subscriber is unregistered after every test so an old test
 * instance stops collecting events. bind must come before any service call, because it sets
 * MyApp.mDevice and then takes the service from MyApp.
 */
package com.drarebex.health.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.ble.command.Command;
import com.drarebex.health.ble.command.FinalWeightData;
import com.drarebex.health.ble.command.TempWeightData;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.event.BroadCastEvent;
import com.drarebex.health.event.FatCloudEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.FakeScale;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
    /**
     * Every fake advertises at this one address, and bind stores the same address on the bound
     * device.
     */
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> actions = new ArrayList<>();
    private final List<String> data = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();
    private BluetoothLeService service;

    /**
     * Both handlers keep only the event's obj, in arrival order, in the shared events list.
     */
    public class Subscriber {
        @Subscribe
        public void onCloud(FatCloudEvent e) {
            events.add(e.obj);
        }

        @Subscribe
        public void onBroadcast(BroadCastEvent e) {
            events.add(e.obj);
        }
    }

    private final Subscriber subscriber = new Subscriber();

    @Before
    public void setUp() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
                // The extra is recorded only when present, so the actions and data lists need not
                // line up one to one.
                if (intent.hasExtra(BluetoothLeService.EXTRA_DATA)) {
                    data.add(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
                }
            }
        }, filter);
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(subscriber);
    }

    private FakeScale bind(String name, int type) {
        FakeScale scale = new FakeScale(name, ADDRESS);
        BleDevice device = new BleDevice();
        device.setDeviceAddress(ADDRESS);
        device.setDeviceType(type);
        // Idling runs what the app posted in response to the new device; MyApp.mBluetoothLeService
        // is expected to be set by then.
        MyApp.mDevice = device;
        ShadowLooper.idleMainLooper();
        service = MyApp.mBluetoothLeService;
        // Bluetooth was off when the app started.
        service.initialize();
        return scale;
    }

    private FakeScale connected(String name, int type) {
        FakeScale scale = bind(name, type);
        // Idling lets the queued connection callbacks run before isConnect is checked.
        service.connect(ADDRESS);
        ShadowLooper.idleMainLooper();
        assertTrue(service.isConnect());
        return scale;
    }

    @Test
    public void findsTheBoundScaleAndPassesOnItsWeight() {
        FakeScale scale = bind("DRAREBEX FAT", 2);
        service.scanLeDevice(true);
        // One advertisement from the bound scale is enough for the scan to connect it, leaving
        // mConnectionState at 2.
        scale.advertise(-50, new byte[]{0x01, 0x02});
        assertTrue(scale.isConnected());
        assertEquals(2, service.mConnectionState);
        assertTrue(actions.contains(BluetoothLeService.ACTION_GATT_CONNECTED));

        // A 70.0 kg reading is forwarded as dash-joined hex: 0x02BC is 700, tenths of a kilogram,
        // and the last byte is the sum of the others mod 256, 793 & 0xFF = 0x19, followed by a
        // trailing dash.
        scale.weigh(70.0f, 0xAA);
        assertEquals("FF-A5-02-BC-06-07-AA-" + String.format("%02X", (0xFF + 0xA5 + 0x02 + 0xBC + 0x06 + 0x07 + 0xAA) & 0xFF) + "-",
                data.get(data.size() - 1));
    }

    @Test
    public void aUserProfileWriteIsAcknowledged() {
        FakeScale scale = connected("DRAREBEX FAT", 2);
        // The profile is cloned from BluetoothBuffer.sendFatBuffer with byte 2 set to slot 1, so
        // the shared buffer stays unchanged.
        byte[] user = BluetoothBuffer.sendFatBuffer.clone();
        user[2] = 1;
        service.WriteChar(user);
        ShadowLooper.idleMainLooper();
        assertEquals(8, scale.written().get(0).length);
        // The acknowledgement is the last forwarded string; split on dashes, fields 2 and 7 must
        // both be 10.
        String[] ack = data.get(data.size() - 1).split("-");
        assertEquals("10", ack[2]);
        assertEquals("10", ack[7]);
    }

    @Test
    public void cloudFramesBecomeCommandsAndBrokenOnesAreDropped() {
        // With type 8 the readings arrive as Command payloads on EventBus.
        FakeScale scale = connected("drarebex cloud", 8);
        scale.cloudWeigh(70.0f, true);
        TempWeightData temp = (TempWeightData) ((Command) events.get(0)).getCommandData();
        // 700 is 70.0 kg in tenths.
        assertEquals(700, temp.getKgWeight());
        assertTrue(temp.isStable());

        // A result is longer than one notification.
        scale.send(FakeScale.cloudResult("00", "0001", 70.0f, 215, 500, 550, 400, 30, 1500, 0));
        // The several notifications yield one event, a final weight whose getZuKang gives back the
        // 500 passed to cloudResult.
        Command result = (Command) events.get(1);
        assertEquals(Command.CommandType.COMMAND_TYPE_82_FINAL_WEIGHT, result.getCommandType());
        assertEquals(500, ((FinalWeightData) result.getCommandData()).getZuKang());

        byte[] corrupt = FakeScale.cloudFrame("0380", "02bc06070aaa");
        // Bumping the last byte spoils the frame, which must be dropped.
        corrupt[corrupt.length - 1]++;
        scale.send(corrupt);
        scale.send(new byte[]{0x10, 0x00});
        scale.send(FakeScale.cloudFrame("0380", "02"));
        // The two-byte scrap and the frame with a one-byte body are dropped too, so the count
        // stays at 2; a good reading afterwards still adds a third event, so decoding keeps
        // working after broken input.
        assertEquals(2, events.size());
        scale.cloudWeigh(71.0f, false);
        assertEquals(3, events.size());
    }

    @Test
    public void anAdvertisingScaleIsListenedTo() {
        // With type 9 a scan alone counts as connected; readings come only from advertisements.
        FakeScale scale = bind("IF_B7", 9);
        service.scanLeDevice(true);
        assertTrue(service.isConnect());
        scale.advertise(-60, FakeScale.advertisedReading(70.5f, 480, true));
        BroadCastDataBean bean = (BroadCastDataBean) events.get(0);
        // 70.5 kg comes back as 7050 with division 1, and 480 is returned as given.
        assertEquals(7050, bean.getWeight());
        assertEquals(480, bean.getZuKang());
        assertEquals(1, bean.getDivision());
        assertTrue(bean.isStable());
        byte[] badSum = FakeScale.advertisedReading(70.5f, 480, true);
        // Changing byte 8 spoils the reading, which is ignored, so the count stays at 1.
        badSum[8]++;
        scale.advertise(-60, badSum);
        assertEquals(1, events.size());
    }

    @Test
    public void aLostScaleIsBroadcastAndStatusReported() {
        FakeScale scale = connected("DRAREBEX FAT", 2);
        List<String> status = new ArrayList<>();
        service.setOnServiceDisplayStatus(status::add);
        scale.turnOff();
        ShadowLooper.idleMainLooper();
        assertFalse(service.isConnect());
        assertEquals(BluetoothLeService.ACTION_GATT_DISCONNECTED, actions.get(actions.size() - 1));
        // Both connect and disconnect statuses must appear, in that order, although the listener
        // was set only after the scale had connected.
        assertEquals(List.of("result-status-connect", "result-status-disconnect"), status);
    }
}
