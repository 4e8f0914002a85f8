/*
 * Shows a body-composition report for one UserRecord. onCreateView inflates the layout, then
 * onViewCreated runs initData and initView in that order. initData uses the record passed to
 * setUserRecord, or queries the record nearest to now for the current user and device type. If no
 * record is found, it swaps the report for a "no report" view. initView then fills the metric
 * texts, range bars, the composition chart and the nine-cell body-shape grid from that record, and
 * fills the user profile fields in every case.
 */
package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import bean.BodyTypeBean

import com.drarebex.health.R
import com.drarebex.health.application.MyApp
import com.drarebex.health.dao.DAOFactory
import com.drarebex.health.entity.UserRecord
import com.drarebex.health.fragment.BaseFragment
import com.drarebex.health.relative.BmiRangeView
import com.drarebex.health.relative.ExpandableLayout
import com.drarebex.health.relative.RangeView

import java.util.ArrayList
import java.util.Calendar

import widget.CompositionView
import widget.HealthScoreView

class FatWeightReportFragment2 : BaseFragment() {
    lateinit var tabReportLayout: View
    /**
     * Set through setUserRecord or loaded in initData; a null value after initData means no report
     * is available.
     */
    private var userRecord: UserRecord? = null
    private val userRecordDAO = DAOFactory.getUserRecordDAOInstance()
    private var mAdapter: BaseAdapter? = null

    /**
     * Read once when the fragment is constructed, so the profile fields show the user that was
     * current at that time.
     */
    var userInfo = MyApp.mUser
    /**
     * Nine figure images, matched by index with strings; note that strings runs in reverse, so
     * imgs[0] pairs with bodyFigure9.
     */
    val imgs = intArrayOf(
        R.mipmap.figure1,
        R.mipmap.figure2,
        R.mipmap.figure3,
        R.mipmap.figure4,
        R.mipmap.figure5,
        R.mipmap.figure6,
        R.mipmap.figure7,
        R.mipmap.figure8,
        R.mipmap.figure9
    )
    /**
     * Nine further figure images, in the same order as imgs.
     */
    val imgs2 = intArrayOf(
        R.mipmap.figure1s,
        R.mipmap.figure2s,
        R.mipmap.figure3s,
        R.mipmap.figure4s,
        R.mipmap.figure5s,
        R.mipmap.figure6s,
        R.mipmap.figure7s,
        R.mipmap.figure8s,
        R.mipmap.figure9s
    )
    val strings = listOf(
        R.string.bodyFigure9,
        R.string.bodyFigure8,
        R.string.bodyFigure7,
        R.string.bodyFigure6,
        R.string.bodyFigure5,
        R.string.bodyFigure4,
        R.string.bodyFigure3,
        R.string.bodyFigure2,
        R.string.bodyFigure1
    )

    /**
     * Inflated without attaching to the container; kept in tabReportLayout because setBodyImg
     * looks up its tagged views there.
     */
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        tabReportLayout =
            layoutInflater.inflate(R.layout.fragment_fat_weight_tab_report_foreign2, viewGroup, false)
        return tabReportLayout
    }

    /**
     * initData must run first, because it may load userRecord or hide the report, and initView
     * reads that state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
    }

    /**
     * Only takes effect if called before onViewCreated; otherwise initData falls back to the
     * database query.
     */
    fun setUserRecord(userRecord: UserRecord?) {
        this.userRecord = userRecord
    }

    /**
     * Resolves the record to display and builds the body-type list, returning early when there is
     * nothing to show.
     */
    private fun initData() {
        val currentDate = Calendar.getInstance()
        // The query runs only when no record was supplied; MyApp.mDevice!! throws if no device is
        // set.
        if (userRecord == null) {
            userRecord = userRecordDAO.queryNearByUserDate(
                activity, MyApp.mUser.id, MyApp.mDevice!!.deviceType,
                currentDate.time
            )
        }
        // Empty case: shows the placeholder and hides the report. initView still runs afterwards,
        // but its null check skips every record-based field.
        if (userRecord == null) {
            val nonReport = requireView().findViewById<TextView>(R.id.nonReport)
            nonReport.visibility = View.VISIBLE
            val reportLayout = requireView().findViewById<LinearLayout>(R.id.reportLayout)
            reportLayout.visibility = View.GONE
            return
        }
        // One bean per figure index, built from the paired strings and imgs arrays.
        val listData = ArrayList<BodyTypeBean>()
        imgs.indices.forEach {
            listData.add(BodyTypeBean(strings[it], imgs[it], true))
        }
        // getView inflates a new row on every call rather than reusing convertView, and getItemId
        // returns 0 for every position.
        mAdapter = object : BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val bean = listData[position]
                val convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_bodytype, null)

                val textView = convertView.findViewById<CheckedTextView>(drarebex.blelib.R.id.text)
                val imageView = convertView.findViewById<ImageView>(R.id.img)
                imageView.setImageResource(bean.icon)

                textView.text = getString(bean.name)
                return convertView
            }

            override fun getItem(position: Int): Any {
                return listData[position]
            }

            override fun getItemId(position: Int): Long {
                return 0
            }

            override fun getCount(): Int {
                return listData.size
            }
        }
    }

    private fun initView() {
        // Each range bar is set up with its own code and a zero point before any record values are
        // applied, so the bars are configured even when there is no record.
        requireView().findViewById<RangeView>(R.id.fatRange).SetInfo(1, 0f)
        requireView().findViewById<RangeView>(R.id.moistureRange)
            .SetInfo(2, 0f)
        requireView().findViewById<RangeView>(R.id.bmiRange).SetInfo(7, 0f)
        requireView().findViewById<RangeView>(R.id.muscleRange)
            .SetInfo(3, 0f)
        if (userRecord != null) {
            requireView().findViewById<TextView>(R.id.weightNum)
                .text = MyApp.getUnitData(userRecord!!.weight, false)
            // Percentages are stored in tenths, for example fatPercent 235 shows "23.5%". A stored
            // 0 shows "- -" instead of "0.0%".
            requireView().findViewById<TextView>(R.id.fatNum).text =
                if (userRecord!!.fatPercent == 0f) "- -" else "${(userRecord!!.fatPercent / 10f)}%"
            // Lean body mass is also stored in tenths and is divided by 10 before unit conversion.
            requireView().findViewById<TextView>(R.id.lbmNum).text =
                if (userRecord!!.lbm == 0f) "- -" else MyApp.getUnitData(
                    userRecord!!.lbm / 10f,
                    false
                )
            requireView().findViewById<TextView>(R.id.boneNum).text =
                if (userRecord!!.bonePercent == 0f) "- -" else "${(userRecord!!.bonePercent / 10f)}%"
            requireView().findViewById<TextView>(R.id.proteinNum).text =
                if (userRecord!!.proteinPercent == 0f) "- -" else "${(userRecord!!.proteinPercent / 10f)}%"
            requireView().findViewById<TextView>(R.id.moistureNum).text =
                if (userRecord!!.moisturePercent == 0f) "- -" else "${(userRecord!!.moisturePercent / 10f)}%"
            requireView().findViewById<TextView>(R.id.muscleNum).text =
                if (userRecord!!.musclePercent == 0f) "- -" else "${(userRecord!!.musclePercent / 10f)}%"
            requireView().findViewById<TextView>(R.id.visceralNum).text =
                if (userRecord!!.visceral == 0f) "- -" else "${(userRecord!!.visceral / 10f)}"
            // BMI is shown exactly as stored, without the divide-by-10 applied to the percentages.
            requireView().findViewById<TextView>(R.id.bmiNum).text =
                if (userRecord!!.bmi == 0f) "- -" else "${userRecord!!.bmi}"
            // bmr and amr are integers, so they are compared with 0 rather than 0f.
            requireView().findViewById<TextView>(R.id.bmrNum).text =
                if (userRecord!!.bmr == 0) "- -" else "${userRecord!!.bmr} KCAL"
            requireView().findViewById<TextView>(R.id.amrNum).text =
                if (userRecord!!.amr == 0) "- -" else "${userRecord!!.amr} KCAL"
            requireView().findViewById<BmiRangeView>(R.id.bmiView).setPointNum(userRecord!!.bmi)
            requireView().findViewById<TextView>(R.id.bodyAge).text = "${userRecord!!.bodyAge}"
            requireView().findViewById<HealthScoreView>(R.id.healthScore)
                .scoreStr = "${userRecord!!.healthGrade}"
            requireView().findViewById<TextView>(R.id.signDate)
                .text = MyApp.defaultDF.format(userRecord!!.signDate)
            // fatPercent / 1000 turns tenths of a percent into a fraction, for example 235 gives
            // 0.235. Bone and moisture weights are divided by body weight in kg to get fractions,
            // and the variable age holds the moisture fraction.
            val fat = userRecord!!.fatPercent / 1000
            val bone = userRecord!!.boneWeight / userRecord!!.weight.kgWeight
            val age = userRecord!!.moistureWeight / userRecord!!.weight.kgWeight

            // Each fraction is scaled to degrees of a 360 circle and truncated, for example 0.235
            // × 360 = 84.6, which becomes 84.
            requireView().findViewById<CompositionView>(R.id.bodyCompositionView)
                .setBodyFat((fat * 360).toInt())
            requireView().findViewById<CompositionView>(R.id.bodyCompositionView)
                .setBodyWater((age * 360).toInt())
            requireView().findViewById<CompositionView>(R.id.bodyCompositionView)
                .setBone((bone * 360).toInt())
            // Requests one redraw after all three segments are set.
            requireView().findViewById<CompositionView>(R.id.bodyCompositionView).postInvalidate()

            // For each metric, setPointNum places the point on the range bar and returns a state.
            // That state picks the marker icon inside the matching expandable section, and the two
            // variables are reused for all four metrics.
            var fatExpand: ViewGroup
            var flag: Int
            fatExpand = requireView().findViewById<ExpandableLayout>(R.id.fatExpandLayout)
            flag = requireView().findViewById<RangeView>(R.id.fatRange)
                .setPointNum(userRecord!!.fatPercent / 10f)
            setPointImage(fatExpand, flag);

            fatExpand = requireView().findViewById<ExpandableLayout>(R.id.moistureExpandLayout)
            flag = requireView().findViewById<RangeView>(R.id.moistureRange)
                .setPointNum(userRecord!!.moisturePercent / 10f)
            setPointImage(fatExpand, flag);

            fatExpand = requireView().findViewById<ExpandableLayout>(R.id.bmiExpandLayout)
            flag = requireView().findViewById<RangeView>(R.id.bmiRange)
                .setPointNum(userRecord!!.bmi)
            setPointImage(fatExpand, flag);

            fatExpand = requireView().findViewById<ExpandableLayout>(R.id.muscleExpandLayout)
            flag = requireView().findViewById<RangeView>(R.id.muscleRange)
                .setPointNum(userRecord!!.musclePercent / 10f)
            setPointImage(fatExpand, flag);

            // Fat is passed in percent (tenths divided by 10) to pick the body-shape cell.
            setBodyImg(userRecord!!.bmi, userRecord!!.fatPercent / 10f)
        }

        // The profile fields are filled whether or not a record exists.
        requireView().findViewById<TextView>(R.id.userName)
            .text = userInfo.name
        requireView().findViewById<TextView>(R.id.userSex)
            .text = if (userInfo.sex == 1) resources.getString(R.string.female) else resources.getString(
            R.string.male
        )
        // Unit 0 shows centimetres and unit 1 shows feet and inches. Any other value leaves the
        // height text unchanged.
        when (MyApp.selectDistanceUnit) {
            0 -> {
                requireView().findViewById<TextView>(R.id.userHeight)
                    .text = "${userInfo.countHeight.cmHeight} cm"
            }
            1 -> {
                // inHeight is stored in tenths of an inch, for example 55 shows as 5.5".
                requireView().findViewById<TextView>(R.id.userHeight)
                    .text =
                    "${userInfo.countHeight.ftHeight}\' ${userInfo.countHeight.inHeight.toDouble() / 10}\""
            }
        }

        requireView().findViewById<TextView>(R.id.userAge)
            .text = "${userInfo.age}"
    }

    /**
     * Maps a range state to the icon on the ImageView tagged "PointImage" within the given
     * section: -1 shows the low icon, 1 the high icon, and 0 clears it. Any other value leaves the
     * icon as it is.
     */
    private fun setPointImage(viewGroup: ViewGroup, state: Int) {
        when (state) {
            -1 -> {
                val ivLow = viewGroup.findViewWithTag<ImageView>("PointImage")
                ivLow.setImageResource(R.mipmap.icon_low)
            }
            1 -> {
                val ivLow = viewGroup.findViewWithTag<ImageView>("PointImage")
                ivLow.setImageResource(R.mipmap.icon_heigh)
            }
            0 -> {
                val ivLow = viewGroup.findViewWithTag<ImageView>("PointImage")
                ivLow.setImageResource(0)
            }
        }
    }

    /**
     * Highlights one cell of a 3×3 body-shape grid. The row comes from BMI (below 18.5, up to the
     * locale's normal limit, or above it) and the column from body fat against sex- and
     * age-specific bounds. For example, a non-Chinese locale with sex not 1, age 25, bmi 22 and
     * pbfm 18 gives the limit 25 and bounds 15.6–20, so img_body_5 is highlighted.
     */
    private fun setBodyImg(bmi: Float, pbfm: Float) {
        // A "zh" locale language selects a lower normal-BMI upper limit and matching range labels;
        // every other language uses the second set.
        val language = resources.configuration.locale
        val isChinese = language.language == "zh"

        val txtNormal: TextView
        val txtObesity: TextView
        var bmiNormalMax = 24f

        if (isChinese) {
            txtNormal = tabReportLayout.findViewWithTag<TextView>("txtNormal")
            txtObesity = tabReportLayout.findViewWithTag<TextView>("txtObesity")
            txtNormal.text = "18.5-23.9"
            txtObesity.text = "24.0-28.0"
            bmiNormalMax = 24f
        } else {
            txtNormal = tabReportLayout.findViewWithTag<TextView>("txtNormal")
            txtObesity = tabReportLayout.findViewWithTag<TextView>("txtObesity")
            txtNormal.text = "18.5-24.9"
            txtObesity.text = "25.0-29.9"
            bmiNormalMax = 25f
        }


        // Body-fat bounds depend on MyApp.mUser, with age 30 and below in one band. sex == 1 is
        // the case the profile labels female.
        var fa_score_low = 0f
        var fa_score_high = 0f
        if (MyApp.mUser.sex == 1) {
            if (MyApp.mUser.age <= 30) {
                fa_score_low = 20.6f
                fa_score_high = 25.0f

            } else {
                fa_score_low = 25.1f
                fa_score_high = 30.0f
            }
        } else {
            if (MyApp.mUser.age <= 30) {
                fa_score_low = 15.6f
                fa_score_high = 20.0f
            } else {
                fa_score_low = 19.6f
                fa_score_high = 24.0f
            }

        }
        // Only the selected image gets its highlighted resource; the other eight keep whatever the
        // layout set.
        if (bmi < 18.5) {   //设置图片
            if (pbfm < fa_score_low) {
                tabReportLayout.findViewWithTag<ImageView>("img_body_1")
                    .setImageResource(R.mipmap.img_body_1_tr)
            } else if (pbfm >= fa_score_low && pbfm < fa_score_high) {
                tabReportLayout.findViewWithTag<ImageView>("img_body_2")
                    .setImageResource(R.mipmap.img_body_2_tr)
            } else {
                tabReportLayout.findViewWithTag<ImageView>("img_body_3")
                    .setImageResource(R.mipmap.img_body_3_tr)
            }
        } else if (bmi >= 18.5 && bmi < bmiNormalMax) {
            if (pbfm < fa_score_low) {
                tabReportLayout.findViewWithTag<ImageView>("img_body_4")
                    .setImageResource(R.mipmap.img_body_4_tr)
            } else if (pbfm >= fa_score_low && pbfm < fa_score_high) {
                tabReportLayout.findViewWithTag<ImageView>("img_body_5")
                    .setImageResource(R.mipmap.img_body_5_tr)
            } else {
                tabReportLayout.findViewWithTag<ImageView>("img_body_6")
                    .setImageResource(R.mipmap.img_body_6_tr)
            }
        } else {
            if (pbfm < fa_score_low) {
                tabReportLayout.findViewWithTag<ImageView>("img_body_7")
                    .setImageResource(R.mipmap.img_body_7_tr)
            } else if (pbfm >= fa_score_low && pbfm < fa_score_high) {
                tabReportLayout.findViewWithTag<ImageView>("img_body_8")
                    .setImageResource(R.mipmap.img_body_8_tr)
            } else {
                tabReportLayout.findViewWithTag<ImageView>("img_body_9")
                    .setImageResource(R.mipmap.img_body_9_tr)
            }
        }

    }

    /**
     * Supplies the report container as the view for BaseFragment's sharing; it requires the view
     * to exist.
     */
    override fun shareView(): View {
        return requireView().findViewById(R.id.reportLayout)
    }

}
