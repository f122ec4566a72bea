/*
 * Holds the placement id strings the ad code reads, for the splash screen and interstitial among
 * them.
 */
package com.garlara.tbabylistenstory;

public class AdvertApi {

    public static final String Ba_PlacementId_300 = "YOUR_BANNER_PLACEMENT_ID";

    public static final String C_PlacementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    public static final String Sp_PlacementId = "YOUR_SPLASH_PLACEMENT_ID";

}
