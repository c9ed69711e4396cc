package com.obraren.sceneadsdk.adcore.web;

/**
 * The style-1 web page, in its plainest form: the common page.
 */
public class CommonWebViewStyle1Activity extends CommonWebViewActivity {
}
