/*
 * Walks the side menu's screens from the main tab: the explanation rows, the unit choices and each
 * settings button, the feedback form against a local FeedbackServer, and the Google Fit switch.
 * menu opens the DragLayout drawer and taps a button, and settings goes through the settings entry
 * to one screen. fitWeight turns Fit on, measures with one scale type and returns the weight of
 * the single new Fit data point.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.next;
import static com.drarebex.health.AppRun.sp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.Field;
import com.util.Side.DragLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.FakeScale;
import standin.FeedbackServer;

/** The screens of the side menu: explanations, settings, feedback, and Google Fit. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * The drawer is opened first so its buttons are on screen. Idling afterwards lets work posted
     * by the click run before the caller looks.
     */
    static void menu(TabActivity tab, int button) {
        ((DragLayout) tab.findViewById(R.id.id_menu)).open();
        tab.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the screen of the given class that the chosen settings button opened.
     */
    static <T extends Activity> T settings(TabActivity tab, int button, Class<T> screen) {
        menu(tab, R.id.settingBtn);
        tab.findViewById(button).performClick();
        return next(tab, screen);
    }

    @Test
    public void eachExplanationOpensItsTopic() {
        TabActivity tab = MainScreenTest.mainScreen();
        // The three arrays are parallel: rows[i] opens the topic titled titles[i], whose first
        // text is texts[i].
        int[] rows = {R.id.ex_BMI, R.id.ex_Fat, R.id.ex_Hydration, R.id.ex_Muscle, R.id.ex_Bone, R.id.ex_BMR, R.id.ex_AMR};
        int[] titles = {R.string.exBMI, R.string.exFat, R.string.exHydration, R.string.exMuscle, R.string.exBone, R.string.exBMR, R.string.exAMR};
        int[] texts = {R.string.exdetailBMI, R.string.exdetailFat1, R.string.exdetailHydration1, R.string.exdetailMuscle, R.string.exdetailBone, R.string.exdetailBMR, R.string.exdetailAMR};
        menu(tab, R.id.explanationBtn);
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            ExplanationDetailActivity a = next(tab, ExplanationDetailActivity.class);
            assertEquals(app().getString(texts[i]), ((TextView) a.findViewById(R.id.tv1_exdetail)).getText().toString());
            ViewGroup bar = a.findViewById(R.id.actionbar2);
            // The topic title is the action bar's second child, at index 1.
            assertEquals(app().getString(titles[i]), ((TextView) bar.getChildAt(1)).getText().toString());
        }
    }

    @Test
    public void theUnitsChangeTheScreensAndEachSettingOpens() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, "DRAREBEX FAT", 2, "C0:11:22:33:44:91");
        scale[0].measureFat(62.4f, 285, 512, 420, 38, 60, 160, 1900);
        menu(tab, R.id.settingBtn);
        tab.findViewById(R.id.rbLb).performClick();
        tab.findViewById(R.id.rbHeightFt).performClick();
        // Both radio buttons store 1 under their preference keys.
        assertEquals(1, sp().getInt("SelectWeightUnit", 0));
        assertEquals(1, sp().getInt("SelectDisntanceUnit", 0));
        View report = FamiliesTest.openTab(tab, R.id.report_layout);
        // With pounds chosen, the stored 62.4 kg shows as 62.4 × 2.2046 ≈ 137.57, displayed as
        // 137.6lb.
        assertEquals("137.6lb", FamiliesTest.text(report, R.id.weightNum));

        // Each call reopens the drawer and the settings, so every screen is reached from the tab,
        // not from the previous screen.
        settings(tab, R.id.sensitivityBtn, SensitivityActivity.class);
        settings(tab, R.id.helpBtn, HelpActivity.class);
        settings(tab, R.id.updateBtn, UpdateActivity.class);
        settings(tab, R.id.infoBtn, AboutActivity.class);
        settings(tab, R.id.privacyBtn, PrivacyActivity.class);
    }

    @Test
    public void feedbackNeedsBothFieldsAndANetworkThenReachesTheServer() throws Exception {
        try (FeedbackServer server = new FeedbackServer()) {
            FeedBackActivity a = settings(MainScreenTest.mainScreen(), R.id.feedbackBtn, FeedBackActivity.class);
            ((EditText) a.findViewById(R.id.et_content)).setText("The scale reads 0.2 kg high");
            a.findViewById(R.id.btn_submit).performClick();
            assertEquals(app().getString(R.string.please_theme), ShadowToast.getTextOfLatestToast());

            ((EditText) a.findViewById(R.id.et_theme)).setText("Accuracy");
            ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo online = net.getActiveNetworkInfo();
            // The live NetworkInfo is kept and then cleared, so the next submit finds no active
            // network and shows str_network.
            shadowOf(net).setActiveNetworkInfo(null);
            a.findViewById(R.id.btn_submit).performClick();
            assertEquals(app().getString(R.string.str_network), ShadowToast.getTextOfLatestToast());

            shadowOf(net).setActiveNetworkInfo(online);
            a.findViewById(R.id.btn_submit).performClick();
            // The send does not finish during the click, so the server is polled for up to 200 ×
            // 20 ms = 4 s. settle then lets the success toast appear.
            for (int i = 0; i < 200 && server.received().isEmpty(); i++) {
                Thread.sleep(20);
            }
            AppRun.settle(200);
            assertEquals(1, server.received().size());
            // The theme field reaches the server under "title".
            assertEquals("Accuracy", server.received().get(0).get("title"));
            assertEquals(app().getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Google Fit switched on in the settings, the scale weighs: the weight that reaches Fit. */
    static float fitWeight(String name, int type, String address, java.util.function.Consumer<FakeScale> weighing) throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, name, type, address);
        menu(tab, R.id.settingBtn);
        ((Switch) tab.findViewById(R.id.googlefit_open)).setChecked(true);
        menu(tab, R.id.homeBtn);
        // The count before weighing is kept so that only points added by this measurement are
        // counted. The weight is read from index before, the first new point.
        int before = Fitness.HistoryApi.getStoredDataPoints().size();
        weighing.accept(scale[0]);
        List<DataPoint> points = Fitness.HistoryApi.getStoredDataPoints();
        // Polls up to 100 times, settling 20 ms each time, until a point is added. Then exactly
        // one must have been added.
        for (int i = 0; i < 100 && points.size() == before; i++) {
            AppRun.settle(20);
            points = Fitness.HistoryApi.getStoredDataPoints();
        }
        assertEquals(before + 1, points.size());
        assertTrue(sp().getBoolean("ShareGoogleFit", false));
        return points.get(before).getValue(Field.FIELD_WEIGHT).asFloat();
    }

    @Test
    public void withGoogleFitOnASavedWeightIsWrittenThere() throws Exception {
        // The 41.2 kg 0xA0 frame must not reach Fit: exactly one new point arrives, and it holds
        // 62.4 kg.
        assertEquals(62.4f, fitWeight("DRAREBEX BODY", 5, "C0:11:22:33:44:92", s -> {
            s.weigh(41.2f, 0xA0);
            s.weigh(62.4f, 0xAA);
        }), 0.01f);
    }

    @Test
    public void cloudScalesWeightsReachGoogleFit() throws Exception {
        assertEquals(65.9f, fitWeight("drarebex cloud", 8, "C0:11:22:33:44:93", s -> s.measureCloud(65.9f, 520)), 0.01f);
    }

    @Test
    public void advertisingScalesWeightsReachGoogleFit() throws Exception {
        assertEquals(77.3f, fitWeight("IF_B7", 9, "C0:11:22:33:44:94",
                s -> s.advertise(-60, FakeScale.advertisedReading(77.3f, 520, true))), 0.01f);
    }
}
