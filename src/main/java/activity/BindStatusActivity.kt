/*
 * Shows the bind status layout for one second, then opens TabActivity and finishes itself so that
 * Back does not return to this screen.
 */
package activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.drarebex.health.BaseActivity
import com.drarebex.health.R
import com.drarebex.health.TabActivity

class BindStatusActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_status)

        // The delayed step is posted through the status text view and runs on the main thread
        // after 1000 ms.
        findViewById<TextView>(R.id.tvStatus).postDelayed({
            val intent = Intent(this,TabActivity::class.java)
            startActivity(intent)
            finish()
        },1000)
    }

}
