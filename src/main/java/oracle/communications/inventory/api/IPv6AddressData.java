package oracle.communications.inventory.api;

import java.math.BigInteger;

/**
 * IPv6 address helpers: validation of the text form, its 128-bit numeric value, and the full
 * form (eight groups of four lower-case hex digits, e.g. 2001:0db8:0000:0000:0000:0000:0000:0001)
 * in which addresses are stored and compared.
 */
public final class IPv6AddressData {

    private IPv6AddressData() {
    }

    /**
     * Checks if the text is an IPv6 address: hex groups of one to four digits separated by
     * colons, eight groups, or fewer with one "::" standing for the missing zero groups.
     *
     * @param address the text
     * @return true, if valid
     */
    public static boolean isValidIPV6Address(String address) {
        return getComparableAddress(address) != null;
    }

    /**
     * Returns the numeric value of the address, which orders addresses.
     *
     * @param address the address text
     * @return the value, or null when the text is not a valid IPv6 address
     */
    public static BigInteger getComparableAddress(String address) {
        if (address == null) {
            return null;
        }
        String text = address.trim();
        int gap = text.indexOf("::");
        if (gap >= 0 && text.indexOf("::", gap + 1) >= 0) {
            return null;
        }
        String[] head = groups(gap < 0 ? text : text.substring(0, gap));
        String[] tail = gap < 0 ? new String[0] : groups(text.substring(gap + 2));
        if (head == null || tail == null) {
            return null;
        }
        int zeroGroups = 8 - head.length - tail.length;
        if (gap < 0 ? zeroGroups != 0 : zeroGroups < 1) {
            return null;
        }
        StringBuilder hex = new StringBuilder(32);
        for (String group : head) {
            hex.append("0000".substring(group.length())).append(group);
        }
        for (int i = 0; i < zeroGroups; i++) {
            hex.append("0000");
        }
        for (String group : tail) {
            hex.append("0000".substring(group.length())).append(group);
        }
        return new BigInteger(hex.toString(), 16);
    }

    /**
     * Splits colon-separated hex groups; null when a group is not one to four hex digits.
     */
    private static String[] groups(String text) {
        if (text.isEmpty()) {
            return new String[0];
        }
        String[] groups = text.split(":", -1);
        for (String group : groups) {
            if (!group.matches("[0-9a-fA-F]{1,4}")) {
                return null;
            }
        }
        return groups;
    }

    /**
     * Returns the full form of a numeric address.
     *
     * @param numericAddress the value
     * @return the full form
     */
    public static String getAddressAsString(BigInteger numericAddress) {
        String hex = String.format("%032x", numericAddress);
        StringBuilder text = new StringBuilder(39);
        for (int i = 0; i < hex.length(); i += 4) {
            text.append(i > 0 ? ":" : "").append(hex, i, i + 4);
        }
        return text.toString();
    }

    /**
     * Returns the full form of an address given as text, the same as expand.
     *
     * @param address the address text
     * @return the full form, or the text unchanged when it is not a valid IPv6 address
     */
    public static String getAddressAsString(String address) {
        return expand(address);
    }

    /**
     * Expands an address to its full form, e.g. 2001:db8::1 to
     * 2001:0db8:0000:0000:0000:0000:0000:0001.
     *
     * @param address the address text
     * @return the full form, or the text unchanged when it is not a valid IPv6 address
     */
    public static String expand(String address) {
        BigInteger value = getComparableAddress(address);
        return value == null ? address : getAddressAsString(value);
    }
}
