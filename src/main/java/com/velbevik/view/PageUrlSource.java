/*
 * Exposes the base url, guide, file, format, country, email and hash values of a page.
 */
package com.velbevik.view;

public interface PageUrlSource {
  String getBaseUrl();
  String getCountry();
  String getEmail();
  String getFileName();
  String getFormat();
  String getGuideName();
  String getGuideId();
  String getHash();
}
