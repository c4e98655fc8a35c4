// Stand-in for the Mob SDK's MobSDK class, written for this app.
package com.mob;

/** Takes the user's answer to the SMS service's privacy policy; the stand-in keeps nothing. */
public class MobSDK {

    private MobSDK() {
    }

    // Accepts the answer; the stand-in's SMS service works either way, and the callback is not called.
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
