/*
 * Converts any object to a boolean through its string form and uses the default only for null.
 * "TRUE" gives true, while "1" or "yes" give false.
 */
package cn.weldanor.xuehuiyi.utils;

public final class BooleanUtils {

    public static final boolean getBoolean(final Object value, final boolean defaultValue) {
        boolean booleanValue = defaultValue;
        if (value != null) {
            try {
                booleanValue = Boolean.valueOf(value.toString());
            } catch (NumberFormatException e) {
            }
        }
        return booleanValue;
    }
}
