// Stand-in for the Mob SDK's MobSDK class, written for this app.
package com.mob;

/** Only records whether the user granted the privacy policy. */
public class MobSDK {
    private static volatile boolean policyGranted;

    private MobSDK() {
    }

    // The callback is ignored; nothing is reported back.
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }
}
