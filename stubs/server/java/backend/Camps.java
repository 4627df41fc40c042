// The backend replacement's endpoints for the course/* endpoints of a course camp.
package backend;

class Camps {

    static void register() {
    }
}
