/*
 * Runs the scale pairing screen. A BLE scan fills a device list, and a 10-second timer keeps
 * picking the strongest entry; when that entry is close enough, or time runs out, the screen
 * connects to it and swaps the scanning animation for a weight page. Weight readings then arrive
 * three ways: as hex frame text through a broadcast parsed by displayData, as EventBus events
 * carrying decoded weights, and through the scale library's listener. Each path updates the same
 * weight label. A qualifying reading, or the bind button, saves the chosen device as the default
 * and opens the next setup screen, while skip and back leave without binding. These paths share
 * the list's first entry, the entity built in connectScale and the BindFlag guard, so connectScale
 * must run before any bind.
 */
package activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.drarebex.health.BaseActivity
import com.drarebex.health.R
import com.drarebex.health.SetUidActivity
import com.drarebex.health.TabActivity
import com.drarebex.health.application.MyApp
import com.drarebex.health.ble.command.Command
import com.drarebex.health.ble.command.DivisionUtil
import com.drarebex.health.ble.command.FinalWeightData
import com.drarebex.health.ble.command.TempWeightData
import com.drarebex.health.dao.DAOFactory
import com.drarebex.health.entity.BleDevice
import com.drarebex.health.entity.CountWeight
import com.drarebex.health.event.BroadCastEvent
import com.drarebex.health.event.FatCloudEvent
import com.drarebex.health.service.BroadCastDataBean
import com.sensun.baseutil.TipViewManager
import com.util.ActionBar.zdyActionBar
import com.util.Page.PageViews

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import drarebex.blelib.IBleDevice
import drarebex.blelib.device.scale.ScaleManager
import drarebex.blelib.model.WeightBean
import drarebex.blelib.scan.BleScan
import drarebex.blelib.scan.SSBleScanCallback

import widget.ScaleView

class ScanActivity : BaseActivity() {
    /**
     * Guards the automatic bind so it fires at most once per weight page: showScaleWeight clears
     * it, and each auto-bind path sets it right after calling switchBind or switchFun.
     */
    var BindFlag = false
    /**
     * Scan results from the library, one entry per device as judged by the list's equality check.
     * Every consumer sorts the list first and then treats index 0 as the chosen scale.
     */
    var listBleDevice: MutableList<drarebex.blelib.model.BleDevice?> = ArrayList()
    private val bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance()
    lateinit var bleScan: BleScan
    /**
     * Entity for the chosen scale. connectScale rebuilds it and bindDevice inserts it, and its
     * deviceType also selects which frame rules displayData applies.
     */
    private var mBleDevice: BleDevice = BleDevice()
    lateinit var timerCountUserid: CountDownTimer
    /**
     * Created by doScan, which runs in onCreate, so it is already initialised when onDestroy
     * cancels it.
     */
    lateinit var timerCountDownTimer: CountDownTimer
    /**
     * Runs once per countdown tick. After sorting, it connects early only if the first device's
     * RSSI is above -65, so -60 qualifies and -72 waits. Cancelling the timer stops both further
     * ticks and the timeout path.
     */
    var scanRunnable = {
        Collections.sort(listBleDevice, drarebex.blelib.model.BleDevice.Comparator) //按信号强度排序
        if (listBleDevice.isNotEmpty()) {
            var mDev = listBleDevice[0];
            if (mDev?.rssi!! > -65) {
                Log.e("scan", "rssi!! > -70")
                timerCountDownTimer.cancel()
                connectScale()
                showScaleWeight()
            }
        }
        Unit

    }

    /**
     * Timeout path, posted when the 10 s countdown ends. It shows the weight page first, which
     * picks the fail or success view depending on whether the list is empty, then connects to the
     * strongest device if one was found.
     */
    var scanRunnable2 = {
        showScaleWeight()
        Collections.sort(listBleDevice, drarebex.blelib.model.BleDevice.Comparator) //按信号强度排序
        if (listBleDevice.isNotEmpty()) {
            connectScale()

        }
        Unit

    }
    lateinit var tipViewManager: TipViewManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        // Registered before any scale event can arrive, so onBroadCast and onEvent receive them;
        // onDestroy undoes it.
        EventBus.getDefault().register(this)
        // init must run before doScan because it creates the lateinit bleScan that doScan stops
        // and starts.
        init()
        findViewById<zdyActionBar>(R.id.actionbar).setHomeAction(BackAction())
        findViewById<zdyActionBar>(R.id.actionbar).addAction(AddAction())
        doScan()
        // The retry button is wired only when the shared LE service exists. That service's own
        // scan is stopped here so it does not run alongside the library scan.
        if (MyApp.mBluetoothLeService != null) {
            MyApp.mBluetoothLeService.scanLeDevice(false)
            findViewById<TextView>(R.id.tvTry).setOnClickListener(View.OnClickListener
            { //重新搜索
                // Clearing the list first means the next timer round sees only fresh results.
                // hideScaleWeight then restores the scanning view before doScan starts a new 30 s
                // scan and 10 s timer.
                listBleDevice.clear()
                hideScaleWeight()
                MyApp.mBluetoothLeService.scanLeDevice(false)
                MyApp.mBluetoothLeService.disconnect()
                doScan()
            })
        }

        // Manual bind: binds the first entry, after which bindDevice has set MyApp.mDevice. If
        // that device's type is 2 or 3 the next screen is SetUidActivity, otherwise
        // BindStatusActivity. With an empty list the tap does nothing.
        findViewById<TextView>(R.id.tvBind).setOnClickListener(View.OnClickListener {                        //绑定
            if (listBleDevice.isNotEmpty()) {
                listBleDevice[0]?.let { bindDevice(it) }
                    if (MyApp.mDevice.deviceType == 2 || MyApp.mDevice.deviceType == 3) {
                        val it = Intent(this, SetUidActivity::class.java)
                        startActivity(it)

                    } else {
                        val it = Intent(this, BindStatusActivity::class.java)
                        startActivity(it)

                    }
                finish()
            }
        })
        // Skip stores a device of type 0, which matches no branch of displayData, and opens the
        // main tabs without saving anything.
        findViewById<TextView>(R.id.tvSkip).setOnClickListener(View.OnClickListener {
            val it = BleDevice()
            it.deviceType = 0
            MyApp.setmDevice(it)
            val intent = Intent(this, TabActivity::class.java)
            startActivity(intent)
            finish()
        })
        initTipView()
    }
    /**
     * Builds header hint views for Bluetooth, location and permission state and attaches them at
     * the top of the ll_layout container.
     */
    private fun initTipView() {
        tipViewManager = TipViewManager.newInstance(this)
            .addBlue(null,null)
            .addLocation(null,null)
            .addPermission(null,null)

        tipViewManager.attachToLayoutHead(R.id.ll_layout)
        val ll = tipViewManager.blueView

        val ll2 = tipViewManager.locationView

    }
    override fun onResume() {
        super.onResume()

    }

    /**
     * Stops any running library scan before starting one limited to 30 s, so repeated calls from
     * retry do not stack scans. The decision timer lasts only 10 s, so the scan keeps running past
     * it unless connectScale stops it.
     */
    private fun doScan() {
        bleScan.scanStopDevice()
        bleScan.scanStartDevice(30 * 1000)
        timerCountDownTimer = object : CountDownTimer(10 * 1000, 1000) {//10s倒计时
            override fun onTick(millisUntilFinished: Long) {
                // Each tick queues scanRunnable on the scale view's message queue rather than
                // running it inline; onFinish does the same with scanRunnable2.
                findViewById<ScaleView>(R.id.scaleView).post(
                    scanRunnable
                );
            }

            override fun onFinish() {
                findViewById<ScaleView>(R.id.scaleView).post(
                    scanRunnable2
                );
            }
        }.start()
    }


    /**
     * Failed-pairing state: shows the fail image and hides the weight label, used when the timeout
     * finds no device.
     */
    private fun fail() {
        findViewById<ImageView>(R.id.scaleView2).setImageResource(R.mipmap.ic_binding_scale_fail)
        findViewById<TextView>(R.id.tvWeight).visibility = View.GONE
    }

    /**
     * Paired state: shows the scale image and makes the weight label visible for incoming
     * readings.
     */
    private fun success() {
        findViewById<ImageView>(R.id.scaleView2).setImageResource(R.mipmap.img_bindingscale3)
        findViewById<TextView>(R.id.tvWeight).visibility = View.VISIBLE
    }

    /**
     * 初始化蓝牙
     */
    fun init() {

        // On Android 13 and later, the not-exported flag keeps broadcasts from other apps out of
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
        // ScaleManager is initialised here, before its instance is fetched below to attach the
        // weight listener.
        ScaleManager.init(this)
        bleScan = BleScan.newInstance(object : SSBleScanCallback() {
            override fun onScanStop() {

            }

            // Devices typed NullScale are ignored. A device already in the list only has its RSSI
            // refreshed, so the list does not grow with repeated advertisements and the sort in
            // the scan runnables uses the latest signal.
            override fun onScanResult(device: IBleDevice?) {
                // The cast assumes the library reports its own BleDevice model; any other
                // IBleDevice would throw here.
                val dev = device as drarebex.blelib.model.BleDevice
                if (dev.deviceType == drarebex.blelib.model.BleDevice.DeviceType.NullScale) {
                } else {
                    if (!listBleDevice.contains(dev)) {
                        listBleDevice.add(dev)
                    } else {
                        val index = listBleDevice.indexOf(dev)
                        val mDev = listBleDevice[index]
                        mDev?.rssi = dev.rssi
                    }
                }
            }

        }, "scan")
        // The library listener always shows its reading in kilograms, whatever unit is selected.
        // It switches to the UI thread because the label must be changed on the main thread.
        ScaleManager.getInstance()
            .addOnScaleListener(object : ScaleManager.OnScaleListener<String> {
                override fun onWeighting(bean: WeightBean?, t: String) {
                    runOnUiThread {
                        findViewById<TextView>(R.id.tvWeight).text =
                            bean?.divisionWeightKG.toString() + " kg"
                        Log.d("scan", "isStable--->" + bean?.isStable)
                    }
                }

                override fun onScaleState(state: Int) {
                    Log.d("scan", "state>>>>$state")
                }

                override fun onCommandReply(type: ScaleManager.CommandType?, string: String?) {
                }
            })
    }


    /**
     * Accepts only the one data-available action, whose string extra carries a frame that
     * displayData parses.
     */
    private fun makeGattUpdateIntentFilter(): IntentFilter? {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
        return intentFilter
    }

    private val mGattUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE" == intent.action) {
                // Any failure while parsing is caught and logged, so a bad frame is skipped
                // instead of crashing the receiver. Examples are a missing extra, a frame with
                // fewer than seven fields, or a field that is not hex.
                try {
                    displayData(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA")!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Precondition: the list is non-empty, which both scan runnables check. Index 0 is the
     * strongest device only because the callers sort just before calling. Stopping the library
     * scan first means no new results change the list while it is read.
     */
    private fun connectScale() {
        bleScan.scanStopDevice()
        mBleDevice = BleDevice()
        mBleDevice.setManuData(listBleDevice[0]?.rawManuData)
        mBleDevice.setDeviceAddress(listBleDevice[0]?.bluetoothDevice?.getAddress())
        // sort sets dc, deviceType and deviceName from the advertised name and the raw scan bytes.
        // For unrecognised names it returns early, leaving those fields as a new BleDevice has
        // them.
        sort(
            mBleDevice,
            listBleDevice[0]!!.bluetoothDevice,
            listBleDevice[0]!!.broadCast
        );   //sort里会设置设备类型和名称
        // The bind button reads this global copy to pick its next screen. The connection request
        // is skipped when the service is absent.
        MyApp.mDevice = mBleDevice
        MyApp.mBluetoothLeService?.connect(listBleDevice[0]?.bluetoothDevice?.getAddress())

    }

    //体重显示
    private fun showScaleWeight() {
        // Swaps the scanning animation for the weight page and offers retry. With an empty list it
        // shows the fail state and skip; otherwise it shows the success state and bind, and
        // re-arms BindFlag so the next qualifying reading can bind once.
        findViewById<ScaleView>(R.id.scaleView).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.flWeight).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTry).visibility = View.VISIBLE
        if (listBleDevice.isEmpty()) { //搜不到称则显示跳过
            fail()
            findViewById<TextView>(R.id.tvSkip).visibility = View.VISIBLE
        } else {
            success()
            findViewById<TextView>(R.id.tvBind).visibility = View.VISIBLE
            BindFlag = false
        }
    }

    //体重页 默认显示扫描页
    private fun hideScaleWeight() {
        // Restores the initial scanning layout, hiding the weight page and all three action
        // buttons so none can be tapped mid-scan.
        findViewById<ScaleView>(R.id.scaleView).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.flWeight).visibility = View.GONE
        findViewById<TextView>(R.id.tvTry).visibility = View.GONE
        findViewById<TextView>(R.id.tvBind).visibility = View.GONE
        findViewById<TextView>(R.id.tvSkip).visibility = View.GONE
    }

    /**
     * Home button in the action bar; like the hardware back key, it asks for confirmation instead
     * of leaving.
     */
    private inner class BackAction() :
        zdyActionBar.AbstractAction(R.mipmap.icon_back, 0) {
        override fun performAction(view: View) {
            onBack()
        }
    }

    private fun onBack() {
        QuitDialog()
    }

    /**
     * Action-bar skip does the same as the skip button: it sets a type-0 device, saves nothing and
     * opens the main tabs.
     */
    private inner class AddAction() :
        zdyActionBar.AbstractAction(0, R.string.skip) {
        override fun performAction(view: View) {
            val it = BleDevice()
            it.deviceType = 0;
            MyApp.setmDevice(it)
            val intent = Intent(this@ScanActivity, TabActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Only the back key's down event is consumed, and it shows the quit dialog. Every other key
     * and action gets the default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    QuitDialog()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Confirming stops the shared service's LE scan, when that service exists, before calling
     * PageViews' exit. Cancel just dismisses the dialog.
     */
    private fun QuitDialog() {
        AlertDialog.Builder(this).setMessage(R.string.sure_exit)
            .setTitle("")
            .setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    if (MyApp.mBluetoothLeService != null) MyApp.mBluetoothLeService.scanLeDevice(
                        false
                    )
                    PageViews.getInstance().exit()
                }
            }).setNeutralButton(com.util.useutil.R.string.cancel, null)
            .create()
            .show()

    }

    /**
     * The entity saved is mBleDevice, which connectScale builds, so connectScale must have run
     * first. The id it holds after the insert is stored as DefaultDeviceid in the private sp
     * preferences, and the same entity becomes MyApp.mDevice.
     */
    private fun bindDevice(deviceImpl: drarebex.blelib.model.BleDevice) {
        bleDeviceDAO.insert(this, mBleDevice)
        val preferences = getSharedPreferences("sp", MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putInt("DefaultDeviceid", mBleDevice.id)
        editor.apply()
        MyApp.mDevice = mBleDevice;
    }

    /**
     * Classifies the device from its advertised name into deviceType 1 to 6, 8 or 9, also reading
     * the scan record for two of the names. It then picks a display name from that type.
     */
    private fun sort(it : BleDevice, device: BluetoothDevice, scanRecord: ByteArray) {
        // dc is false only when the name's last character is A or a: DRAREBEX FAT_A gives false,
        // and DRAREBEX BODY gives true.
        it.dc = !("A"
            .equals("" + device.name[device.name.length - 1], ignoreCase = true))
        // 根据设备名称设置设备类型
        if ((device.name == "DRAREBEX BODY" || device.name == "IFit Scale")) {
            Log.e(
                "BluetoothLeService", "" + String.format(
                    Locale.ENGLISH,
                    "%02X",
                    scanRecord[11]
                ).trim { it <= ' ' } + "::" + String.format(
                    Locale.ENGLISH,
                    "%02X",
                    scanRecord[12]
                )
            )
            // Bytes 11 and 12 are compared as two-digit uppercase hex text. %02X on a Byte formats
            // a negative value as its unsigned form, so -1 becomes FF. FF followed by AA gives
            // type 1; anything else gives type 5.
            if (String.format(Locale.ENGLISH, "%02X", scanRecord[11]).trim { it <= ' ' }
                    .equals("FF", ignoreCase = true)
            ) {
                if (String.format(
                        Locale.ENGLISH,
                        "%02X",
                        scanRecord[12]
                    ).trim { it <= ' ' }.equals("AA", ignoreCase = true)
                ) {
                    it.deviceType=1
                } else {
                    it.deviceType=5
                }
            } else {
                it.deviceType=5
            }
        } else if ((device.name == "BLE to UART_2" || device.name == "DRAREBEX FAT"
                    || device.name == "DRAREBEX FAT2" || device.name == "DRAREBEX FAT_A")
        ) {
            // True only for "DRAREBEX FAT2".
            MyApp.NoSync = !("DRAREBEX FAT2" != device.name)
            it.deviceType=2
        } else if (device.name == "DRAREBEX Heart") {
            it.deviceType=3
        } else if ((device.name == "DRAREBEX FAT_S" || device.name == "DRAREBEX FAT PRO")) {
            it.deviceType=4
        } else if (device.name == "DRAREBEX BODY_A") {
            it.deviceType=6
        } else {
            // These are substring tests on fixed strings, not list lookups. IF_B6 lowercases to
            // if_b6, which occurs in the first string, giving type 8; if_b7 gives type 9. Any name
            // that is a piece of either string also matches, and any other name returns with no
            // type or name set.
            if ("drarebex cloud-if_b2-if_b6-if_b2a-if_b6a drarebex fat" .contains(device.name.lowercase(Locale.getDefault()))) {
                it.deviceType=8;
            }else if ("if_b7 " .contains(device.name.lowercase(Locale.getDefault()))) {
                it.deviceType=9;
            }else{
                return
            }
        }
        // Types 1, 5 and 6 share the body-scale name, and 2, 8 and 9 the fat-scale name. Type 3
        // gets the heart name and 4 the super-fat name. The else branch gives any other code the
        // body name.
        it.deviceName =
            when (it.deviceType) {
                1 -> getString(R.string.scaleBody)
                2 -> getString(R.string.scaleFat)
                3 -> getString(R.string.scaleHeart)
                4 -> getString(R.string.scaleSuperFat)
                5 -> getString(R.string.scaleBody)
                6 -> getString(R.string.scaleBody)
                8 -> getString(R.string.scaleFat)
                9 -> getString(R.string.scaleFat)
                else -> getString(R.string.scaleBody)
            }
    }


    /**
     * Cancels the timer so no tick posts a runnable after the activity is gone, then undoes both
     * registrations made in onCreate and init.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerCountDownTimer.cancel()
        unregisterReceiver(mGattUpdateReceiver)
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("SetTextI18n")
    private fun displayData(data: String) {
        val xx: List<String> = data.split("-")
        var countWeight = CountWeight()
        when (mBleDevice.deviceType) {
            1,5,6->{
                // The header and status checks call contains on the literal, so they are substring
                // tests. Field 1 passes as A5 or AA, and field 6 passes as A0 but also as A or 0.
                if (("A5-AA".contains(xx[1]) && "FF" == xx[0]) && ("A0".contains(xx[6]))) {
                    val weight: Int = (xx[2] + xx[3]).toInt(16)
                    // divide with scale 1 and rounding mode 4, which is ROUND_HALF_UP, keeps one
                    // decimal place: 1235 tenths becomes 123.5.
                    countWeight.setKgWeight(BigDecimal(weight).divide(BigDecimal(10),1,4).toFloat(),
                        true
                    )
                    val weight1: Int = (xx[4] + xx[5]).toInt(16)
                    countWeight.setLbWeight(BigDecimal(weight1).divide(BigDecimal(10),1,4).toFloat())
                    // Unit 0 shows kg, 1 shows lb, and 2 shows stones plus pounds from
                    // CountWeight. Any other unit value leaves the label unchanged.
                    when (MyApp.selectWeightUnit) {
                        0 -> findViewById<TextView>(R.id.tvWeight).setText(
                            (countWeight.getKgWeight()
                                .toString() + "kg")
                        )
                        1 -> findViewById<TextView>(R.id.tvWeight).setText(
                            (countWeight.getLbWeight()
                                .toString() + "lb")
                        )
                        2 -> findViewById<TextView>(R.id.tvWeight).setText(
                            (countWeight.getStWeight()
                                .toString() + "st" + countWeight.getStlbWeight() + "lb")
                        )
                    }
                } else if ("A5-AA".contains(xx[1]) && "FF" == xx[0] && "AA" == xx[6]) {
                    // On these body-scale types, a frame with status AA binds at most once per
                    // weight page and opens BindStatusActivity.
                    if (!BindFlag) {
                        switchBind()
                        BindFlag = true
                    }
                }
            }
            // Type 2 shows the weight for any A5 frame whose status is not AA. A frame with status
            // AA, whatever its header, also shows the weight and then binds through switchFun,
            // which continues to SetUidActivity for this type.
            2->{
                if ("A5" == xx[1] && "FF" == xx[0] && xx[6]!= "AA") {
                    val weight: Int = (xx[2] + xx[3]).toInt(16)
                    countWeight.setKgWeight(BigDecimal(weight).divide(BigDecimal(10),1,4).toFloat(),
                        true
                    )
                    val weight1: Int = (xx[4] + xx[5]).toInt(16)
                    countWeight.setLbWeight(BigDecimal(weight1).divide(BigDecimal(10),1,4).toFloat())
                    when (MyApp.selectWeightUnit) {
                        0 -> findViewById<TextView>(R.id.tvWeight).setText(
                            (countWeight.getKgWeight()
                                .toString() + "kg")
                        )
                        1 -> findViewById<TextView>(R.id.tvWeight).setText(
                            (countWeight.getLbWeight()
                                .toString() + "lb")
                        )
                        2 -> findViewById<TextView>(R.id.tvWeight).setText(
                            (countWeight.getStWeight()
                                .toString() + "st" + countWeight.getStlbWeight() + "lb")
                        )
                    }
                }
                else{
                    if ("AA" == xx[6]) {
                        val weight: Int = (xx[2] + xx[3]).toInt(16)
                        countWeight.setKgWeight(BigDecimal(weight).divide(BigDecimal(10),1,4).toFloat(),
                            true
                        )
                        val weight1: Int = (xx[4] + xx[5]).toInt(16)
                        countWeight.setLbWeight(BigDecimal(weight1).divide(BigDecimal(10),1,4).toFloat())
                        when (MyApp.selectWeightUnit) {
                            0 -> findViewById<TextView>(R.id.tvWeight).setText(
                                (countWeight.getKgWeight()
                                    .toString() + "kg")
                            )
                            1 -> findViewById<TextView>(R.id.tvWeight).setText(
                                (countWeight.getLbWeight()
                                    .toString() + "lb")
                            )
                            2 -> findViewById<TextView>(R.id.tvWeight).setText(
                                (countWeight.getStWeight()
                                    .toString() + "st" + countWeight.getStlbWeight() + "lb")
                            )
                        }
                        if (!BindFlag) {
                            switchFun()
                            BindFlag = true
                        }
                    }
                }
            }
            // Type 3 handles only status 10, matched as a substring, so 1 or 0 also pass. Each
            // such reading is shown, and the first one binds through switchFun.
            3->{
                if (("A5" .contains(xx[1]) && "FF" == xx[0]) && ("10".contains(xx[6]))) { //心率称测量
                    val weight: Int = (xx[2] + xx[3]).toInt(16)
                    countWeight.setKgWeight(BigDecimal(weight).divide(BigDecimal(10),1,4).toFloat(),
                        true
                    )
                    val weight1: Int = (xx[4] + xx[5]).toInt(16)
                    countWeight.setLbWeight(BigDecimal(weight1).divide(BigDecimal(10),1,4).toFloat())
                    when (MyApp.selectWeightUnit) {
                        0 -> findViewById<TextView>(R.id.tvWeight).setText(
                            (countWeight.getKgWeight()
                                .toString() + "kg")
                        )
                        1 -> findViewById<TextView>(R.id.tvWeight).setText(
                            (countWeight.getLbWeight()
                                .toString() + "lb")
                        )
                        2 -> findViewById<TextView>(R.id.tvWeight).setText(
                            (countWeight.getStWeight()
                                .toString() + "st" + countWeight.getStlbWeight() + "lb")
                        )
                    }
                    if (!BindFlag) {
                        switchFun()
                        BindFlag = true
                    }
                }
            }
            // Type 4 accepts the listed status codes, again as substrings of the text, and only
            // shows the weight; this branch never binds. Types 0, 8 and 9 have no branch, so their
            // frames are ignored.
            4->{
                if (("A5" == xx[1] && "FF" == xx[0]) && ("10-1A-20-30-2A-3A".contains(xx[6]))) {
                    val weight: Int = (xx[2] + xx[3]).toInt(16)
                    countWeight.setKgWeight(BigDecimal(weight).divide(BigDecimal(10),1,4).toFloat(),
                        true
                    )
                    val weight1: Int = (xx[4] + xx[5]).toInt(16)
                    countWeight.setLbWeight(BigDecimal(weight1).divide(BigDecimal(10),1,4).toFloat())
                    when (MyApp.selectWeightUnit) {
                        0 -> findViewById<TextView>(R.id.tvWeight).setText(
                            (countWeight.getKgWeight()
                                .toString() + "kg")
                        )
                        1 -> findViewById<TextView>(R.id.tvWeight).setText(
                            (countWeight.getLbWeight()
                                .toString() + "lb")
                        )
                        2 -> findViewById<TextView>(R.id.tvWeight).setText(
                            (countWeight.getStWeight()
                                .toString() + "st" + countWeight.getStlbWeight() + "lb")
                        )
                    }
                }
            }
        }

    }

    /**
     * EventBus delivers this on the main thread, so the label is set directly. With a division of
     * 0, the raw weight is divided by 10 before DivisionUtil converts it; any other division
     * passes the raw weight unchanged. Only the kg value is set, and the lb and st texts come from
     * CountWeight.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBroadCast(myEvent: BroadCastEvent) {
        val bean = myEvent.obj as BroadCastDataBean
        var countWeight = CountWeight()
        val weightBykg = DivisionUtil.getWeightByDivision(
            bean.division, (if (bean.division == 0) bean.weight / 10 else bean.weight).toFloat()
        )
        countWeight.setKgWeight(weightBykg.toFloat(), true)
        when (MyApp.selectWeightUnit) {
            0 -> findViewById<TextView>(R.id.tvWeight).setText(
                (countWeight.getKgWeight().toString() + "kg")
            )
            1 -> findViewById<TextView>(R.id.tvWeight).setText(
                (countWeight.getLbWeight().toString() + "lb")
            )
            2 -> findViewById<TextView>(R.id.tvWeight).setText(
                (countWeight.getStWeight()
                    .toString() + "st" + countWeight.getStlbWeight() + "lb")
            )
        }

    }

    /**
     * Handles decoded commands on the main thread. Only temporary-weight and final-weight commands
     * are acted on, and either can trigger the one-time bind to BindStatusActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(myEvent: FatCloudEvent) {
        val command = myEvent.obj as Command
        if (command!!.commandType === Command.CommandType.COMMAND_TYPE_80_TEMP_WEIGHT) {
            val tempWeightData = command!!.commandData as TempWeightData
            var countWeight = CountWeight()
            // The scale's unit, shifted down by one, replaces the app-wide selection, so scale
            // unit 1 maps to 0 (kg) and 3 maps to 2 (st). This changes the global setting, not
            // just this screen's label.
            MyApp.selectWeightUnit = tempWeightData.unit - 1
            val weightByDivision = DivisionUtil.getWeightByDivision(
                tempWeightData.division, tempWeightData.kgWeight.toFloat()
            )
            countWeight.setKgWeight(weightByDivision.toFloat(), true)
            when (MyApp.selectWeightUnit) {
                0 -> findViewById<TextView>(R.id.tvWeight).setText(
                    (countWeight.getKgWeight().toString() + "kg")
                )
                1 -> findViewById<TextView>(R.id.tvWeight).setText(
                    (countWeight.getLbWeight().toString() + "lb")
                )
                2 -> findViewById<TextView>(R.id.tvWeight).setText(
                    (countWeight.getStWeight()
                        .toString() + "st" + countWeight.getStlbWeight() + "lb")
                )
            }
            // A stable temporary reading binds, as does a final-weight command whose flag is 00,
            // each only while BindFlag is still false.
            if (tempWeightData.isStable) {
                if (!BindFlag) {
                    switchBind()
                    BindFlag = true
                }
            }
        } else if (command!!.commandType === Command.CommandType.COMMAND_TYPE_82_FINAL_WEIGHT) {
            val finalWeightData = command!!.commandData as FinalWeightData
            if (finalWeightData.flag.equals("00")) { //最终测量
                if (!BindFlag) {
                    switchBind()
                    BindFlag = true
                }
            }
        }
    }

    /**
     * Bind path for type 2 and 3 readings in displayData. It stores the first device and finishes,
     * and it starts SetUidActivity only when MyApp.mDevice has type 2 or 3, so other types just
     * close this screen.
     */
    var switchFun = {
        listBleDevice[0]?.let { bindDevice(it) }

        getSharedPreferences("sp", MODE_PRIVATE).getInt("DefaultUserid", -1)

        finish()
        if (MyApp.mDevice.deviceType == 2 || MyApp.mDevice.deviceType == 3) {
            val intent = Intent(this, SetUidActivity::class.java)
            finish()
            startActivity(intent)
        }
    }

    /**
     * Bind path for body-type readings and cloud events. With a non-empty list it stores the
     * device and opens BindStatusActivity. With an empty list nothing happens, though the caller
     * still sets BindFlag.
     */
    var switchBind = {
        if (listBleDevice.isNotEmpty()) {
            listBleDevice[0]?.let { bindDevice(it) }
            val it = Intent(this, BindStatusActivity::class.java)
            startActivity(it)
            finish()
        }
    }
}
