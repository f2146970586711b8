/* Stand-in for the ad SDK's custom controller (see TapAdSdk): the app overrides what it controls; nothing here. */
package com.tapsdk.tapad;

public abstract class TapAdCustomController {
}
