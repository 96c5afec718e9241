package validation;

import java.util.regex.Pattern;

/**
 * Tells whether a text is an IP address literal (dotted IPv4, or IPv6 in hex groups).
 */
public final class IpFormatValidator {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*$");

    private IpFormatValidator() {
    }

    public static boolean isValid(String ip) {
        return ip != null && (IPV4.matcher(ip).matches() || IPV6.matcher(ip).matches());
    }
}
