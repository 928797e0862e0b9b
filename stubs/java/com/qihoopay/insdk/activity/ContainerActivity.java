package com.qihoopay.insdk.activity;

import android.app.Activity;

/** Stand-in for the 360 SDK's screen; Matrix answers for it, so it only names the target of the intents. */
public class ContainerActivity extends Activity {
}
