package com.zalmerio.ui;

import android.webkit.WebChromeClient;

/**
 * The app's WebChromeClient; the platform's default handling is all the pages need.
 */
public class MyWebChromeClient extends WebChromeClient {
}
