/*
 * Covers assigning scale places to users and sending them to a bound fat scale. user and
 * boundScale insert rows directly, and boundScale also sets MyApp's current and default device, so
 * SetUidActivity starts with a connected scale. The first test picks a free place in
 * SetUidDetailActivity, hands the result back by hand and checks the frames the scale received.
 * The second checks that a user without a place triggers a toast and no write.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.next;
import static com.drarebex.health.AppRun.sp;
import static com.drarebex.health.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.FakeScale;

@RunWith(RobolectricTestRunner.class)
public class ScalePlacesTest {

    /**
     * A null uid leaves the user without a place. The 170 cm height reappears in byte 4 of the
     * written frame.
     */
    static UserInfo user(String name, int sex, String uid) {
        UserInfo u = new UserInfo();
        u.setName(name);
        u.setSex(sex);
        u.setU_id(uid);
        u.getCountHeight().setCmHeight(170, 0);
        DAOFactory.getUserInfoDAOInstance().insert(app(), u);
        return u;
    }

    static FakeScale boundScale(String name, int type, String address) {
        FakeScale scale = new FakeScale(name, address);
        BleDevice d = new BleDevice();
        d.setDeviceName(name);
        d.setDeviceType(type);
        d.setDeviceAddress(address);
        DAOFactory.getBleDeviceDAOInstance().insert(app(), d);
        // MyApp.mDevice is set directly, since no restart reloads it from the preferences.
        MyApp.mDevice = d;
        sp().edit().putInt("DefaultDeviceid", d.getId()).commit();
        return scale;
    }

    @Test
    public void eachUserGetsAFreePlaceWrittenToTheScale() {
        AppRun.phone();
        UserInfo ann = user("Ann", UserInfo.Female, "1");
        user("Bob", UserInfo.Male, null);
        MyApp.mUser = ann;
        sp().edit().putInt("DefaultUserid", ann.getId()).commit();
        FakeScale scale = boundScale("DRAREBEX FAT", 2, "C0:11:22:33:44:10");

        SetUidActivity places = start(SetUidActivity.class);
        assertTrue(scale.isConnected());
        scale.weigh(70f, 0xA0);

        ListView list = places.findViewById(R.id.lv_setuid);
        // Row 1 is Bob, the second user inserted. Tapping his row starts the place picker for a
        // result with request code 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ll_setuid).performClick();
        ShadowActivity.IntentForResult open = shadowOf(places).getNextStartedActivityForResult();
        assertEquals(1, open.requestCode);
        SetUidDetailActivity detail = start(SetUidDetailActivity.class, open.intent);
        ListView free = detail.findViewById(R.id.lv_uid);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < free.getAdapter().getCount(); i++) {
            offered.add(free.getAdapter().getItem(i));
        }
        // Ann already holds "1", so it is not offered, and "2" is the first free place.
        assertFalse(offered.contains("1"));
        assertEquals("2", offered.get(0));
        free.performItemClick(null, 0, 0);
        assertTrue(detail.isFinishing());
        // Robolectric does not pass results between activities started separately, so the picker's
        // result intent is delivered by hand.
        shadowOf(places).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // queryAll index 1 is Bob again, and his place is now "2".
        assertEquals("2", DAOFactory.getUserInfoDAOInstance().queryAll(app()).get(1).getU_id());

        places.findViewById(R.id.btn_confirm).performClick();
        // Seven seconds of main looper time let any delayed posts finish before the written frames
        // are read.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        List<byte[]> written = scale.written();
        // Bob (a man, place 2) first, then the current user, Ann (place 1).
        assertEquals((byte) 0x82, written.get(written.size() - 2)[2]);
        assertEquals((byte) 0x01, written.get(written.size() - 1)[2]);
        // Byte 4 of Ann's frame is her height, 170 cm, read as an unsigned value.
        assertEquals(170, written.get(written.size() - 1)[4] & 0xFF);
        next(places, TabActivity.class);
    }

    @Test
    public void aUserWithoutAPlaceIsNotSentAlone() {
        AppRun.phone();
        UserInfo ann = user("Ann", UserInfo.Female, "1");
        // "- -" marks Bob as a user without a place here, like null in the test above.
        user("Bob", UserInfo.Male, "- -");
        MyApp.mUser = ann;
        FakeScale scale = boundScale("DRAREBEX FAT", 2, "C0:11:22:33:44:11");
        SetUidActivity places = start(SetUidActivity.class);
        scale.weigh(70f, 0xA0);
        // The count is taken after the reading, so frames already sent form the baseline.
        int sent = scale.written().size();

        ListView list = places.findViewById(R.id.lv_setuid);
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_synch).performClick();
        assertEquals(app().getString(R.string.cannot_uid), ShadowToast.getTextOfLatestToast());
        // Bob's sync tap adds no frame to the scale.
        assertEquals(sent, scale.written().size());
    }
}
