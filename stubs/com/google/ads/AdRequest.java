/*
 * Stand-in for the ad service's ad request. It is not the real library; it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
