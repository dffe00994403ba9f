/*
 * Checks that Encryption round-trips text under the same password, salt and IV, even with a
 * trailing newline added. It also checks that another password, or input that is not Base64,
 * yields null rather than an exception.
 */
package com.pelmevel.securegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void decryptsOnlyItsOwnCipherTextUnderItsKey() {
        String cipherText = Encryption.getDefault("key", "salt", new byte[16]).encryptOrNull("picture");
        assertEquals("picture", Encryption.getDefault("key", "salt", new byte[16]).decryptOrNull(cipherText + "\n"));
        assertNull(Encryption.getDefault("other", "salt", new byte[16]).decryptOrNull(cipherText));
        assertNull(Encryption.getDefault("key", "salt", new byte[16]).decryptOrNull("no cipher text!"));
    }
}
