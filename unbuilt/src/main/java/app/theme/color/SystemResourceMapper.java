/*
 * Maps a numeric key to a color read from Android resources, using one of five lookup tables
 * chosen by the mode fixed at construction. invoke casts its argument to Number and turns the key
 * into a resource id through a switch. It passes that id and the stored Context to
 * ColorResources.resolve and wraps the result in a new FloatRef. Every table knows the keys 0, 10,
 * 50, 100 to 400 in steps of 100, and 600 to 1000 in steps of 100. Any other key, 500 included,
 * takes the table's default id. Nothing is cached, so each call resolves again.
 */
package app.theme.color;

import android.content.Context;

import m1.FloatRef;

import m5.Mapper;

import s.ColorResources;

public final class SystemResourceMapper implements Mapper {
    /**
     * Selects the table: 0, 1, 2 and 3 have their own cases, and every other value, negative ones
     * included, uses the default branch.
     */
    public final int mode;
    /**
     * Context handed to every resolve call; the mapper keeps this reference for its whole life.
     */
    public final Context context;

    /**
     * Takes the mode first. Neither argument is checked, so an unlisted mode picks the default
     * table.
     */
    public SystemResourceMapper(int i, Context context) {
        this.mode = i;
        this.context = context;
    }

    /**
     * A null argument throws NullPointerException, and a non-Number throws ClassCastException,
     * before any lookup. A fractional number is cut by intValue, so 100.9 finds the entry for 100.
     */
    @Override
    public final Object invoke(Object obj) {
        // Within every table, ids rise with the key, and the default id sits between the ids for
        // 400 and 600. Example: mode 1 with Integer 200 gives 17170504, while 500 or 250 gives the
        // default 17170507.
        switch (this.mode) {
            case 0:
                int intValue = ((Number) obj).intValue();
                int i;
                switch (intValue) {
                    case 0:
                        i = 17170487;
                        break;
                    case 10:
                        i = 17170488;
                        break;
                    case 50:
                        i = 17170489;
                        break;
                    case 100:
                        i = 17170490;
                        break;
                    case 200:
                        i = 17170491;
                        break;
                    case 300:
                        i = 17170492;
                        break;
                    case 400:
                        i = 17170493;
                        break;
                    case 600:
                        i = 17170495;
                        break;
                    case 700:
                        i = 17170496;
                        break;
                    case 800:
                        i = 17170497;
                        break;
                    case 900:
                        i = 17170498;
                        break;
                    case 1000:
                        i = 17170499;
                        break;
                    // Key 500 and any unlisted key land here and get 17170494, the id between
                    // those for 400 and 600.
                    default:
                        i = 17170494;
                        break;
                }
                // resolve receives the chosen id and the stored context, and its result is wrapped
                // in a fresh FloatRef on each call.
                return new FloatRef(ColorResources.resolve(i, this.context));
            case 1:
                int intValue2 = ((Number) obj).intValue();
                int i2;
                switch (intValue2) {
                    case 0:
                        i2 = 17170500;
                        break;
                    case 10:
                        i2 = 17170501;
                        break;
                    case 50:
                        i2 = 17170502;
                        break;
                    case 100:
                        i2 = 17170503;
                        break;
                    case 200:
                        i2 = 17170504;
                        break;
                    case 300:
                        i2 = 17170505;
                        break;
                    case 400:
                        i2 = 17170506;
                        break;
                    case 600:
                        i2 = 17170508;
                        break;
                    case 700:
                        i2 = 17170509;
                        break;
                    case 800:
                        i2 = 17170510;
                        break;
                    case 900:
                        i2 = 17170511;
                        break;
                    case 1000:
                        i2 = 17170512;
                        break;
                    default:
                        i2 = 17170507;
                        break;
                }
                return new FloatRef(ColorResources.resolve(i2, this.context));
            // Mode 2 ids continue right after mode 1's last id, 17170512, running from 17170513 to
            // 17170525.
            case 2:
                int intValue3 = ((Number) obj).intValue();
                int i3;
                switch (intValue3) {
                    case 0:
                        i3 = 17170513;
                        break;
                    case 10:
                        i3 = 17170514;
                        break;
                    case 50:
                        i3 = 17170515;
                        break;
                    case 100:
                        i3 = 17170516;
                        break;
                    case 200:
                        i3 = 17170517;
                        break;
                    case 300:
                        i3 = 17170518;
                        break;
                    case 400:
                        i3 = 17170519;
                        break;
                    case 600:
                        i3 = 17170521;
                        break;
                    case 700:
                        i3 = 17170522;
                        break;
                    case 800:
                        i3 = 17170523;
                        break;
                    case 900:
                        i3 = 17170524;
                        break;
                    case 1000:
                        i3 = 17170525;
                        break;
                    default:
                        i3 = 17170520;
                        break;
                }
                return new FloatRef(ColorResources.resolve(i3, this.context));
            // Mode 3 uses the lowest ids of the five tables, 17170461 to 17170473.
            case 3:
                int intValue4 = ((Number) obj).intValue();
                int i4;
                switch (intValue4) {
                    case 0:
                        i4 = 17170461;
                        break;
                    case 10:
                        i4 = 17170462;
                        break;
                    case 50:
                        i4 = 17170463;
                        break;
                    case 100:
                        i4 = 17170464;
                        break;
                    case 200:
                        i4 = 17170465;
                        break;
                    case 300:
                        i4 = 17170466;
                        break;
                    case 400:
                        i4 = 17170467;
                        break;
                    case 600:
                        i4 = 17170469;
                        break;
                    case 700:
                        i4 = 17170470;
                        break;
                    case 800:
                        i4 = 17170471;
                        break;
                    case 900:
                        i4 = 17170472;
                        break;
                    case 1000:
                        i4 = 17170473;
                        break;
                    default:
                        i4 = 17170468;
                        break;
                }
                return new FloatRef(ColorResources.resolve(i4, this.context));
            // Any mode other than 0 to 3 lands here. Its ids, 17170474 to 17170486, fall between
            // those of mode 3 and mode 0.
            default:
                int intValue5 = ((Number) obj).intValue();
                int i5;
                switch (intValue5) {
                    case 0:
                        i5 = 17170474;
                        break;
                    case 10:
                        i5 = 17170475;
                        break;
                    case 50:
                        i5 = 17170476;
                        break;
                    case 100:
                        i5 = 17170477;
                        break;
                    case 200:
                        i5 = 17170478;
                        break;
                    case 300:
                        i5 = 17170479;
                        break;
                    case 400:
                        i5 = 17170480;
                        break;
                    case 600:
                        i5 = 17170482;
                        break;
                    case 700:
                        i5 = 17170483;
                        break;
                    case 800:
                        i5 = 17170484;
                        break;
                    case 900:
                        i5 = 17170485;
                        break;
                    case 1000:
                        i5 = 17170486;
                        break;
                    default:
                        // As in the other tables, 500 and unlisted keys get the middle id, here
                        // 17170481.
                        i5 = 17170481;
                        break;
                }
                return new FloatRef(ColorResources.resolve(i5, this.context));
        }
    }
}
