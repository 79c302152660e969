package vn.weldalia.sdk;

/**
 * Compares dot-separated version names part by part as numbers, so "4.9.1" is lower than "4.12.0".
 * A missing part counts as 0, and a part without leading digits, such as the whole of "", counts
 * as lower than any number.
 */
final class VersionHelper {
    private VersionHelper() {
        throw new UnsupportedOperationException("Instantiate is not allow.");
    }

    /**
     * Negative when version is lower than other, 0 when equal, positive when higher. A null
     * version is compared as "".
     */
    static int compare(String version, String other) {
        String[] left = (version == null ? "" : version).split("\\.");
        String[] right = other.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int result = Integer.compare(partAt(left, i), partAt(right, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static int partAt(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }

        String part = parts[index];
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? -1 : Integer.parseInt(part.substring(0, end));
    }
}
