/*
 * Checks access to, and status of, an item from a code, email and hash.
 */
package com.velbevik.view;

public interface ItemAccessChecker {
  boolean checkAccess(final String code, final String email, final String hash, final boolean online);

  boolean checkStatus(final String code, final String email, final String hash);
}
