/*
 * Makes a DatePickerDialog in the Holo light dialog theme. Its init turns off the calendar view
 * and hides the platform's day spinner, so only year and month are shown. context must not be
 * null: the !! throws before the dialog exists.
 */
package com.calsavan.driver.widgets

import android.app.DatePickerDialog
import android.content.Context
import android.content.res.Resources
import android.view.View
import com.calsavan.baselibs.tools.TTools

/**
 * 年月选择对话框：滚轮样式的日期对话框，隐藏"日"
 * (Year-month picker: a spinner-style DatePickerDialog with the day column hidden; calls back like
 * DatePickerDialog.)
 */
class TMonPickerDialog(context: Context?, listener: DatePickerDialog.OnDateSetListener,
                       year: Int, month: Int, day: Int)
    : DatePickerDialog(context!!, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, listener, year, month, day) {

    init {
        try {
            // 只显示滚轮，不显示日历
            datePicker.calendarViewShown = false
            // Looks up the platform's internal id named "day". getIdentifier returns 0 when there
            // is none, and then the day column stays visible.
            val dayId = Resources.getSystem().getIdentifier("day", "id", "android")
            if (dayId != 0) {
                datePicker.findViewById<View>(dayId)?.visibility = View.GONE
            }
        } catch (e: Exception) {
            TTools.javaErr(e)
        }
    }
}
