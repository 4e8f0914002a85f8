/*
 * Robolectric tests drive the users tab of a real TabActivity with a FakeScale attached, then
 * check three things: the rows in the user table, the user MyApp.mUser points at and the frames
 * written to the scale. MeasureTest.measuring starts the tab connected to a scale of the given
 * name, type and address and hands the FakeScale back through a one-slot array. The stored helper
 * looks a saved user up by name in the rows returned by the UserInfo DAO.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.FakeScale;

/** The users tab of the side menu: a user edited, saved and sent to the scale; a user added; a user deleted. */
@RunWith(RobolectricTestRunner.class)
public class UsersTabTest {

    /**
     * Scans every stored row and returns the first whose name equals the given one exactly, so
     * case matters; null when none matches.
     */
    static UserInfo stored(String name) {
        for (UserInfo u : (List<UserInfo>) DAOFactory.getUserInfoDAOInstance().queryAll(app())) {
            if (name.equals(u.getName())) {
                return u;
            }
        }
        return null;
    }

    @Test
    public void theDefaultUserEditedKeepsItsSlotAndGoesToTheScale() throws Exception {
        ChooseUserTest.bob(0);
        // One-slot array so measuring can hand back the FakeScale it creates.
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, "DRAREBEX FAT", 2, "C0:11:22:33:44:71");
        tab.findViewById(R.id.userIcon).performClick();
        // Runs the work the click posted, so the edit form is filled before its name is read.
        ShadowLooper.idleMainLooper();
        EditText name = tab.findViewById(R.id.name);
        assertEquals("Ann", name.getText().toString());
        name.setText("Anna");
        // Counts the frames already written, so only frames sent by the save are checked.
        int before = scale[0].written().size();
        // Taps the second action of the user fragment's action bar; the renamed user must then be
        // stored and keep id 1.
        AppRun.tapAction(tab.getUserFragment().getView().findViewById(R.id.action_bar), 1);
        UserInfo anna = stored("Anna");
        assertEquals("1", anna.getU_id());
        List<byte[]> written = scale[0].written();
        assertTrue(written.size() > before);
        // The last frame written carries the profile: byte 1 must be 0x10, the low seven bits of
        // byte 2 give slot 1 (the top bit is not checked), and byte 3 must be 30.
        byte[] profile = written.get(written.size() - 1);
        assertEquals(0x10, profile[1] & 0xFF);
        assertEquals(1, profile[2] & 0x7F);
        assertEquals(30, profile[3]);
    }

    @Test
    public void aSecondUserGetsTheNextSlotAndAUserIsDeleted() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, "DRAREBEX FAT", 2, "C0:11:22:33:44:72");
        android.widget.AdapterView<?> gallery = tab.findViewById(R.id.galleryListView);
        // Clicking the gallery's last item opens AddUserActivity, which next returns.
        gallery.performItemClick(null, gallery.getCount() - 1, -1);
        AddUserActivity add = next(tab, AddUserActivity.class);
        ((EditText) add.findViewById(R.id.name)).setText("Bob");
        // Sex, birth date, height, target weight and life mode are filled through AddUserTest.pick
        // before the save is tapped.
        AddUserTest.pick(add, R.id.inputSexLayout, 1);
        AddUserTest.pick(add, R.id.inputBirthdateLayout, 50);
        AddUserTest.pick(add, R.id.inputHeightLayout, 130);
        AddUserTest.pick(add, R.id.inputTarWeightLayout, 70);
        AddUserTest.pick(add, R.id.inputLifeModeLayout, 1);
        AppRun.tapAction(add.findViewById(R.id.action_bar), 1);
        // Saving finishes the add screen, stores Bob in the next slot, 2, and makes him the
        // current user.
        assertTrue(add.isFinishing());
        assertEquals("2", stored("Bob").getU_id());
        assertEquals("Bob", MyApp.mUser.getName());

        ListView users = tab.findViewById(R.id.userList);
        // Item 0 of the user list must open Bob in the edit form.
        users.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Bob", ((EditText) tab.findViewById(R.id.name)).getText().toString());
        tab.findViewById(R.id.deleBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(stored("Bob"));
        // With Bob gone, the current user falls back to Ann and only one row remains.
        assertEquals("Ann", MyApp.mUser.getName());
        assertEquals(1, DAOFactory.getUserInfoDAOInstance().queryAll(app()).size());
    }
}
