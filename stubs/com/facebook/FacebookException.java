// Stand-in for the Facebook SDK's error type (sign-in services are not rebuilt).
package com.facebook;

public class FacebookException extends RuntimeException {
}
