/*
 * Drives the add-user screen from a fresh first launch. The splash screen opens it, and saving is
 * first tried without a name. The pickers then fill in sex, birth date, height, target weight,
 * life mode and due date, and a gallery photo is cropped. The save is checked in the user store,
 * the preferences and the app's current user before the scan screen opens. pick works a row's
 * popup wheels, and writePng gives the pick and crop results a real image file.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.next;
import static com.drarebex.health.AppRun.sp;
import static com.drarebex.health.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.UserInfo;
import com.lee.wheel.widget.WheelView;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import activity.ScanActivity;

@RunWith(RobolectricTestRunner.class)
public class AddUserTest {

    /** Opens the row's picker, turns its first wheel to the row and confirms. */
    static void pick(Activity a, int rowId, int... rows) {
        // The looper is idled after the click so the popup exists before getLatestPopupWindow
        // reads it.
        a.findViewById(rowId).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        // Row values go to the wheels in order, so a single value turns only wheel1; more than
        // three values would run past this array.
        int[] wheels = {R.id.wheel1, R.id.wheel2, R.id.wheel3};
        for (int i = 0; i < rows.length; i++) {
            ((WheelView) pop.getContentView().findViewById(wheels[i])).setSelection(rows[i]);
            // Idling after each turn lets posted work finish before the next wheel or the confirm
            // button reads the selection.
            ShadowLooper.idleMainLooper();
        }
        pop.getContentView().findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void writePng(File file) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The bitmap is filled with a solid colour, so the file holds a complete, non-empty PNG.
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void theFirstUserIsSavedWithAPhotoAndTheScaleIsNext() throws Exception {
        AppRun.phone();
        AppRun.grantLocation();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Open_aPP and IsFirstUnit are set before launch so that the splash screen leads to
        // AddUserActivity, which next asserts.
        sp().edit().putInt("Open_aPP", 1).putBoolean("IsFirstUnit", true).commit();
        AddUserActivity add = next(start(SplashActivity.class), AddUserActivity.class);
        View bar = add.findViewById(R.id.action_bar);

        // Action 1 saves. With no name it shows the please_inputname toast and stores no user, as
        // the two assertions check.
        AppRun.tapAction(bar, 1);
        assertEquals(app().getString(R.string.please_inputname), ShadowToast.getTextOfLatestToast());
        assertTrue(DAOFactory.getUserInfoDAOInstance().queryAll(app()).isEmpty());

        ((EditText) add.findViewById(R.id.name)).setText("Ann");
        // Row 0 of the sex wheel is female.
        pick(add, R.id.inputSexLayout, 0);
        assertEquals(app().getString(R.string.female), ((TextView) add.findViewById(R.id.sex)).getText().toString());
        pick(add, R.id.inputBirthdateLayout, 60);
        // Row 125 of the height wheel reads 165cm, and the saved user later has 165 cm.
        pick(add, R.id.inputHeightLayout, 125);
        assertEquals("165cm", ((TextView) add.findViewById(R.id.height)).getText().toString());
        // Row 59 of the target wheel ends up as a saved target of 60 kg.
        pick(add, R.id.inputTarWeightLayout, 59);
        // Life mode row 5 is set before the due date is picked, and row 1 replaces it afterwards;
        // the screen then shows lifeMode2 and the user is saved with life mode 2.
        pick(add, R.id.inputLifeModeLayout, 5);
        pick(add, R.id.inputdueDateLayout, 0);
        assertFalse(((TextView) add.findViewById(R.id.dueDate)).getText().toString().isEmpty());
        pick(add, R.id.inputLifeModeLayout, 1);
        assertEquals(app().getString(R.string.lifeMode2), ((TextView) add.findViewById(R.id.lifeMode)).getText().toString());

        // The photo: picked from the gallery, then cropped.
        add.findViewById(R.id.imgSelect).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // The gallery button starts a pick for result, which the test answers with a file URI to a
        // PNG it writes itself.
        ShadowActivity.IntentForResult pickRequest = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pickRequest.requestCode);
        File picked = new File(app().getCacheDir(), "gallery.png");
        writePng(picked);
        shadowOf(add).receiveResult(pickRequest.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Receiving the pick result makes the screen start a crop. The crop's EXTRA_OUTPUT URI
        // names where the cropped image must be, so the test writes a PNG there before returning
        // RESULT_OK.
        ShadowActivity.IntentForResult cropRequest = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, cropRequest.requestCode);
        Uri cropped = cropRequest.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(cropped.getPath()));
        shadowOf(add).receiveResult(cropRequest.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        AppRun.tapAction(bar, 1);
        // The saved user is found through the DefaultUserid preference, so saving must also store
        // that id.
        UserInfo saved = DAOFactory.getUserInfoDAOInstance().queryById(app(), sp().getInt("DefaultUserid", -1));
        assertNotNull(saved);
        assertEquals("Ann", saved.getName());
        assertEquals(UserInfo.Female, saved.getSex());
        assertEquals(165, saved.getCountHeight().getCmHeight());
        assertEquals(60f, saved.getTargetWeight().getKgWeight(), 0.01f);
        assertEquals(2, saved.getLifeMode());
        // The first user gets scale slot "1". The head icon file sits in the files dir under "img"
        // plus the icon name.
        assertEquals("1", saved.getU_id());
        assertTrue(new File(app().getFilesDir(), "img" + saved.getHeadIcon()).exists());
        assertEquals(saved.getId(), MyApp.mUser.getId());
        // Once saved, the screen goes on to ScanActivity.
        next(add, ScanActivity.class);
    }
}
