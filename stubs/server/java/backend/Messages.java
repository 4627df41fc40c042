// The backend replacement's endpoints for own/replylist, own/favoritelist and own/systemList: the Message tab.
package backend;

class Messages {

    static void register() {
    }
}
