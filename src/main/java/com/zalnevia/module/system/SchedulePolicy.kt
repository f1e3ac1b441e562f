/*
 * Schedule arithmetic on minute-of-day values (0..1439) and Calendar weekdays (1 = Sunday .. 7 =
 * Saturday). Callers get the current weekday and minute from snapshot, test them against a window
 * with inWindow, and use minutesToBoundary to learn how long until that answer can change. A
 * window with start greater than end runs overnight: its minutes after midnight belong to the
 * previous day's entry in days. An empty days set means every day. parse and format convert
 * between "H:MM" text and minute values.
 */
package com.zalnevia.module.system

import java.util.Calendar
import java.util.TimeZone

object SchedulePolicy {
    const val MINUTES_PER_DAY = 1440
    /**
     * Returns weekday and minute-of-day; for example 07:05 on a Monday gives (2, 425).
     */
    fun snapshot(timeMillis: Long, zone: TimeZone = TimeZone.getDefault()): Pair<Int, Int> {
        val calendar = Calendar.getInstance(zone).apply { this.timeInMillis = timeMillis }
        return calendar.get(Calendar.DAY_OF_WEEK) to calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    }

    /**
     * "7:05" gives 425, while "24:00", "7" or "7:5:0" give null.
     */
    fun parse(text: String): Int? {
        val parts = text.trim().split(":")
        if (parts.size != 2) return null
        val h = parts[0].toIntOrNull() ?: return null
        val m = parts[1].toIntOrNull() ?: return null
        if (h !in 0..23 || m !in 0..59) return null
        return h * 60 + m
    }

    /**
     * Out-of-range values are clamped first, so 1500 formats as "23:59".
     */
    fun format(minute: Int): String {
        val m = minute.coerceIn(0, MINUTES_PER_DAY - 1)
        return "%02d:%02d".format(m / 60, m % 60)
    }

    fun inWindow(day: Int, minute: Int, days: Set<Int>, start: Int, end: Int): Boolean {
        // An overnight window is not rejected early for minutes before end, because those minutes
        // are checked against the previous day. For example, with days {2}, start 1320 and end
        // 360, Tuesday at minute 300 passes here and matches through previousDay. When start
        // equals end, the range below is empty and the window never matches.
        if (days.isNotEmpty() && day !in days && (start <= end || minute >= end)) return false
        return if (start <= end) minute in start until end
        else (minute >= start && (days.isEmpty() || day in days) || minute < end && (days.isEmpty() || previousDay(day) in days))
    }

    /**
     * Scans today and up to eight following days for the next start or end, and always returns at
     * least 1. For example, with start 540, end 1020 and all days allowed, minute 600 gives 420,
     * and minute 1100 gives 1440 + 540 - 1100 = 880.
     */
    fun minutesToBoundary(day: Int, minute: Int, days: Set<Int>, start: Int, end: Int): Int {
        val inside = inWindow(day, minute, days, start, end)
        for (offset in 0..8) {
            val iterDay = shiftDay(day, offset)
            val iterAllowed = days.isEmpty() || iterDay in days
            val previousAllowed = days.isEmpty() || previousDay(iterDay) in days
            if (start <= end) {
                if (!iterAllowed) continue
                when (offset) {
                    0 -> {
                        if (inside && minute < end) return (end - minute).coerceAtLeast(1)
                        else if (!inside && minute < start) return (start - minute).coerceAtLeast(1)
                    }
                    else -> return (offset * MINUTES_PER_DAY + start - minute).coerceAtLeast(1)
                }
            } else when (offset) {
                // Inside the evening part of an overnight window, the next check happens at
                // midnight, where the weekday test switches to previousDay.
                0 -> if (inside && minute >= start) return (MINUTES_PER_DAY - minute).coerceAtLeast(1)
                    else if (inside && minute < end) return (end - minute).coerceAtLeast(1)
                    else if (!inside && minute < start) return (start - minute).coerceAtLeast(1)
                    else return (start - minute).coerceAtLeast(1)
                else -> when {
                    // A later allowed day's start wins over an earlier day that only carries over
                    // the previous day's end.
                    iterAllowed -> return (offset * MINUTES_PER_DAY + start - minute).coerceAtLeast(1)
                    previousAllowed -> return (offset * MINUTES_PER_DAY + end - minute).coerceAtLeast(1)
                }
            }
        }
        // Reached only when no day in the scan qualifies, so the next check is one day later.
        return MINUTES_PER_DAY
    }

    private fun previousDay(day: Int) = if (day == 1) 7 else day - 1

    private fun shiftDay(day: Int, count: Int): Int {
        var current = day
        repeat(count) { current = if (current == 7) 1 else current + 1 }
        return current
    }
}
