/*
 * Groups web URL constants, resolved through StringDecoder when the interface initializes.
 */
package com.obraren.sceneadsdk.adcore.global;

import app.strings.StringDecoder;

public interface IWebContants {

    interface URL{
        String SIGN_FULI = StringDecoder.decode("");
    }
}
