// Replacement for the pattern-lock library: turns a drawn pattern into the text that is stored.
package haibison.android.lockpattern.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LockPatternUtils {

    private LockPatternUtils() {
    }

    /**
     * Returns the SHA-1, as lowercase hex, of the bytes (row * 3 + column) of the cells in order.
     */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (pattern.get(i).getRow() * 3 + pattern.get(i).getColumn());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
