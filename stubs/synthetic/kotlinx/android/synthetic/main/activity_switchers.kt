/*
 * Stand-in for the accessors the removed Kotlin Android Extensions plugin generated for
 * kotlinx.android.synthetic.main.activity_switchers: each returns findViewById for its id.
 */
package kotlinx.android.synthetic.main.activity_switchers

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import com.eldero.youdi.driver.R

val Activity.tb_voice: CompoundButton get() = findViewById(R.id.tb_voice)
val Activity.tb_vibrate: CompoundButton get() = findViewById(R.id.tb_vibrate)
val Activity.tb_appointment: CompoundButton get() = findViewById(R.id.tb_appointment)
val Activity.tb_designated: CompoundButton get() = findViewById(R.id.tb_designated)
val Activity.btn_save_switchers: View get() = findViewById(R.id.btn_save_switchers)
