// Stand-in for the unserved lock-pattern library: the pattern encrypter interface.
package lockpattern.util;

import android.content.Context;

import java.util.List;

import renlevio.applock.lockpattern.LockPatternView;

public interface Encrypter {

    /** Encrypts a pattern into its stored form. */
    char[] encrypt(Context context, List<LockPatternView.Cell> pattern);

    /** Decrypts a stored form back into the pattern. */
    List<LockPatternView.Cell> decrypt(Context context, char[] encryptedPattern);
}
