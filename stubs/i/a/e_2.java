// Stand-in for the unserved lock-pattern library: the pattern encrypter interface.
package i.a;

import android.content.Context;

import java.util.List;

import renlevio.applock.lockpattern.LockPatternView;

public interface e_2 {

    /** Encrypts a pattern into its stored form. */
    char[] a(Context context, List<LockPatternView.Cell> pattern);

    /** Decrypts a stored form back into the pattern. */
    List<LockPatternView.Cell> b(Context context, char[] encryptedPattern);
}
