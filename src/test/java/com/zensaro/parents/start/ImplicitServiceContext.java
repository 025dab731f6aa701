/*
 * Replaces Robolectric's check of service intents with an empty method, so the app's implicit
 * startService intents are queued and AppDriver can resolve them by action.
 */
package com.zensaro.parents.start;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/*
 * Host side: the platform accepts implicit service intents for apps that target below 21
 * (the manifest targets 19); Robolectric refuses them whatever the target, so this shadow skips the check.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ImplicitServiceContext extends ShadowContextImpl {

	@Implementation
	protected void validateServiceIntent(Intent service) {
	}
}
