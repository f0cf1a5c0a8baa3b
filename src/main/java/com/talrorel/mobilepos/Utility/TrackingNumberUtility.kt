/*
 * Chooses a carrier's web tracking page for one tracking number and opens it through a view
 * intent, or shows an error alert when no check passes. Each check builds a fresh
 * TrackingNumberValidation and tests the same stored number. Both public methods run the checks in
 * the same fixed order. A number that passes several checks always goes to the first carrier that
 * matches.
 */
package com.talrorel.mobilepos.Utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.talrorel.mobileFoodPOS.Utility.S2kUtility

/**
 * activity starts the tracking pages, while context is used only for the error alert.
 */
class TrackingNumberUtility(private val trackingNumber: String, val activity : Activity,val context:Context) {

    fun isTrackingNumberContainsValidTrackingInformation() : Boolean {
        // Returns true exactly when displayTrackingInformation would open a page rather than show
        // the alert.
        return (TrackingNumberValidation().isValidFedexTrackingNumber(trackingNumber) || TrackingNumberValidation().isValidUPSTrackingNumber(trackingNumber) || TrackingNumberValidation().isValidUSPSTrackingNumber(trackingNumber))
    }

    fun displayTrackingInformation() {
        if(TrackingNumberValidation().isValidFedexTrackingNumber(trackingNumber)) {
            goToFedexTrackingInformation(trackingNumber)
        } else if(TrackingNumberValidation().isValidUPSTrackingNumber(trackingNumber)) {
            goToUPSTrackingInformation(trackingNumber)
        } else if(TrackingNumberValidation().isValidUSPSTrackingNumber(trackingNumber)) {
            goToUSPSTrackingInformation(trackingNumber)
        } else {
            displayInValidTrackingNumberAlert()
        }
    }
    private fun goToUPSTrackingInformation(number:String) {
        val url = "https://www.ups.com/track?loc=en_US&tracknum=" + number
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        // The system resolves this view intent, normally to a browser.
        activity.startActivity(i)
    }

    private fun goToFedexTrackingInformation(number:String) {
        val url = "https://www.fedex.com/apps/fedextrack/?action=track&trackingnumber=" + number + "&cntry_code=us"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        activity.startActivity(i)
    }

    private fun goToUSPSTrackingInformation(number: String) {
        val url = "https://tools.usps.com/go/TrackConfirmAction?qtc_tLabels1="+number
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        activity.startActivity(i)
    }

    private fun displayInValidTrackingNumberAlert() {
        S2kUtility.getErrorAlert(context, "Invalid tracking number")
    }
}
