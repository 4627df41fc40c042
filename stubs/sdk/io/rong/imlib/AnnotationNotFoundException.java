// Stand-in for RongCloud IM's exception (the SDK is not served in the API this app calls).
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
