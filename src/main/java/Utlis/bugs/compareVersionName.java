/*
 * Decides whether one version string is newer than another by comparing their dot-separated parts
 * as integers from left to right. isNeedUpdate checks for letters, underscores or hyphens: purely
 * numeric strings are compared as given, while others return false if identical and are otherwise
 * compared after those characters are removed. Parts that is_int cannot parse are skipped.
 */
package Utlis.bugs;

public class compareVersionName {

    /**
     * Also false for an empty string and for numbers beyond int range, such as "3000000000".
     */
    public static boolean is_int(String input) {
        try {
            Integer.parseInt(input);
            return true;
        }
        catch(NumberFormatException e) {
            return false;
        }
    }
    /**
     * Returns true when newVersion is higher than oldVersion; both must be non-null.
     */
    public static boolean isNeedUpdate(String oldVersion, String newVersion) {
        if(!oldVersion.matches(".*[a-zA-Z_\\-].*") && !newVersion.matches(".*[a-zA-Z_\\-].*")) {
            Boolean needUpdate = false;
            String[] versionSplit = oldVersion.split("\\.");
            String[] newVersionSplit = newVersion.split("\\.");
            // With differing part counts, shared leading parts are compared first: a higher new
            // part settles on true, a lower one returns false at once.
            if(versionSplit.length != newVersionSplit.length) {
                int min = Math.min(versionSplit.length, newVersionSplit.length);
                for(int i = 0; i < min; ++i) {
                    if(!is_int(newVersionSplit[i]) || !is_int(versionSplit[i]))
                        continue;
                    if(Integer.parseInt(newVersionSplit[i]) > Integer.parseInt(versionSplit[i])) {
                        needUpdate = true;
                        break;
                    }else if (Integer.parseInt(newVersionSplit[i]) < Integer.parseInt(versionSplit[i]))
                        return false;
                }
                // All shared parts equal: newVersion is higher only if one of its extra parts
                // is above 0, so "1.2" to "1.2.1" gives true and "1.2" to "1.2.0" false.
                for(int i = min; !needUpdate && i < newVersionSplit.length; ++i)
                    needUpdate = is_int(newVersionSplit[i]) && Integer.parseInt(newVersionSplit[i]) > 0;
                // The first differing shared part decides: old "2.0.1", new "1.5" gives false.
                return needUpdate;
            }

            // With equal counts, the first differing integer pair decides, and all-equal parts up
            // to the last index give false: "1.2.3" against "1.3.0" is true at index 1.
            for(int i = 0; i < versionSplit.length; ++i) {
                if(!is_int(newVersionSplit[i]) || !is_int(versionSplit[i]))
                    continue;
                if(Integer.parseInt(newVersionSplit[i]) > Integer.parseInt(versionSplit[i])) {
                    return true;
                }else if (Integer.parseInt(newVersionSplit[i]) < Integer.parseInt(versionSplit[i])) {
                    return false;
                }else if(i == (versionSplit.length-1))
                    return false;
            }
            // Reached when no pair decided, for example when the last pair was skipped as not an
            // integer.
            return true;
        } else {

            // Identical strings are caught before stripping; after it, "1.2-beta" and "1.2-rc"
            // both become "1.2" and compare equal, giving false.
            if(oldVersion.equals(newVersion))
                return false;

            newVersion = newVersion.replaceAll("[a-zA-Z_\\-]", "");
            oldVersion = oldVersion.replaceAll("[a-zA-Z_\\-]", "");

            Boolean needUpdate = false;
            String[] versionSplit = oldVersion.split("\\.");
            String[] newVersionSplit = newVersion.split("\\.");
            // Same shared-part and extra-part rules as the numeric branch, applied to the stripped
            // strings.
            if(versionSplit.length != newVersionSplit.length) {
                int min = Math.min(versionSplit.length, newVersionSplit.length);
                for(int i = 0; i < min; ++i) {
                    if(!is_int(newVersionSplit[i]) || !is_int(versionSplit[i]))
                        continue;
                    if(Integer.parseInt(newVersionSplit[i]) > Integer.parseInt(versionSplit[i])) {
                        needUpdate = true;
                        break;
                    }else if (Integer.parseInt(newVersionSplit[i]) < Integer.parseInt(versionSplit[i]))
                        return false;
                }
                // All shared parts equal: newVersion is higher only if one of its extra parts
                // is above 0, so "1.2" to "1.2.1" gives true and "1.2" to "1.2.0" false.
                for(int i = min; !needUpdate && i < newVersionSplit.length; ++i)
                    needUpdate = is_int(newVersionSplit[i]) && Integer.parseInt(newVersionSplit[i]) > 0;
                return needUpdate;
            }

            for(int i = 0; i < versionSplit.length; ++i) {
                // Stripping letters can leave an empty part, as in "1.beta.2".
                if(!is_int(newVersionSplit[i]) || !is_int(versionSplit[i]))
                    continue;
                if(Integer.parseInt(newVersionSplit[i]) > Integer.parseInt(versionSplit[i])) {
                    return true;
                }else if (Integer.parseInt(newVersionSplit[i]) < Integer.parseInt(versionSplit[i])) {
                    return false;
                }else if(i == (versionSplit.length-1))
                    return false;
            }
            // As in the numeric branch, reached when no pair decided.
            return true;
        }
    }
}
