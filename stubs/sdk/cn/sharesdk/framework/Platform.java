// Stand-in for ShareSDK's platform (not served). No sign-in service stands behind it, so an
// account is never authorized.
package cn.sharesdk.framework;

public class Platform {
    private final String name;
    private boolean valid;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return valid;
    }

    public void removeAccount() {
        valid = false;
    }
}
