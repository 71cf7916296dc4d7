/*
 * Plain holder for an email, password, token and username, all public.
 */
package com.velbevik.model;

public final class Credentials {
    public String email;
    public String password;
    public String token;
    public String username;
}
