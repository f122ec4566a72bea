/* Stand-in for the AnyThink ad SDK: the small ad a splash may leave behind; the stand-in leaves none. */
package com.anythink.splashad.api;

public interface IATSplashEyeAd {
}
