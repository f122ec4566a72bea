/* Stand-in for the AnyThink ad SDK: what a callback says of the ad; the stand-in's ads carry nothing. */
package com.anythink.core.api;

public class ATAdInfo {
}
