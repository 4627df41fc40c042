// The backend replacement's endpoints for own/info, profiles, body data, weights, the diary, follows and other users' pages.
package backend;

class Profile {

    static void register() {
    }
}
