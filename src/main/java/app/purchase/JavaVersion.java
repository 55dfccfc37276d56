/*
 * Reads the running JVM's major version once, when the class loads, from the java.version property
 * and exposes it. Parsing first tries the dotted parts, then the leading digits, and falls back to
 * 6.
 */
package app.purchase;

public final class JavaVersion {
    private static final int javaMajorVersion = readJavaMajorVersion();

    public static int getJavaMajorVersion() {
        return javaMajorVersion;
    }

    public static boolean isJava9OrNewer() {
        return javaMajorVersion >= 9;
    }

    private static int parseLeadingVersion(String versionStr) {
        try {
            // Splits on dots and underscores, so "1.8.0_292" returns its second part, 8, while
            // "17.0.2" returns 17.
            String[] parts = versionStr.split("[._]");
            int firstPart = Integer.parseInt(parts[0]);
            // Legacy "1.x" versions carry the major version in the second part
            if (firstPart == 1 && parts.length > 1) {
                return Integer.parseInt(parts[1]);
            }
            return firstPart;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int parseLeadingDigits(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                char charAt = str.charAt(i);
                if (!Character.isDigit(charAt)) {
                    break;
                }
                sb.append(charAt);
            }
            // An empty prefix, as for "ea", makes parseInt throw, which gives -1.
            return Integer.parseInt(sb.toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static int parseMajorVersion(String versionStr) {
        int version = parseLeadingVersion(versionStr);
        if (version == -1) {
            // For "9-ea" the split leaves "9-ea" whole and parseInt fails, so the digit scan
            // recovers 9.
            version = parseLeadingDigits(versionStr);
        }
        if (version == -1) {
            // When neither parse yields a number, 6 is assumed.
            return 6;
        }
        return version;
    }

    private static int readJavaMajorVersion() {
        return parseMajorVersion(System.getProperty("java.version"));
    }
}
