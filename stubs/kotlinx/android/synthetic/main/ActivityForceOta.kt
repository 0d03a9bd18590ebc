/*
 * Replacement for Kotlin Android Extensions' synthetic views (a compiler plugin no registry serves
 * for this build): the accessors it makes for the views of activity_force_ota.
 */
package kotlinx.android.synthetic.main.activity_force_ota

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsaza.R

val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)!!
val Activity.update_title: TextView get() = findViewById(R.id.update_title)!!
val Activity.update_tips: TextView get() = findViewById(R.id.update_tips)!!
val Activity.btn_update: Button get() = findViewById(R.id.btn_update)!!
val Activity.feedback: TextView get() = findViewById(R.id.feedback)!!
