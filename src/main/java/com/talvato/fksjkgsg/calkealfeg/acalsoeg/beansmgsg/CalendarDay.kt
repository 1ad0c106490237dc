package com.talvato.fksjkgsg.calkealfeg.acalsoeg.beansmgsg

/** A day of the calendar: solar = [year, month 1–12, day]. */
class CalendarDay(val solar: IntArray)
