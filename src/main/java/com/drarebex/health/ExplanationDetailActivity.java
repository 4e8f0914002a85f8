/*
 * Shows one of seven explanation pages chosen by an integer Intent extra. onCreate reads the
 * number, init binds the two text boxes, the five tables and the custom action bar, and initData
 * then shows or hides each view and fills in the title and text for that number. init has to run
 * before initData because initData uses every bound field. The back action is attached to the
 * action bar only after both have run.
 */
package com.drarebex.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

public class ExplanationDetailActivity extends BaseActivity {
    /**
     * Key of the Intent extra that selects the page; callers must put an int under this exact key.
     */
    private final String INTENT_NAME = "Explanation";
    /**
     * Page selector, meaningful from 1 to 7; set once in onCreate and read only by initData.
     */
    private int explanationNum;
    private zdyActionBar zdyActionBar;
    private EditText tv1,tv2;
    private TableLayout table_bmi,table_fat_man,table_hy_man,table_muscle_man,table_muscle_woman;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exdetail);
        Intent i = getIntent(); // 取得Intent物件
        // A missing extra falls back to 1, so an Intent without it opens the BMI page.
        explanationNum = i.getIntExtra(INTENT_NAME, 1);

        init();
        initData();

        zdyActionBar.setHomeAction(new OnBackAction(ExplanationDetailActivity.this, R.mipmap.icon_back, 0));

    }

    /**
     * Each case sets the visibility of all seven content views itself, so the page shown depends
     * only on explanationNum and not on the layout defaults. Case 1 shows one text and the BMI
     * table. Cases 2 and 3 fill both texts and show one table. Case 4 shows the man and woman
     * muscle tables under a single text. Cases 5 to 7 show only the first text. A number outside 1
     * to 7 matches no case, which leaves every view as the layout inflated it and the title unset.
     */
    private void initData() {
        switch (explanationNum){
            case 1://BMI
                tv1.setVisibility(View.VISIBLE);tv2.setVisibility(View.GONE);
                table_bmi.setVisibility(View.VISIBLE);table_fat_man.setVisibility(View.GONE);
                table_hy_man.setVisibility(View.GONE);table_muscle_man.setVisibility(View.GONE);
                table_muscle_woman.setVisibility(View.GONE);
                zdyActionBar.setTitle(R.string.exBMI);
                tv1.setText(R.string.exdetailBMI);
                break;
            case 2://Fat
                tv1.setVisibility(View.VISIBLE);tv2.setVisibility(View.VISIBLE);
                table_bmi.setVisibility(View.GONE);table_fat_man.setVisibility(View.VISIBLE);
                table_hy_man.setVisibility(View.GONE);table_muscle_man.setVisibility(View.GONE);
                table_muscle_woman.setVisibility(View.GONE);
                zdyActionBar.setTitle(R.string.exFat);
                tv1.setText(R.string.exdetailFat1);
                tv2.setText(R.string.exdetailFat2);
                break;
            case 3://Hydration
                tv1.setVisibility(View.VISIBLE);tv2.setVisibility(View.VISIBLE);
                table_bmi.setVisibility(View.GONE);table_fat_man.setVisibility(View.GONE);
                table_hy_man.setVisibility(View.VISIBLE);table_muscle_man.setVisibility(View.GONE);
                table_muscle_woman.setVisibility(View.GONE);
                zdyActionBar.setTitle(R.string.exHydration);
                tv1.setText(R.string.exdetailHydration1);
                tv2.setText(R.string.exdetailHydration2);
                break;
            case 4://Muscle
                tv1.setVisibility(View.VISIBLE);tv2.setVisibility(View.GONE);
                table_bmi.setVisibility(View.GONE);table_fat_man.setVisibility(View.GONE);
                table_hy_man.setVisibility(View.GONE);table_muscle_man.setVisibility(View.VISIBLE);
                table_muscle_woman.setVisibility(View.VISIBLE);
                zdyActionBar.setTitle(R.string.exMuscle);
                tv1.setText(R.string.exdetailMuscle);
                break;
            case 5://Bone
                tv2.setVisibility(View.GONE);tv1.setVisibility(View.VISIBLE);
                table_bmi.setVisibility(View.GONE);table_fat_man.setVisibility(View.GONE);
                table_hy_man.setVisibility(View.GONE);table_muscle_man.setVisibility(View.GONE);
                table_muscle_woman.setVisibility(View.GONE);
                zdyActionBar.setTitle(R.string.exBone);
                tv1.setText(R.string.exdetailBone);
                break;
            case 6://BMR
                tv2.setVisibility(View.GONE);tv1.setVisibility(View.VISIBLE);
                table_bmi.setVisibility(View.GONE);table_fat_man.setVisibility(View.GONE);
                table_hy_man.setVisibility(View.GONE);table_muscle_man.setVisibility(View.GONE);
                table_muscle_woman.setVisibility(View.GONE);
                zdyActionBar.setTitle(R.string.exBMR);
                tv1.setText(R.string.exdetailBMR);
                break;
            case 7://AMR
                tv1.setVisibility(View.VISIBLE);tv2.setVisibility(View.GONE);
                table_bmi.setVisibility(View.GONE);table_fat_man.setVisibility(View.GONE);
                table_hy_man.setVisibility(View.GONE);table_muscle_man.setVisibility(View.GONE);
                table_muscle_woman.setVisibility(View.GONE);
                zdyActionBar.setTitle(R.string.exAMR);
                tv1.setText(R.string.exdetailAMR);
                break;
        }


    }


    private void init() {
        // The two texts are EditText widgets, but here they only display the string resources set
        // in initData.
        tv1 = (EditText) findViewById(R.id.tv1_exdetail);
        tv2 = (EditText) findViewById(R.id.tv2_exdetail);
        table_bmi = (TableLayout) findViewById(R.id.t_bmi);
        table_fat_man = (TableLayout) findViewById(R.id.t_fat_man);
        table_hy_man = (TableLayout) findViewById(R.id.t_hydration_man);
        table_muscle_man = (TableLayout) findViewById(R.id.t_muscle_man);
        table_muscle_woman = (TableLayout) findViewById(R.id.t_muscle_woman);
        // The action bar must be bound here as well, since both initData and onCreate call methods
        // on it.
        zdyActionBar=(zdyActionBar)findViewById(R.id.actionbar2);
    }


}
