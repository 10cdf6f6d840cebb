package core

import androidx.activity.ComponentActivity

/** The base of the app's activities: an Activity that can register activity result launchers. */
open class BaseActivity : ComponentActivity()
