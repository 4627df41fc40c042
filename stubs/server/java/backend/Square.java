// The backend replacement's endpoints for the course and club lists, course sign-up and club/*: the Square tab and clubs.
package backend;

class Square {

    static void register() {
    }
}
