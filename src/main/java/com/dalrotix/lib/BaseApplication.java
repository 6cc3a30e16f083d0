/*
 * Keeps app-wide state on the Application object: two nullable colours and the last native ad.
 * Each is a plain field with a getter and setter and no checks.
 */
package com.dalrotix.lib;

import android.app.Application;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Application base that holds the placement colours (null until set) and the last native ad.
 */
public class BaseApplication extends Application {
  private Integer primaryColor;

  private Integer secondaryColor;

  private NativeAd nativeAd;

  public Integer getPrimaryColor() {
    return primaryColor;
  }

  public void setPrimaryColor(Integer primaryColor) {
    this.primaryColor = primaryColor;
  }

  public Integer getSecondaryColor() {
    return secondaryColor;
  }

  public void setSecondaryColor(Integer secondaryColor) {
    this.secondaryColor = secondaryColor;
  }

  public NativeAd getNativeAd() {
    return nativeAd;
  }

  /**
   * Stores only a reference; a later call replaces the previous ad.
   */
  public void setNativeAd(NativeAd nativeAd) {
    this.nativeAd = nativeAd;
  }
}
