/*
 * Limits a Material date picker to days between the two epoch-millisecond bounds given at
 * construction; the picker calls isValid for each day it shows.
 */
package co.valmera.app.utils

import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.CalendarConstraints

class CustomDateValidator(private var startTime: Long = 0, private var endTime: Long = 0) : CalendarConstraints.DateValidator {

    override fun isValid(date: Long): Boolean {
        // Both ends are inclusive: with startTime 100 and endTime 200, dates 100 and 200 pass and
        // 201 fails.
        return date <= endTime && startTime <= date
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<CustomDateValidator> {
        override fun createFromParcel(parcel: Parcel): CustomDateValidator {
            return CustomDateValidator()
        }

        override fun newArray(size: Int) = arrayOfNulls<CustomDateValidator>(size)
    }
}
