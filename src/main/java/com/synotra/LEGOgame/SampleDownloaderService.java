/*
 * Configures the expansion-file downloader service by returning its licensing key, its salt and
 * the name of its alarm receiver class.
 */
package com.synotra.LEGOgame;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Background download service for the expansion files, built on the
 * downloader library.
 */
public class SampleDownloaderService extends DownloaderService {
	// Public key used for licensing
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // Salt used for obfuscating the licensing data
    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // Returns the fully qualified name of SampleAlarmReceiver for the downloader to use as its
        // alarm receiver.
        return SampleAlarmReceiver.class.getName();
    }
}
