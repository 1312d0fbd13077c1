// Stand-in for Google Mobile Ads, not served here: it shows no ads.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) = listener()
}
