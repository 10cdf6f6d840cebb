/*
 * Shows the children of the Firebase Realtime Database node "Channels" as a list, and runs an
 * in-app update check and an ad consent flow at startup. onCreate binds the views, asks Play for
 * an immediate update and requests UMP consent info, then calls fetchImagesFromFirebase. That
 * method attaches a value listener whose snapshots refill the shared list and refresh adapterr,
 * and each snapshot also runs the notification-permission check. Ads initialisation can be reached
 * from onCreate and from the consent callbacks, but initializeMobileAdsSdk gets past its
 * AtomicBoolean only on its first call. onDestroy detaches the listener.
 */
package com.obvatix.hundredgames

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.util.concurrent.atomic.AtomicBoolean

class ChannelsList : ComponentActivity() {

    lateinit var personalInformationTitleTv: TextView
    lateinit var Privacy_Policy:TextView
    lateinit var recycler: RecyclerView
    lateinit var error1: TextView
    lateinit var adapterr: ChannelsAdapter
    private lateinit var consentInformation: ConsentInformation
    /**
     * Set by the first initializeMobileAdsSdk call. getAndSet makes check and set one atomic step,
     * so the onCreate path and the consent callback cannot both get past it.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    /**
     * Passed to startUpdateFlowForResult. The result comes back in onActivityResult, which only
     * hands it to super.
     */
    var MY_REQUEST_CODE = 100
    lateinit var name: String
    /**
     * The same instance is handed to ChannelsAdapter and is later cleared and refilled by
     * onDataChange before the adapter is notified.
     */
    var list: ArrayList<data>? = null
    var database: DatabaseReference? = null
    /**
     * Kept so onDestroy can remove exactly the listener registered in fetchImagesFromFirebase. It
     * is null until that registration.
     */
    var channelsListener: ValueEventListener? = null
    var progressDialog: ProgressDialog? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any exception from super is swallowed, so a result that fails here is dropped without
        // notice.
        try {
            super.onActivityResult(requestCode, resultCode, data)

        } catch (e: Exception) {
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channels_list)
        personalInformationTitleTv = findViewById(R.id.personalInformationTitleTv)
        Privacy_Policy = findViewById(R.id.Privacy_Policy)
        // Runs before the try block and does not depend on consent. Its completion goes to
        // adsInitialized.
        MobileAds.initialize(this) { adsInitialized(it) }
        // One try covers the update check, Firebase setup, view binding, dialog creation and the
        // consent request. An exception at any step skips every step after it.
        try {
            updateCheck()

            // Runs before FirebaseDatabase.getInstance below, which uses the default app.
            FirebaseApp.initializeApp(this)
            recycler = findViewById(R.id.recycler)
            error1 = findViewById(R.id.error)
            database = FirebaseDatabase.getInstance().getReference("Channels")
            progressDialog = ProgressDialog(this)

            // Set tag for under-age of consent. false means users are not under-age.
            val paramsBuilder = ConsentRequestParameters.Builder()
            paramsBuilder.setTagForUnderAgeOfConsent(false)
            val params = paramsBuilder.build()
            consentInformation = UserMessagingPlatform.getConsentInformation(this)
            // The request is asynchronous: success runs adConsentRequest and failure runs
            // consentInfoFailed. The canRequestAds check below uses the stored consent at once,
            // before either callback.
            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                { adConsentRequest(this) },
                { requestConsentError -> consentInfoFailed(requestConsentError) })


            // Check if you can initialize the Google Mobile Ads SDK in parallel
            // while checking for new consent information. Consent obtained in
            // the previous session can be used to request ads.
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk()
            }
        }
        catch (e: Exception){}
        try {
            Privacy_Policy.setOnClickListener { view ->
                privacyPolicyClick(this, view)
            }
        }
        catch (e: Exception){}

        // Runs outside both try blocks and relies on recycler, error1, database and progressDialog
        // having been set in the first one.
        fetchImagesFromFirebase()
    }

    /**
     * Called on every onDataChange. On API 33 and above it launches the request only when the
     * permission is not granted and no rationale is due. When a rationale is due, nothing is
     * shown. Below 33 it does nothing.
     */
    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                // FCM SDK (and your app) can post notifications.
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, which
     * registerForActivityResult requires. The result goes to notificationPermissionResult.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()

        ) { isGranted: Boolean ->
            notificationPermissionResult(isGranted)
        }

    override fun onResume() {
        super.onResume()
    }


    override fun onDestroy() {
        // Stops later changes to "Channels" from calling back into a destroyed activity. Skipped
        // when no listener was registered.
        channelsListener?.let { database?.removeEventListener(it) }
        super.onDestroy()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun fetchImagesFromFirebase() {
        try {
            progressDialog!!.setMessage("Please Wait...")
            // Cancelable, so the user can close the dialog before data arrives. The list still
            // fills in when the snapshot comes.
            progressDialog!!.setCancelable(true)
            progressDialog!!.show()
            list = ArrayList()
            adapterr = ChannelsAdapter(
                this,
                list!!
            )
            adapterr.notifyDataSetChanged()
            recycler.setAdapter(adapterr)
            recycler.setLayoutManager(LinearLayoutManager(this))
            recycler.setHasFixedSize(true)
            // The listener stays attached until onDestroy and fires again on every change to
            // "Channels". Each call delivers the whole node, and its children replace the list.
            channelsListener = database!!.addValueEventListener(
                object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        progressDialog!!.dismiss()
                        list!!.clear()
                        for (dataSnapshot in snapshot.children) {
                            // Maps each child to data. A child that maps to null makes the d!!
                            // below throw inside the callback, outside the surrounding try.
                            val d = dataSnapshot.getValue(
                                data::class.java
                            )
                            list!!.add(d!!)
                        }
                        // Success shows the list even when the node has no children, so an empty
                        // node gives an empty list, not the error view.
                        recycler.setVisibility(View.VISIBLE)
                        error1.setVisibility(View.GONE)
                        adapterr.notifyDataSetChanged()
                        askNotificationPermission()
                    }

                    // Called when the read is denied or fails. It swaps in the error view and
                    // closes the dialog.
                    override fun onCancelled(error: DatabaseError) {
                        error1.setVisibility(View.VISIBLE)
                        recycler.setVisibility(View.GONE)
                        progressDialog!!.dismiss()
                    }
                }
            )
        } catch (ex: Exception) {
            // Reached only on a failure while setting up, before any callback, for example a null
            // progressDialog or database.
            recycler.setVisibility(View.GONE)
            error1.setVisibility(View.VISIBLE)
            progressDialog!!.dismiss()
        }
    }

    private fun initializeMobileAdsSdk() {
        try {
            // getAndSet returns the old value. The first call sees false and goes on; every later
            // call sees true and returns at once.
            if (isMobileAdsInitializeCalled.getAndSet(true)) {
                return
            }

            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Asks Play for update info asynchronously. Only when an update is available and IMMEDIATE is
     * allowed does it start the flow and close this activity. No failure listener is attached, so
     * a failed task does nothing.
     */
    fun updateCheck() {
        try {
            val appUpdateManager = AppUpdateManagerFactory.create(this)
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    val updateOptions = AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)
                    // The manager starts the flow once per info object. The outcome returns
                    // through onActivityResult under MY_REQUEST_CODE.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, this@ChannelsList, updateOptions, MY_REQUEST_CODE)
                    this@ChannelsList.finish()
                }
            }

        } catch (ex: Exception) {
        }
    }

    companion object {
        /**
         * Called once consent info is updated. If ads can already be requested, it goes straight
         * to consentStatusChecked with a null error. Otherwise it loads the consent form and shows
         * it. A closed form and a load error both end in consentStatusChecked.
         */
        private fun adConsentRequest(activity: ChannelsList) {
            val adLoadCallback = { loadAndShowError: FormError? ->
                consentStatusChecked(activity, loadAndShowError)
            }
            if (UserMessagingPlatform.getConsentInformation(activity).canRequestAds()) {
                adLoadCallback(null)
            } else {
                UserMessagingPlatform.loadConsentForm(
                    activity,
                    { form -> form.show(activity, adLoadCallback) },
                    { error -> adLoadCallback(error) }
                )
            }
        }
        private fun consentStatusChecked(activity: ChannelsList, requestConsentError: FormError?) {
            val TAGWarn = "ContentValues"
            Log.w(TAGWarn, "")
            // The form error is not inspected. Only canRequestAds after the form decides whether
            // ads are initialised.
            if (activity.consentInformation.canRequestAds()) {
                activity.initializeMobileAdsSdk()
            }
        }

        private fun consentInfoFailed(requestConsentError: FormError) {
        }
        /**
         * Opens Player with fixed extras: a page address under "Url", "load" set to "load" and
         * "adType" set to "no".
         */
        private fun privacyPolicyClick(activity: ChannelsList, view: View) {
            val i = Intent(
                activity,
                Player::class.java
            )
            i.putExtra("Url", "https://pages.example/home")
            i.putExtra("load", "load")
            i.putExtra("adType", "no")
            activity.startActivity(i)
        }
        private fun adsInitialized(status: InitializationStatus) {
        }
        private fun notificationPermissionResult(isGranted: Boolean) {

        }
    }
}
