/*
 * Builds a one-line device description for reports. fingerprint reads manufacturer, model,
 * release, API level and build display from Build, then calls romVendor. romVendor walks ROM_PROPS
 * in order and reads each property through systemProperty, which returns null on a blank value or
 * any failure. Null parts are left out, so fingerprint always returns a string.
 */
package com.zalnevia.module.system;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

/**
 * Phone-context identifiers surfaced in bug reports so a failure can be attributed to a
 * specific device/ROM. All reads are public android.os APIs or a reflective system-property get.
 */
public final class DeviceInfo {

    public static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {}

    /**
     * Vendor ROM build properties, probed in priority order. Each entry is
     * (property, human label). Empty/absent properties are skipped.
     */
    private static final List<Pair<String, String>> ROM_PROPS = Arrays.asList(
        new Pair<>("ro.miui.ui.version.name", "MIUI"),
        new Pair<>("ro.build.version.oplusrom", "ColorOS"),
        new Pair<>("ro.build.version.opporom", "ColorOS"),
        new Pair<>("ro.build.version.emui", "EMUI/HarmonyOS"),
        new Pair<>("ro.vivo.os.version", "OriginOS"),
        new Pair<>("ro.build.version.realmeui", "realme UI"),
        new Pair<>("ro.build.version.oneui", "One UI")
    );

    /** Reflective system-property read; null when the property is absent or blank. */
    private final String systemProperty(String key) {
        try {
            // SystemProperties.get is called reflectively with a null receiver, as a static
            // method. Any error, including a missing class or method, is caught and ends in null.
            Object v = Class.forName("android.os.SystemProperties")
                .getMethod("get", String.class)
                .invoke(null, key);
            String value = v instanceof String ? (String) v : null;
            if (value != null && !isBlank(value)) {
                return value;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /** True when the string is empty or consists only of whitespace. */
    private static boolean isBlank(String s) {
        // An empty string skips the loop and counts as blank.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Build descriptor: manufacturer, model, Android release + API level, the build display when it
     * is not blank, and the vendor ROM version when one is present.
     */
    public final String fingerprint() {
        StringBuilder builder = new StringBuilder();
        builder.append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append(" / Android ");
        builder.append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(')');
        String display = Build.DISPLAY;
        // Output shape: `Maker Model / Android 14 (API 34) / display / Label value`, where the
        // last two parts are dropped when absent.
        if (display != null && !isBlank(display)) builder.append(" / ").append(display);
        String vendor = romVendor();
        if (vendor != null) builder.append(" / ").append(vendor);
        return builder.toString();
    }

    /**
     * First present vendor ROM version property that differs from the build display, rendered as
     * `Label value`. null when none is present.
     */
    public final String romVendor() {
        for (Pair<String, String> entry : ROM_PROPS) {
            String prop = entry.getFirst();
            String label = entry.getSecond();
            String value = systemProperty(prop);
            if (value == null) continue;
            // A value equal to the build display is skipped so fingerprint does not print the same
            // text twice.
            if (value.equals(Build.DISPLAY)) continue;
            return label + " " + value;
        }
        return null;
    }

    /** Single-line form prefixed with `device: `. */
    public final String fingerprintLine() {
        return "device: " + fingerprint();
    }
}
